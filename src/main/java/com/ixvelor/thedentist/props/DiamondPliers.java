/*
 * Pliers prop with three frames selected by state: 0 static, 1 moving and 2 working. Only the
 * static frame is drawn at the widget corner, and the others are centred on widget bounds sized
 * from it. isMoving and isWorking set the state, reset returns to static and animates home, and
 * getDiamondPliersPoint gives the tip point.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class DiamondPliers extends Widget {
    TextureRegion staticRegion;
    TextureRegion moveRegion;
    TextureRegion workRegion;
    Vector2 point;
    int state;
    float resetX;
    float resetY;

    public DiamondPliers(TextureAtlas atlas) {
        staticRegion = atlas.findRegion("diamondpliers", 0);
        moveRegion = atlas.findRegion("diamondpliers", 1);
        workRegion = atlas.findRegion("diamondpliers", 2);

        point = new Vector2();

        state = 0;
        setSize(staticRegion.getRegionWidth(), staticRegion.getRegionHeight());
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (state == 0)
            batch.draw(staticRegion, getX(), getY());
        else if (state == 1)
            batch.draw(moveRegion, getX() + getWidth() / 2 - moveRegion.getRegionWidth() / 2, getY() + getHeight() / 2
                    - moveRegion.getRegionHeight() / 2);
        else
            batch.draw(workRegion, getX() + getWidth() / 2 - workRegion.getRegionWidth() / 2, getY() + getHeight() / 2
                    - workRegion.getRegionHeight() / 2);
    }

    public void setResetPosition(float x, float y) {
        this.resetX = x;
        this.resetY = y;
    }

    public void reset() {
        clearActions();
        // The frame switches to static at once, while the move back takes 0.2 s.
        state = 0;
        addAction(Actions.moveTo(resetX, resetY, 0.2f));
    }

    public void isMoving() {
        state = 1;
    }

    public void isWorking() {
        state = 2;
    }

    public Vector2 getDiamondPliersPoint() {
        // Horizontal centre at 163 px above the bottom edge, in a reused Vector2.
        point.set(getX() + getWidth() / 2, getY() + 163);
        return point;
    }
}
