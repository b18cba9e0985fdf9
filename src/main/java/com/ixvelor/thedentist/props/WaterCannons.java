/*
 * Animates a water cannon through three numbered states: 0 idle, 1 charging, where the top part
 * sinks and then the sight appears, and 2 jetting, where a six-frame spray plays and the top
 * springs back. move starts charging, jet fires only once charged, and act drives the timing on
 * each frame. After a jet ends, charge is cleared, so every shot needs a fresh recharge.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.Props;

public class WaterCannons extends Props {

    Assets assets;
    TextureRegion body;
    TextureRegion top;
    TextureRegion sight;
    TextureRegion[] effectRegions;
    TextureRegion currentEffectRegion;

    Animation effectAnimation;

    float stateTime;
    int state;
    float deltaY;
    boolean charge;
    Vector2 point;

    public WaterCannons(TextureAtlas jatlas, Assets assets) {
        this.assets = assets;
        body = new TextureRegion(jatlas.findRegion("watercannons_body"));
        top = new TextureRegion(jatlas.findRegion("watercannons_top"));
        sight = new TextureRegion(jatlas.findRegion("watercannons_sight"));

        // Six atlas frames at 0.03 seconds each, played once, so a jet lasts about 0.18 seconds.
        effectRegions = new TextureRegion[6];
        for (int i = 0; i < effectRegions.length; ++i) {
            effectRegions[i] = new TextureRegion(jatlas.findRegion("watercannons_effects", i));
        }
        currentEffectRegion = effectRegions[0];
        effectAnimation = new Animation(0.03f, effectRegions);
        effectAnimation.setPlayMode(Animation.NORMAL);
        stateTime = 0;

        state = 0;
        deltaY = 0;
        charge = false;
        point = new Vector2();
        setSize(body.getRegionWidth(), body.getRegionHeight());
    }

    @Override
    public void act(float delta) {
        // Lowers the top by 30 units a second; starting from 0, it passes -15 after about half a
        // second, and the next frame marks it charged.
        if (state == 1 && !charge) {
            if (deltaY > -15) {
                deltaY -= 30 * delta;
            } else {
                charge = true;
            }
        }

        if (state == 2) {
            // The top rises at 180 units a second, six times the sinking rate.
            if (deltaY < 0)
                deltaY += 180 * delta;
            stateTime += delta;
            currentEffectRegion = effectAnimation.getKeyFrame(stateTime, false);
            // once the jet animation ends, go back to charging
            if (effectAnimation.isAnimationFinished(stateTime)) {
                state = 1;
                charge = false;
            }
        }

        super.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        batch.draw(body, getX(), getY());
        // The top is centred on x + 64 and lowered by deltaY.
        batch.draw(top, getX() + 64 - top.getRegionWidth() / 2, getY() + getHeight() + deltaY - 5);

        if (state == 1 && charge) {
            batch.draw(sight, getX() + 40, getY() + getHeight() + 36 + top.getRegionHeight() - 20);
        } else if (state == 2) {
            batch.draw(currentEffectRegion, getX() + 64 - currentEffectRegion.getRegionWidth() / 2,
                getY() + getHeight() + top.getRegionHeight() - 20);
        }
    }

    /**
     * Calling this during a jet switches to state 1 at once, without clearing charge.
     */
    public void move() {
        if (state != 1)
            state = 1;
    }

    public void jet() {
        if (state != 2 && charge) {
            stateTime = 0;
            state = 2;
            AudioManager.getInstance().play(assets.sound_watercannons);
        }
    }

    @Override
    public void reset() {
        state = 0;
        stateTime = 0;
        deltaY = 0;
        charge = false;
        super.reset();
    }

    /**
     * Returns one reused vector at a point above the top, centred on x + 64 like the top itself.
     */
    public Vector2 getPoint() {
        point.set(getX() + 64, getY() + getHeight() + 40 + top.getRegionHeight());
        return point;
    }

    /**
     * This is the same condition that jet checks, for callers that need to know whether a shot is
     * available.
     */
    public boolean canJet() {
        return state != 2 && charge;
    }

}
