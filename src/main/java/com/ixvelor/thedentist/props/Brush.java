/*
 * Small brush prop that can play a one-shot foam burst with a sound. brush triggers the burst only
 * while idle. act advances the three 0.2 s frames and returns to idle when they end. draw puts the
 * foam above the head before the brush image, and getRectangle exposes the bristle strip.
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

public class Brush extends Widget {
    float resetX;
    float resetY;
    Assets assets;
    TextureRegion brush;
    TextureRegion foamRegions[];
    TextureRegion currentfoamRegion;
    Animation foamAnimation;
    /**
     * 0 idle, 1 foaming; brush sets 1, and act returns it to 0 after 0.6 s.
     */
    int state;
    float stateTime;
    Rectangle rectangle;

    public Brush(TextureAtlas atlas, Assets assets) {
        this.assets = assets;

        brush = new TextureRegion(atlas.findRegion("brush")) ;

        foamRegions = new TextureRegion[3];
        for (int i = 0; i < foamRegions.length; i++) {
            foamRegions[i] = new TextureRegion(atlas.findRegion("brush_effect", i));
        }

        currentfoamRegion = new TextureRegion(foamRegions[0]);
        foamAnimation = new Animation(0.2f, foamRegions);
        foamAnimation.setPlayMode(Animation.NORMAL);

        rectangle = new Rectangle();
        setSize(brush.getRegionWidth(), brush.getRegionHeight());

        state = 0;
        stateTime = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (state == 1) {
            // Uses the Gdx frame time, not the delta argument, to step the non-looping foam.
            stateTime += Gdx.graphics.getDeltaTime();
            currentfoamRegion = foamAnimation.getKeyFrame(stateTime, false);
            if (foamAnimation.isAnimationFinished(stateTime)) {
                stateTime = 0;
                state = 0;
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (state == 1) {
            // Centred horizontally and 35 px below the top edge, drawn before the brush so the
            // brush covers it.
            batch.draw(currentfoamRegion, getX() + getWidth() / 2 - currentfoamRegion.getRegionWidth() / 2,
                    getY() + getHeight() - 35 - currentfoamRegion.getRegionHeight() / 2);
        }
        batch.draw(brush, getX(), getY());
    }

    public void setResetPosition(float x, float y) {
        this.resetX = x;
        this.resetY = y;
    }

    public void reset() {
        state = 0;
        stateTime = 0;
        clearActions();
        addAction(Actions.moveTo(resetX, resetY, .2f));
    }

    public Rectangle getRectangle() {
        // A strip across the top 67 px of the brush, returned in a reused instance.
        rectangle.set(getX(), getY() + getHeight() - 67, getWidth(), 67);
        return rectangle;
    }

    public void brush() {
        // Ignored while foam is playing, so one burst plays at a time.
        if (state == 0) {
            AudioManager.getInstance().play(assets.sound_brush);
            state = 1;
        }
    }
}
