/*
 * Ointment tube prop that plays a one-shot squeeze animation. squeeze plays a sound and sets state
 * 1 only when idle. draw then advances time by the frame delta through frames 0,1,2,1,0 at 0.15 s
 * each (0.75 s in total) and returns to state 0 at the end, so a new squeeze is accepted only
 * after the previous one finishes.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Ointment extends Widget {

	public TextureRegion currentFrame;
	public TextureRegion[] regions;
	/**
	 * Starts at the Java default of 0, which means idle.
	 */
	int state;
	private Rectangle rectangle;
	private float resetX, resetY;
	public Animation animation;
	public float stateTime;
	public boolean isTouched;
	Assets assets;

	public Ointment(TextureAtlas atlas, Assets a) {
		assets = a;
		currentFrame = atlas.findRegion("ointment", 0);
		regions = new TextureRegion[5];
		regions[0] = atlas.findRegion("ointment", 0);
		regions[1] = atlas.findRegion("ointment", 1);
		regions[2] = atlas.findRegion("ointment", 2);
		regions[3] = atlas.findRegion("ointment", 1);
		regions[4] = atlas.findRegion("ointment", 0);
		rectangle = new Rectangle();
		animation = new Animation(0.15f, regions);
		animation.setPlayMode(Animation.NORMAL);
		setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
		stateTime = 0;
		isTouched = false;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (state == 0) {
			currentFrame = regions[0];
		} else {
			stateTime += Gdx.graphics.getDeltaTime();
			// Once finished, the time is cleared so the frame picked below is frame 0 again.
			if (animation.isAnimationFinished(stateTime)) {
				stateTime = 0f;
				state = 0;
			}
			currentFrame = animation.getKeyFrame(stateTime, false);
		}
		batch.draw(currentFrame, this.getX(), this.getY());
	}

	public void setResetPosition(float x, float y) {
		resetX = x;
		resetY = y;
	}

	public void reset() {
		clearActions();
		// Clears the animation time but leaves state unchanged, so a squeeze that is still running
		// restarts from frame 0.
		stateTime = 0;
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Rectangle getRectangle() {
		// A 12x15 box centred horizontally that spans the top 15 px of the widget.
		rectangle.set(getX() + getWidth() / 2 - 6, getY() + getHeight() - 15, 12, 15);
		return rectangle;
	}

	public void squeeze() {
		if (state == 0) {
			AudioManager.getInstance().play(assets.sound_squeeze);
			state = 1;
		}
	}
}
