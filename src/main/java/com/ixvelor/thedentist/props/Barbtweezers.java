/*
 * Tweezers prop that shows one closed sprite while idle and, after pinch, draws a held barb Image
 * sandwiched between its two halves. pinch supplies the barb, its offsets, origin and rotation,
 * and switches to the working state. draw then positions the barb each frame relative to the same
 * tip point that getTweezersPoint reports. reset animates back to the stored reset position and
 * resetPosition jumps there; both return to the closed sprite.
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

public class Barbtweezers extends Widget {
    Assets assets;
    public TextureRegion staticTweezers;
    public TextureRegion leftTweezer;
    public TextureRegion rightTweezer;
    public Image barb;
    private Vector2 tweezersPoint;

    /**
     * Static draws the single closed region; Working draws both halves with the barb between them.
     */
    private TweezersState state;
    private float resetX;
    private float resetY;
    float detlaX;
    float detlaY;
    public boolean isTouched;

    private enum TweezersState {
        Static, Working
    }

    public Barbtweezers(TextureAtlas atlas, Assets assets) {
        this.assets = assets;

        staticTweezers = atlas.findRegion("barbtweezers");
        leftTweezer = atlas.findRegion("barbtweezer_left");
        rightTweezer = atlas.findRegion("barbtweezer_right");
        setSize(staticTweezers.getRegionWidth(), staticTweezers.getRegionHeight());

        barb = new Image();
        tweezersPoint = new Vector2();
        state = TweezersState.Static;
        isTouched = false;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (state == TweezersState.Static)
            batch.draw(staticTweezers, getX(), getY());
        else {
            // The half drawn first ends up behind the barb and the other in front, so which half
            // covers the barb swaps at x 240.
            if (getX() <= 240) {
                batch.draw(rightTweezer, getX(), getY());
                // Centres the barb on the tip (x+32, y+182) shifted back by detlaX/detlaY; e.g. x
                // 100, barb width 20, detlaX 5 gives 100-10+32-5 = 117.
                barb.setPosition(getX() - barb.getImageWidth() / 2 + 32 - detlaX, getY() - barb.getImageHeight() / 2 + 182
                        - detlaY);
                barb.draw(batch, parentAlpha);
                batch.draw(leftTweezer, getX(), getY());
            } else {
                batch.draw(leftTweezer, getX(), getY());
                barb.setPosition(getX() - barb.getImageWidth() / 2 + 32 - detlaX, getY() - barb.getImageHeight() / 2 + 182
                        - detlaY);
                barb.draw(batch, parentAlpha);
                batch.draw(rightTweezer, getX(), getY());
            }
        }
    }

    public void setResetPosition(float x, float y) {
        this.resetX = x;
        this.resetY = y;
    }

    /**
     * Clears running actions first so an earlier move cannot fight the 0.2 s return.
     */
    public void reset() {
        clearActions();
        addAction(Actions.moveTo(resetX, resetY, .2f));
        state = TweezersState.Static;
    }
    
    public void resetPosition() {
		clearActions();
		setPosition(resetX, resetY);
		state = TweezersState.Static;
    }

    /**
     * Replaces the field barb, so the default empty Image from the constructor is only drawn if
     * draw runs before any pinch.
     */
    public void pinch(Image barb, float bx, float by, float ox, float oy, float rotation) {
        AudioManager.getInstance().play(assets.sound_tweezers);
        this.barb = barb;
        this.detlaX = bx;
        this.detlaY = by;
        this.barb.setOrigin(ox, oy);
        this.barb.setRotation(rotation);
        state = TweezersState.Working;
    }

    public Vector2 getTweezersPoint() {
        // Reuses one Vector2, so callers that keep the result see it change on the next call.
        tweezersPoint.set(getX() + 32, getY() + 182);
        return tweezersPoint;
    }
}
