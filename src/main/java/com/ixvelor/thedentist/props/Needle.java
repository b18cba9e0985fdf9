/*
 * Static needle prop that draws one region at its position and, on reset, cancels any running move
 * and slides back over 0.2 s to the spot set by setResetPosition.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Needle extends Widget {

	TextureRegion needle;
	Vector2 point;
	public boolean isTouched;

	public Needle(TextureAtlas atlas) {
		needle = new TextureRegion(atlas.findRegion("needle"));
		point = new Vector2();
		setSize(needle.getRegionWidth(), needle.getRegionHeight());
		isTouched = false;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(needle, getX(), getY());
	}

	float resetX, resetY;

	public void setResetPosition(float x, float y) {
		resetX = x;
		resetY = y;
	}

	public void reset() {
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Vector2 getNeedlePoint() {
		// The tip point is at the left edge, 5 px below the top; the Vector2 is reused, so copy it
		// before the next call.
		point.set(getX(), getY() + getHeight() - 5);
		return point;
	}
}
