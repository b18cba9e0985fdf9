/*
 * Cross prop with a hit area inset from its edges and a flash Image that the cross both acts and
 * draws. The flash starts hidden and fully transparent. flash shows it behind the cross and pulses
 * its alpha forever.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixvelor.thedentist.Props;

public class Cross extends Props {
    TextureRegion cross;
    Image cross_flash;
    Rectangle rectangle;

    public Cross(TextureAtlas atlas) {
        cross = new TextureRegion(atlas.findRegion("cross"));
        cross_flash = new Image(atlas.findRegion("cross_flash"));
        cross_flash.getColor().a = 0;
        cross_flash.setVisible(false);
        rectangle = new Rectangle();
        setSize(cross.getRegionWidth(), cross.getRegionHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The flash Image is acted here so its alpha actions advance together with the cross.
        cross_flash.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The flash is drawn first so the cross covers its centre.
        if (cross_flash.isVisible())
            cross_flash.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        batch.draw(cross, getX(), getY());
    }

    public Rectangle getRectangle() {
        // Insets 25 px on the sides and 24 px on top and bottom; e.g. 150x100 gives a 100x52 area.
        rectangle.set(getX() + 25, getY() + 24, getWidth() - 50, getHeight() - 48);
        return rectangle;
    }

    public void flash() {
        cross_flash.setVisible(true);
        cross_flash.setPosition(getX() - 25, getY() - 24);
        // Alpha goes to 1 over 0.5 s and back to 0 over 0.5 s, repeating every second.
        cross_flash.addAction(Actions.forever(Actions.sequence(Actions.alpha(1.0f, .5f), Actions.alpha(0.0f, .5f))));
    }
}
