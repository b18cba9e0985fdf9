/*
 * Draws a single vacuum cleaner image that follows the widget's position and can glide back over
 * 0.2 seconds to a stored reset spot. getRectangle gives a 10 by 10 box that touches the widget's
 * top-left corner from outside.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class VacuumCleaner extends Widget {

    Image cleaner;
    public boolean isTouched;
    Rectangle cleanerRectangle;

    float resetX;
    float resetY;

    public VacuumCleaner(TextureAtlas jatlas) {
        cleaner = new Image(jatlas.findRegion("vacuumcleaner"));
        cleanerRectangle = new Rectangle();
        setSize(cleaner.getWidth(), cleaner.getHeight());
        isTouched = false;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        // The inner Image is not a child actor, so its position is copied from the widget on every
        // frame.
        cleaner.setPosition(getX(), getY());
        cleaner.draw(batch, parentAlpha);
    }

    public void setResetPosition(float x, float y) {
        resetX = x;
        resetY = y;
    }

    public void reset() {
        clearActions();
        addAction(Actions.moveTo(resetX, resetY, 0.2f));
    }

    /**
     * A widget at (100, 200) with height 150 gives the box (90, 350, 10, 10); the same Rectangle
     * is reused by every call.
     */
    public Rectangle getRectangle() {
        cleanerRectangle.set(getX() - 10, getY() + getHeight(), 10, 10);
        return cleanerRectangle;
    }
}
