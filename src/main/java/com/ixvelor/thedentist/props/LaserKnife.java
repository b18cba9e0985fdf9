/*
 * Laser-knife prop that draws a looping two-frame lightning above its blade while working.
 * setWork(true) starts the loop sound and sets the flag, and draw advances the animation by the
 * frame delta only while working. reset stops the sound, clears the flag and moves the widget back
 * to the position from setResetPosition.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class LaserKnife extends Widget {

	TextureRegion knife;
	TextureRegion[] lightningRegions;
	TextureRegion currentFrame;
	Animation lightningAnimation;
	float stateTime;

	Vector2 point;

	/**
	 * Set to true only by setWork and back to false only by reset.
	 */
	boolean isWork;

	public LaserKnife(TextureAtlas atlas, Assets a) {
		assets = a;
		knife = atlas.findRegion("laser_knife");
		lightningRegions = new TextureRegion[2];
		for (int i = 0; i < lightningRegions.length; i++) {
			lightningRegions[i] = atlas.findRegion("lightning", i);
		}
		currentFrame = lightningRegions[0];
		lightningAnimation = new Animation(0.15f, lightningRegions);
		lightningAnimation.setPlayMode(Animation.LOOP);
		stateTime = 0f;

		isWork = false;
		point = new Vector2();
		setSize(knife.getRegionWidth(), knife.getRegionHeight());
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (isWork) {
			// reset does not clear stateTime, so the next run resumes mid-cycle.
			stateTime += Gdx.graphics.getDeltaTime();
			currentFrame = lightningAnimation.getKeyFrame(stateTime, true);
			// The frame is centred horizontally and starts 5 px below the top edge, so it overlaps
			// the blade.
			batch.draw(currentFrame, getX() + getWidth() / 2 - currentFrame.getRegionWidth() / 2, getY() + getHeight() - 5);
		}
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(knife, getX(), getY());
	}

	float resetX, resetY;

	public void setResetPosition(float x, float y) {
		resetX = x;
		resetY = y;
	}

	Assets assets;

	public void reset() {
		AudioManager.getInstance().stopSound(assets.sound_laserknife);
		isWork = false;
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Vector2 getLightningPoint() {
		// The Vector2 is shared across calls, so copy it before the next call.
		point.set(getX() + getWidth() / 2, getY() + getHeight() + 65);
		return point;
	}

	public void setWork(boolean isWork) {
		// Only a change to true has any effect; the flag returns to false through reset.
		if(this.isWork != isWork){
			if (isWork) {
				AudioManager.getInstance().loop(assets.sound_laserknife);
				this.isWork = isWork;
			}
		}
	}

	public boolean isWork() {
		return isWork;
	}
}
