/*
 * An actor that shows three strike slots in a row, each an empty background that is replaced by a
 * cross. It is a plain Actor, not a Group, so it positions, updates and draws its six Image
 * members itself. showCross fills the leftmost slot that is still empty and pulses the new cross.
 */
package com.ixvelor.thedentist.games.whack_a_mole;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Game3_Cross extends Actor {

    Image cross1_bg;
    Image cross2_bg;
    Image cross3_bg;
    Image cross1;
    Image cross2;
    Image cross3;

    public Game3_Cross(TextureAtlas atlas) {
        cross1_bg = new Image(atlas.findRegion("game3_cross_bg"));
        cross2_bg = new Image(atlas.findRegion("game3_cross_bg"));
        cross3_bg = new Image(atlas.findRegion("game3_cross_bg"));
        cross1 = new Image(atlas.findRegion("game3_cross"));
        cross2 = new Image(atlas.findRegion("game3_cross"));
        cross3 = new Image(atlas.findRegion("game3_cross"));
        cross1.setVisible(false);
        cross2.setVisible(false);
        cross3.setVisible(false);
        cross1.setOrigin(cross1.getWidth() / 2, cross1.getHeight() / 2);
        cross2.setOrigin(cross2.getWidth() / 2, cross2.getHeight() / 2);
        cross3.setOrigin(cross3.getWidth() / 2, cross3.getHeight() / 2);

        // Width covers three slots plus two 5-unit gaps.
        this.setSize(3 * cross1_bg.getWidth() + 10, cross1_bg.getHeight());
    }

    @Override
    public void setPosition(float x, float y) {
        // Only this setPosition(x, y) overload moves the slot images, so the actor has to be
        // placed through it. Slots sit at x, x + w + 5 and x + 2w + 10, where w is the background
        // width.
        super.setPosition(x, y);
        cross1_bg.setPosition(getX(), getY());
        cross1.setPosition(getX(), getY());
        cross2_bg.setPosition(getX() + cross1_bg.getWidth() + 5, getY());
        cross2.setPosition(getX() + cross1_bg.getWidth() + 5, getY());
        cross3_bg.setPosition(getX() + cross1_bg.getWidth() * 2 + 10, getY());
        cross3.setPosition(getX() + cross1_bg.getWidth() * 2 + 10, getY());
    }

    @Override
    public void act(float delta) {
        // Only the crosses get act() calls because only they receive actions; the backgrounds have
        // none.
        cross1.act(delta);
        cross2.act(delta);
        cross3.act(delta);
        super.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Backgrounds are drawn before crosses, though a slot never shows both, since showCross
        // hides the background when it shows the cross.
        if (cross1_bg.isVisible()) {
            cross1_bg.draw(batch, parentAlpha);
        }
        if (cross2_bg.isVisible()) {
            cross2_bg.draw(batch, parentAlpha);
        }
        if (cross3_bg.isVisible()) {
            cross3_bg.draw(batch, parentAlpha);
        }
        if (cross1.isVisible()) {
            cross1.draw(batch, parentAlpha);
        }
        if (cross2.isVisible()) {
            cross2.draw(batch, parentAlpha);
        }
        if (cross3.isVisible()) {
            cross3.draw(batch, parentAlpha);
        }
    }

    public void showCross() {
        // Slots fill left to right; once all three backgrounds are hidden, further calls change
        // nothing.
        if (cross1_bg.isVisible()) {
            cross1_bg.setVisible(false);
            cross1.setVisible(true);
            // Scales the cross to 1.2 and back in 0.2 seconds each way, twice, for 0.8 seconds in
            // total; the centred origin set in the constructor makes it pulse in place.
            cross1.addAction(Actions.repeat(2,
                    Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f),
                            Actions.scaleTo(1f, 1f, 0.2f))));
        } else if (cross2_bg.isVisible()) {
            cross2_bg.setVisible(false);
            cross2.setVisible(true);
            cross2.addAction(Actions.repeat(2,
                    Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f),
                            Actions.scaleTo(1f, 1f, 0.2f))));
        } else if (cross3_bg.isVisible()) {
            cross3_bg.setVisible(false);
            cross3.setVisible(true);
            cross3.addAction(Actions.repeat(2,
                    Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f),
                            Actions.scaleTo(1f, 1f, 0.2f))));
        }
    }

}
