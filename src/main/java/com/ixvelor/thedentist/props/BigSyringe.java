/*
 * Syringe prop that wraps an Image and redraws it at the widget's position each frame. The widget
 * takes the image's size with its origin at the centre. getSyringePoint gives the top-centre
 * point. reset animates back to the stored position and resetPosition jumps there.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class BigSyringe extends Widget {
    public Image syringe;
    private Vector2 syringePoint;
    private float resetX;
    private float resetY;
    public boolean isTouched;

    public BigSyringe(TextureAtlas atlas) {
        syringe = new Image(atlas.findRegion("bigsyringe"));
        setSize(syringe.getWidth(), syringe.getHeight());
        setOrigin(syringe.getWidth() / 2, syringe.getHeight() / 2);
        syringePoint = new Vector2();
        isTouched = false;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // The inner Image is repositioned every draw, so only the widget's own position needs to
        // be moved.
        syringe.setPosition(getX(), getY());
        syringe.draw(batch, parentAlpha);
    }

    public void setResetPosition(float x, float y) {
        this.resetX = x;
        this.resetY = y;
    }

    public void reset() {
        clearActions();
        addAction(Actions.moveTo(resetX, resetY, .2f));
    }

    public void resetPosition() {
        clearActions();
        setPosition(resetX, resetY);
    }

    public Vector2 getSyringePoint() {
        // Top-centre of the widget; e.g. at (10, 20) with size 40x100 it returns (30, 120).
        syringePoint.set(getX() + getWidth() / 2, getY() + getHeight());
        return syringePoint;
    }
}
