package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/**
 * Hint for the jumping game: a phone that keeps tilting left and right, the way the player steers.
 * It runs by itself from construction and is sized at once, so callers can centre it.
 */
public class GuideGravity extends Widget {

	TextureRegion region;
	
	public GuideGravity(TextureAtlas atlas){
		region = new TextureRegion(atlas.findRegion("guide_gravity"));
		setSize(region.getRegionWidth(), region.getRegionHeight());
		setOrigin(getWidth()/2, getHeight()/2);
		setTouchable(Touchable.disabled);
		
		// Tilts 20 degrees each way and back to upright, about 2 s a swing.
		addAction(Actions.forever(Actions.sequence(
				Actions.rotateTo(20, 0.5f),
				Actions.rotateTo(-20, 1f),
				Actions.rotateTo(0, 0.5f))));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(),
				getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}
