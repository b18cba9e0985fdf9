/*
 * Pan prop that draws a flat image until isMoving is called, then one of five frames chosen and
 * rotated by its horizontal position. reset returns it to the flat image and slides it back to the
 * spot set by setResetPosition.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Pan extends Widget {
	TextureRegion staticRegion;
	TextureRegion[] pan;
	Rectangle rectangle;
	int state;
	float resetX, resetY;

	public Pan(TextureAtlas atlas) {
		staticRegion = new TextureRegion(atlas.findRegion("pan_static"));
		pan = new TextureRegion[5];
		for (int i = 0; i < 5; i++) {
			pan[i] = atlas.findRegion("pan", i);
		}
		rectangle = new Rectangle();
		setSize(staticRegion.getRegionWidth(), staticRegion.getRegionHeight());
		state = 0;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (state == 0) {
			batch.draw(staticRegion, getX(), getY());
		} else {
			// The pan tilts depending on its horizontal position
			if (getX() >= 400 - pan[0].getRegionWidth() / 2) {
				// Beyond 400 the angle keeps growing from -15 by 15 degrees per 80 px, so 40 px
				// past gives -22.5.
				batch.draw(pan[0], getX(), getY(), 68f, 0f, pan[0].getRegionWidth(), pan[0].getRegionHeight(), 1f, 1f, -15f - 15 * (getX() - (400 - pan[0].getRegionWidth() / 2)) / 80);
			} else if (getX() >= 360 - pan[1].getRegionWidth() / 2) {
				// Between 360 and 400 the angle goes linearly from 0 to -15, so 20 px in gives
				// -7.5.
				batch.draw(pan[1], getX(), getY(), 68f, 0f, pan[1].getRegionWidth(), pan[1].getRegionHeight(), 1f, 1f, -15f * (getX() - (360 - pan[1].getRegionWidth() / 2)) / 40);
			} else if (getX() >= 340 - pan[2].getRegionWidth() / 2) {
				batch.draw(pan[2], getX(), getY());
			} else if (getX() >= 300 - pan[3].getRegionWidth() / 2) {
				// Mirror of the right side: the angle is 0 at the 340 line and rises to 15 degrees
				// at 300.
				batch.draw(pan[3], getX(), getY(), 68f, 0f, pan[3].getRegionWidth(), pan[3].getRegionHeight(), 1f, 1f, 15f * (340 - pan[3].getRegionWidth() / 2 - getX()) / 40);
			} else if((300 - pan[4].getRegionWidth() / 2 - getX()) / 80 <= 1) {
				batch.draw(pan[4], getX(), getY(), 68f, 0f, pan[4].getRegionWidth(), pan[4].getRegionHeight(), 1f, 1f, 15f + 15f * (300 - pan[4].getRegionWidth() / 2 - getX()) / 80);
			}else {
				batch.draw(pan[4], getX(), getY(), 68f, 0f, pan[4].getRegionWidth(), pan[4].getRegionHeight(), 1f, 1f, 30f);
			}
		}
	}

	public void isMoving() {
		state = 1;
	}

	public void setResetPosition(float x, float y) {
		resetX = x;
		resetY = y;
	}

	public void reset() {
		state = 0;
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Rectangle getRectangle() {
		rectangle.set(getX(), getY() + getHeight() - 67, getWidth(), 67);
		return rectangle;
	}
}
