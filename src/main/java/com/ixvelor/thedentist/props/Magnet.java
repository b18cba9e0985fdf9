/*
 * Magnet prop whose move switches on a looping two-frame effect drawn centred on its top edge, 10
 * px down, until reset. Two rectangles around the top edge are exposed, a wide reaction zone and a
 * narrower effect zone, and both are rebuilt from the current position on each call.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.ixvelor.thedentist.Props;

public class Magnet extends Props {

	TextureRegion magnet;
	TextureRegion[] effectsRegions;
	TextureRegion currentEffects;
	Animation effectsAnimation;
	Rectangle reactionRectangle, effectRectangle;
	float stateTime;
	/**
	 * 0 means idle and 1 means active; move only ever sets 1, and reset sets 0.
	 */
	int state;

	public Magnet(TextureAtlas atlas) {
		magnet = new TextureRegion(atlas.findRegion("magnet"));
		effectsRegions = new TextureRegion[2];
		for (int i = 0; i < effectsRegions.length; i++) {
			effectsRegions[i] = new TextureRegion(atlas.findRegion("magnet_effects", i));
		}
		currentEffects = effectsRegions[0];
		effectsAnimation = new Animation(0.1f, effectsRegions);
		effectsAnimation.setPlayMode(Animation.LOOP);
		stateTime = 0f;
		state = 0;
		reactionRectangle = new Rectangle();
		effectRectangle = new Rectangle();
		setSize(magnet.getRegionWidth(), magnet.getRegionHeight());
	}

	@Override
	public void act(float delta) {
		if (state == 1) {
			stateTime += delta;
			// The frames swap every 0.1 s while active.
			currentEffects = effectsAnimation.getKeyFrame(stateTime, true);
		}
		super.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(magnet, getX(), getY());
		if (state == 1) {
			batch.draw(currentEffects, getX() + getWidth() / 2 - currentEffects.getRegionWidth() / 2, getY() + getHeight() - 10);
		}
	}

	public void move() {
		if(state != 1){
			state  = 1;
		}
	}
	
	@Override
	public void reset() {
		stateTime = 0;
		state = 0;
		super.reset();
	}
	public Rectangle getReactionRectangle() {
		// Extends 40 px past each side and 40 px above and below the top edge; a 50 px wide magnet
		// at x=100 spans x 60 to 190.
		reactionRectangle.set(getX() - 40, getY() + getHeight() - 40, getWidth() + 80, 80);
		return reactionRectangle;
	}
	
	public Rectangle getEffectRectangle() {
		// Half the reaction margins, 20 px around the top edge, so it lies inside the reaction
		// zone.
		effectRectangle.set(getX() - 20, getY() + getHeight() - 20, getWidth() + 40, 40);
		return effectRectangle;
	}
}
