/*
 * A cockroach that sits still until hit, then wanders inside a given polygon and dies after its
 * fourth hit. All movement and state timing happen inside draw, which picks a frame for the
 * current state, steers away from the polygon's edge, steps forward and draws the frame centred on
 * the actor's x and y. beHit moves the state from still or slow to a two-second fast run, or to
 * death with a fade and hide, and canBeHit tells callers when a new hit will count.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Cockroach extends Widget {
    TextureRegion[] regions = new TextureRegion[2];
    TextureRegion currentFrame;
    TextureRegion deathFrame;
    Animation slow_move;
    Animation fast_move;
    float stateTime;
    /**
     * Seconds spent in state 2; while it is non-zero beHit ignores further hits.
     */
    float state2Time;
    //state == 0 静止不动，动画播放速度慢
    //state == 1 缓慢移动，动画播放速度慢
    //state == 2 受击，快速移动，动画播放很快。持续两秒，状态变为1
    //state == 3 死亡状态，逐渐消失
    int state;
    /**
     * Step length per drawn frame, not scaled by elapsed time: 0.5 in state 1 and 2 in state 2.
     */
    float speed;
    /**
     * Counts hits that were accepted; the fourth one kills.
     */
    int hitTimes;
    Vector2 point;
    /**
     * The area the cockroach must stay inside, checked against its next step.
     */
    Polygon range;
    /**
     * Cleared on each accepted hit and set again when the two-second fast run ends.
     */
    public boolean canBeHit;

    public Cockroach(TextureAtlas textureAtlas, Polygon range) {
        for (int i = 0; i < regions.length; i++) {
            regions[i] = textureAtlas.findRegion("cockroach", i);
        }
        deathFrame=textureAtlas.findRegion("cockroach_dead");
        slow_move = new Animation(0.2f, regions);
        slow_move.setPlayMode(Animation.LOOP);
        fast_move = new Animation(0.05f, regions);
        fast_move.setPlayMode(Animation.LOOP);
        stateTime = 0;
        state2Time=0;
        state = 0;
        hitTimes=0;
        point=new Vector2();
        this.range=range;
        canBeHit=true;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        if(state==0) {
            currentFrame = slow_move.getKeyFrame(stateTime, true);
            setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
            setOrigin(getWidth() / 2, getHeight() / 2);
            // The actor's x and y are treated as the sprite's centre, so drawing starts half a
            // frame to the left and below.
            batch.draw(currentFrame, getX() - getWidth() / 2, getY() - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }else if(state==3){
            currentFrame = deathFrame;
            setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
            setOrigin(getWidth() / 2, getHeight() / 2);
            batch.draw(currentFrame, getX() - getWidth() / 2, getY() - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }else{
            if(state==1) {
                speed=0.5f;
                currentFrame = slow_move.getKeyFrame(stateTime, true);
            }else if(state==2){
                // Only state 2 advances this timer, so the switch back to state 1 below happens
                // two seconds after the first draw in state 2.
                state2Time+= Gdx.graphics.getDeltaTime();
                speed=2;
                currentFrame = fast_move.getKeyFrame(stateTime, true);
            }
            // Heading is rotation + 90 degrees, converted to radians, so rotation 0 moves straight
            // up: with speed 0.5 the next point is (x, y + 0.5). If that point is outside the
            // range, the heading is turned by a random 0 to 360 degrees.
            if(!range.contains(getX() + speed * MathUtils.cos((getRotation() + 90) / MathUtils.radiansToDegrees), getY() + speed * MathUtils.sin((getRotation() + 90) / MathUtils.radiansToDegrees))){
                setRotation(getRotation() + MathUtils.random(0,360));
            }
            if(!range.contains(getX() + speed * MathUtils.cos((getRotation() + 90) / MathUtils.radiansToDegrees), getY() + speed * MathUtils.sin((getRotation() + 90) / MathUtils.radiansToDegrees))){
                // If the random turn still points outside, the cockroach turns around by 180
                // degrees; the step below is taken either way.
                setRotation(getRotation() -180);
            }
            setPosition(getX() + speed * MathUtils.cos((getRotation() + 90) / MathUtils.radiansToDegrees), getY() + speed * MathUtils.sin((getRotation() + 90) / MathUtils.radiansToDegrees));

            setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
            setOrigin(getWidth() / 2, getHeight() / 2);
            batch.draw(currentFrame, getX() - getWidth() / 2, getY() - getHeight() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
         }
        stateTime+=Gdx.graphics.getDeltaTime();
        if(state2Time>=2){
            canBeHit=true;
            state2Time=0;
            state=1;
        }
        //角度规范到-180至180度
        if(getRotation()>180){
            setRotation(getRotation()-360);
        }else if(getRotation()<-180){
            setRotation(getRotation()+360);
        }
    }
    public void beHit(Assets assets){
        // A hit only counts while no fast run is in progress; the first hit in state 0 is what
        // starts the cockroach moving.
        if(state2Time==0) {
            canBeHit=false;
            hitTimes++;
            // hitTimes reaches 4 on the fourth accepted hit, which switches to the dead state;
            // hits one to three start a fast run.
            if (hitTimes > 3) {
                AudioManager.getInstance().play(assets.sound_cockroach_death);
                state = 3;
                // The dead frame stays for 1 s, then fades out over 2 s before the actor is
                // hidden.
                this.addAction(Actions.sequence(Actions.delay(1.0f), Actions.alpha(0, 2), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(false);
                    }
                })));
            } else {
                AudioManager.getInstance().play(assets.sound_cockroach_hit);
                state=2;
            }
        }
    }
    /**
     * Returns the sprite's centre in a single shared Vector2 that is overwritten on each call.
     */
    public Vector2 getCockroachPoint(){
        point.set(getX(),getY());
        return point;
    }
}
