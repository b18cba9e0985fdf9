/*
 * Ionizer prop that, once move is called, plays a looping sound and an animated effect above its
 * body until reset. act advances the animation only while active, and draw centres the current
 * frame on the point 16 px right of the left edge at the top. getRectangle derives its hit area
 * from that same frame, so its size follows whichever frame act last picked.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.Props;

public class Ionizer extends Props {

	TextureRegion body;
	TextureRegion[] effectsRegions;
	TextureRegion currentEffects;
	Animation effectAnimation;
	Assets assets;

	float stateTime;
	Rectangle rectangle;

	int state;

	public Ionizer(TextureAtlas atlas, Assets a) {
		assets = a;
		body = new TextureRegion(atlas.findRegion("ionizer"));
		effectsRegions = new TextureRegion[12];
		for (int i = 0; i < effectsRegions.length; i++) {
			// Odd positions all use frame 6 and even positions use frame i/2, so the sequence runs
			// 0,6,1,6,2,6,...,5,6 at 0.2 s per frame.
			if ((i + 1) % 2 == 0) {
				effectsRegions[i] = new TextureRegion(atlas.findRegion("ionizer_effects", 6));
			} else {
				effectsRegions[i] = new TextureRegion(atlas.findRegion("ionizer_effects", i / 2));
			}
		}
		currentEffects = effectsRegions[0];
		effectAnimation = new Animation(0.2f, effectsRegions);
		effectAnimation.setPlayMode(Animation.LOOP);
		stateTime = 0f;
		state = 0;
		rectangle = new Rectangle();
		setSize(body.getRegionWidth(), body.getRegionHeight());
	}

	@Override
	public void act(float delta) {
		if (state == 1) {
			stateTime += delta;
			currentEffects = effectAnimation.getKeyFrame(stateTime, true);
		}
		super.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(body, getX(), getY());
		if (state == 1) {
			// Integer halving of the frame size centres it on the point (x+16, top edge).
			batch.draw(currentEffects, getX() + 16 - currentEffects.getRegionWidth() / 2, getY() + getHeight() - currentEffects.getRegionHeight() / 2);
		}
	}

	public void move() {
		if(state != 1){
			state = 1;
			AudioManager.getInstance().loop(assets.sound_ionizer);
		}
	}

	@Override
	public void reset() {
		state = 0;
		stateTime = 0;
		AudioManager.getInstance().stopSound(assets.sound_ionizer);
		super.reset();
	}

	public Rectangle getRectangle() {
		// The drawn effect box shrunk by 20 px on every side, so a 100x80 frame gives a 60x40
		// area.
		rectangle.set(getX() + 16 - currentEffects.getRegionWidth() / 2 + 20, getY() + getHeight() - currentEffects.getRegionHeight() / 2 + 20, currentEffects.getRegionWidth() - 40, currentEffects.getRegionHeight() - 40);
		return rectangle;
	}
}
