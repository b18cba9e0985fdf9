/*
 * Plays up to two overlapping flash particle bursts, both loaded from the same effect file, and
 * gives each its own busy flag. A show call starts a burst in the first slot, or in the second
 * slot if the first is still running. The draw method then advances and renders each busy slot
 * until its effect completes, and frees that slot.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class FlashEffectManager extends Widget
{
    /**
     * Two instances let a second flash play while the first is still running.
     */
    ParticleEffect effect1;
    ParticleEffect effect2;

    /**
     * 1 while the matching effect is playing, 0 when idle.
     */
    int state1;
    int state2;

    public FlashEffectManager()
    {
        effect1 = new ParticleEffect();
        effect1.load(Gdx.files.internal("data/particle/flash5.p"), Gdx.files.internal("data/particle"));

        effect2 = new ParticleEffect();
        effect2.load(Gdx.files.internal("data/particle/flash5.p"), Gdx.files.internal("data/particle"));

        state1 = 0;
        state2 = 0;
    }

    public void draw(SpriteBatch batch, float f)
    {
        if(state1==1) {
            // Timing comes from the frame delta; the second draw argument is not used.
            effect1.draw(batch, Gdx.graphics.getDeltaTime());
            if(effect1.isComplete())
                state1 = 0;
        }

        if(state2==1) {
            effect2.draw(batch, Gdx.graphics.getDeltaTime());
            if(effect2.isComplete())
                state2 = 0;
        }
    }

    public void showFlash(Vector2 v)
    {
        // When the first slot is busy the second one is used, so if both are busy the second burst
        // restarts at the new point.
        if(state1==1) {
            // Shifts the point 25 right and 30 up, e.g. (100, 200) flashes at (125, 230).
            effect2.setPosition(v.x + 25, v.y + 30);
            effect2.start();
            System.out.println("2");
            state2 = 1;
        } else {
            effect1.setPosition(v.x + 25, v.y + 30);
            effect1.start();
            state1 = 1;
            System.out.println("1");
        }
    }

    public void showFlash(float x, float y)
    {
        if(state1==1) {
            effect2.setPosition(x, y);
            effect2.start();
            System.out.println("2");
            state2 = 1;
        } else {
            effect1.setPosition(x, y);
            effect1.start();
            state1 = 1;
            System.out.println("1");
        }
    }
}
