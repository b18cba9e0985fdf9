/*
 * A germ sprite that loops a two-frame animation while circling a centre point set by
 * setTrajectory, and switches to a fixed death frame once isEliminated is called. act advances the
 * angle and places the frame so its centre lies on the circle, draw renders it with the actor's
 * tint and rotation, and getPolygon returns the current frame's box at the position act last set.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Bacterial extends Widget {
    TextureRegion[] regions;
    TextureRegion currentFrame;
    TextureRegion deathFrame;
    Animation animation;
    /**
     * Seconds of animation played so far; it only grows while state is 0.
     */
    float stateTime;
    float radius=10;    //移动范围的半径
    float x=0;  //圆心横坐标
    float y=0;  //圆心纵坐标
    /**
     * Current angle on the circle in degrees, kept below 360 when increasing; it is also the basis
     * of the sprite's drawn rotation.
     */
    float rotation;
    float laptime=6;//转一圈的时间
    boolean direction=true; //true时角度递增，false时角度递减
    Polygon polygon;
    float[] vertices;
    /**
     * 0 while alive and animating, 1 after isEliminated; no other value is set here.
     */
    int state;
    Assets assets;
    /**
     * Makes isEliminated take effect only on its first call.
     */
    boolean isCanBeEliminated=true;

    public Bacterial(TextureAtlas textureAtlas,int num,Assets assets) {
        this.assets=assets;
        // Two animation frames, indices 0 and 1 of the atlas entry; index 2 is the death frame.
        regions = new TextureRegion[2];
        switch(num){
            case 0:
               currentFrame = textureAtlas.findRegion("bacterial0", 0);
                deathFrame= textureAtlas.findRegion("bacterial0", 2);
                for (int i = 0; i < regions.length; i++) {
                    regions[i] = textureAtlas.findRegion("bacterial0", i);
                }
                break;
            case 1:
                currentFrame = textureAtlas.findRegion("bacterial1", 0);
                deathFrame= textureAtlas.findRegion("bacterial1", 2);
                for (int i = 0; i < regions.length; i++) {
                    regions[i] = textureAtlas.findRegion("bacterial1", i);
                }
                break;
            default:
                break;
        }
        polygon = new Polygon();
        // At 0.05 s per frame the two-frame loop repeats every 0.1 s.
        animation = new Animation(0.05f, regions);
        animation.setPlayMode(Animation.LOOP);
        stateTime = 0;
        state=0;
        rotation=0;
        vertices=new float[8];
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(state==0) {
            stateTime += Gdx.graphics.getDeltaTime();
            currentFrame = animation.getKeyFrame(stateTime, true);
            if(direction==true) {
                // Degrees per second is 360 / laptime; with laptime 6 that is 60, so at a 1/60 s
                // frame the angle grows by 1 degree.
                rotation += 360 / laptime * Gdx.graphics.getDeltaTime();
                setRotation(rotation);
            }else {
                rotation -= 360 / laptime * Gdx.graphics.getDeltaTime();
                // When circling backwards the drawn rotation is offset by 180 degrees from the
                // angle.
                setRotation(rotation+180);
            }
            if(rotation>=360){
                rotation-=360;
            }
        }else{
            currentFrame=deathFrame;
        }
        // The angle in degrees is scaled by 1/57.18 for Math.cos and Math.sin, and half the frame
        // size is subtracted so the frame's centre sits on the circle; with radius 10 and rotation
        // 0 the centre is at (x + 10, y). In state 1 the angle is frozen, so the dead germ stays
        // where it died.
        setPosition(x + (float)(radius*Math.cos(rotation/57.18)) - currentFrame.getRegionWidth() / 2, y + (float)(radius*Math.sin(rotation/57.18)) - currentFrame.getRegionHeight() / 2);
        setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
        setOrigin(currentFrame.getRegionWidth() / 2, currentFrame.getRegionHeight() / 2);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        // Multiplying by parentAlpha lets the fade action in isEliminated and any parent fade show
        // up.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(currentFrame,getX(), getY(), getOriginX(), getOriginY(),getWidth(), getHeight(), getScaleX(), getScaleY(),getRotation());
    }
    public void setTrajectory(float x,float y,float radius,float laptime,boolean direction){
        this.x=x;
        this.y=y;
        this.radius=radius;
        this.laptime=laptime;
        this.direction=direction;
    }
    public void isEliminated(){
        if(isCanBeEliminated) {
            AudioManager.getInstance().play(assets.sound_bacterial_death);
            isCanBeEliminated=false;
            state = 1;
            setScale(0.5f);
            // Starts at half scale, grows back to full in 0.2 s, holds 1 s, fades out over 0.5 s
            // and is then hidden, 1.7 s in total.
            this.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.2f), Actions.delay(1.0f), Actions.alpha(0.0f, 0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setVisible(false);
                }
            })));
        }
    }
    /**
     * Reuses the same vertex array and Polygon on each call, so a caller holding the result sees
     * it change on the next call; the box is the unrotated frame size from the actor's lower-left
     * corner, with the origin at the actor's centre in stage coordinates.
     */
    public Polygon getPolygon(){
        vertices[0]=getX();
        vertices[1]=getY();
        vertices[2]=getX()+currentFrame.getRegionWidth();
        vertices[3]=getY();
        vertices[4]=getX()+currentFrame.getRegionWidth();
        vertices[5]=getY()+currentFrame.getRegionHeight();
        vertices[6]=getX();
        vertices[7]=getY()+currentFrame.getRegionHeight();
        polygon.setVertices(vertices);
        polygon.setOrigin(getX()+getOriginX(),getY()+getOriginY());
        return polygon;
    }

}
