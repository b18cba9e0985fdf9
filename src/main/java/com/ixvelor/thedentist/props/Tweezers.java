/*
 * Draws a tweezers prop that is either idle, shown as one whole image, or working, with a held
 * Image drawn between separate left and right jaw halves. The jaw tip sits 15.5 by 210 units from
 * the widget origin: getTweezersPoint reports that point, and draw centres the held image there,
 * shifted back by the offset that pinch stored.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Tweezers extends Widget {

    private enum TweezersState {
       Static, Working
    }

    public TextureRegion staticTweezers;
    public TextureRegion leftTweezer;
    public TextureRegion rightTweezer;
    public Image tartar;

    private Vector2 tweezersPoint;
    private TweezersState state;
    private float resetX;
    private float resetY;
    float deltaX = 0;
    float deltaY = 0;
    Assets assets;
    public boolean isTouched;

    public Tweezers(TextureAtlas jatlas, Assets assets) {
        this.assets = assets;
        staticTweezers = jatlas.findRegion("tweezers");
        leftTweezer = jatlas.findRegion("tweezer_left");
        rightTweezer = jatlas.findRegion("tweezer_right");
        setSize(staticTweezers.getRegionWidth(), staticTweezers.getRegionHeight());
        tartar = new Image();
        tweezersPoint = new Vector2();
        state = TweezersState.Static;
        isTouched = false;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        if (state == TweezersState.Static)
            batch.draw(staticTweezers, getX(), getY());
        else {
            // Left half, then the held image, then the right half, in that order, so the item
            // appears gripped between the jaws. A 40 by 20 image with the widget at (100, 50) and
            // offset (5, 3) lands at (100 - 20 + 15.5 - 5, 50 - 10 + 210 - 3) = (90.5, 247).
            batch.draw(leftTweezer, getX(), getY());
            tartar.setPosition(getX() - tartar.getImageWidth() / 2 + 15.5f - deltaX,
                getY() - tartar.getImageHeight() / 2 + 210f - deltaY );

            tartar.draw(batch, parentAlpha);
            batch.draw(rightTweezer, getX(), getY());
        }

    }

    public void setResetPosition(float x, float y) {
        resetX = x;
        resetY = y;
    }

    /**
     * Clears running actions, then glides back over 0.2 seconds; resetX and resetY stay 0 until
     * setResetPosition runs.
     */
    public void reset() {
        clearActions();
        addAction(Actions.moveTo(resetX, resetY, 0.2f));
        state = TweezersState.Static;
    }

    public void resetPosition() {
        clearActions();
        setPosition(resetX, resetY);
        state = TweezersState.Static;
    }

    /**
     * Plays the tweezers sound and replaces the held image; draw repositions it every frame from
     * the stored offset.
     */
    public void pinch(Image image, float x, float y) {
        AudioManager.getInstance().play(assets.sound_tweezers);
        tartar = image;
        deltaX = x;
        deltaY = y;
        state = TweezersState.Working;
    }

    /**
     * Returns one reused vector, so each call overwrites the values an earlier caller kept.
     */
    public Vector2 getTweezersPoint() {
        tweezersPoint.set(getX() + 15.5f, getY() + 210f);
        return tweezersPoint;
    }
}
