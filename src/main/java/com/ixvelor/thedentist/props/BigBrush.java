/*
 * Rotating brush prop whose head spins up and can show a burst of foam. state 0 is idle, 1 spins
 * the head and 2 spins it while playing the three-frame foam animation. act advances both the foam
 * and the spin, and draw renders four foam copies, then the rotated head, then the body on top.
 * work starts foam with a sound, move just spins, and reset clears it all and animates home.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class BigBrush extends Widget {
    float resetX;
    float resetY;
    Assets assets;
    TextureRegion body;
    TextureRegion brush;
    TextureRegion foamRegions[];
    TextureRegion currentfoamRegion1, currentfoamRegion2, currentfoamRegion3, currentfoamRegion4;
    Animation foamAnimation;
    /**
     * 0 idle, 1 spinning, 2 foaming and spinning; only act, move, work and reset change it.
     */
    int state;
    float stateTime;
    float rotation;
    /**
     * Rotation added per act call; it grows toward a cap so the spin accelerates.
     */
    float changeSpeed;
    Rectangle rectangle;
    public boolean isTouched;

    public BigBrush(TextureAtlas atlas, Assets assets) {
        this.assets = assets;

        body = new TextureRegion(atlas.findRegion("bigbrush_body"));
        brush = new TextureRegion(atlas.findRegion("bigbrush_brush"));

        foamRegions = new TextureRegion[3];
        for (int i = 0; i < foamRegions.length; i++) {
            foamRegions[i] = new TextureRegion(atlas.findRegion("brush_effect", i));
        }

        currentfoamRegion1 = new TextureRegion(foamRegions[0]);
        currentfoamRegion2 = new TextureRegion(foamRegions[0]);
        currentfoamRegion3 = new TextureRegion(foamRegions[0]);
        currentfoamRegion4 = new TextureRegion(foamRegions[0]);
        foamAnimation = new Animation(0.2f, foamRegions);
        foamAnimation.setPlayMode(Animation.NORMAL);

        rectangle = new Rectangle();
        setSize(body.getRegionWidth(), body.getRegionHeight());

        state = 0;
        stateTime = 0;
        rotation = 2;
        changeSpeed = 0;
        isTouched = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (state == 2) {
            // Time comes from Gdx.graphics rather than the delta argument. Three frames at 0.2 s
            // finish after 0.6 s, then state drops to 1 and the spin continues.
            stateTime += Gdx.graphics.getDeltaTime();
            // All four copies get the same frame; they differ only in where draw places them.
            currentfoamRegion1 = foamAnimation.getKeyFrame(stateTime, false);
            currentfoamRegion2 = foamAnimation.getKeyFrame(stateTime, false);
            currentfoamRegion3 = foamAnimation.getKeyFrame(stateTime, false);
            currentfoamRegion4 = foamAnimation.getKeyFrame(stateTime, false);
            if (foamAnimation.isAnimationFinished(stateTime)) {
                state = 1;
                stateTime = 0;
            }
        }
        if (state != 0) {
            // Grows by 0.05 per call from 0, so it stops growing after about 100 calls at roughly
            // 5 degrees per call.
            if (changeSpeed < 5)
                changeSpeed = changeSpeed + 0.05f;
            rotation += changeSpeed;
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // The head centre is (x + bodyWidth/2, y + bodyHeight - bodyWidth/2). The four foam copies
        // sit 25 px left, right, above and below it.
        if (state == 2) {
            batch.draw(currentfoamRegion1, getX() + body.getRegionWidth() / 2 - currentfoamRegion1.getRegionWidth() / 2 - 25,
                    getY() + body.getRegionHeight() - body.getRegionWidth() / 2 - currentfoamRegion1.getRegionHeight() / 2);
            batch.draw(currentfoamRegion2, getX() + body.getRegionWidth() / 2 - currentfoamRegion2.getRegionWidth() / 2 + 25,
                    getY() + body.getRegionHeight() - body.getRegionWidth() / 2 - currentfoamRegion2.getRegionHeight() / 2);
            batch.draw(currentfoamRegion3, getX() + body.getRegionWidth() / 2 - currentfoamRegion3.getRegionWidth() / 2,
                    getY() + body.getRegionHeight() - body.getRegionWidth() / 2 - currentfoamRegion3.getRegionHeight() / 2 + 25);
            batch.draw(currentfoamRegion4, getX() + body.getRegionWidth() / 2 - currentfoamRegion4.getRegionWidth() / 2,
                    getY() + body.getRegionHeight() - body.getRegionWidth() / 2 - currentfoamRegion4.getRegionHeight() / 2 - 25);
        }
        // The head is rotated about its own centre, and both scale arguments use getScaleX.
        batch.draw(brush, getX() + body.getRegionWidth() / 2 - brush.getRegionWidth() / 2, getY() + body.getRegionHeight()
                - body.getRegionWidth() / 2 - brush.getRegionHeight() / 2, brush.getRegionWidth() / 2,
                brush.getRegionHeight() / 2, brush.getRegionWidth(), brush.getRegionHeight(), getScaleX(), getScaleX(),
                rotation);
        // The body is drawn last, so it covers the lower part of the head and foam.
        batch.draw(body, getX(), getY());
    }

    public void setResetPosition(float x, float y) {
        this.resetX = x;
        this.resetY = y;
    }

    /**
     * Resetting speed and rotation here makes the next spin start slow again from 2 degrees.
     */
    public void reset() {
        state = 0;
        stateTime = 0;
        rotation = 2;
        changeSpeed = 0;
        clearActions();
        isTouched = false;
        addAction(Actions.moveTo(resetX, resetY, .2f));
    }

    /**
     * These are the unrotated head bounds, the same rectangle draw uses before rotation, with one
     * instance reused per call.
     */
    public Rectangle getRectangle() {
        rectangle.set(getX() + body.getRegionWidth() / 2 - brush.getRegionWidth() / 2,
                getY() + body.getRegionHeight() - body.getRegionWidth() / 2 - brush.getRegionHeight() / 2,
                brush.getRegionWidth(), brush.getRegionHeight());
        return rectangle;
    }

    /**
     * Spins without foam. Called while foaming, it ends the foam early.
     */
    public void move() {
        if (state != 1)
            state = 1;

    }

    /**
     * The sound plays only on entering state 2, so repeated calls during a burst are silent.
     */
    public void work() {
        if (state != 2) {
            AudioManager.getInstance().play(assets.sound_brush);
            state = 2;
        }
    }
}
