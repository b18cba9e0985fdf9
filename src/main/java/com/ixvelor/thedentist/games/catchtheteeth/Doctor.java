/*
 * Draws one doctor sprite in one of three poses, with x as the sprite's horizontal centre and y
 * its bottom. Number 0 uses the white doctor frames as stored, and number 1 the black doctor
 * frames mirrored horizontally. Exchange() mirrors all frames and the position to swap sides.
 * Catch() shows the catch pose for 0.2 s, timed in draw(), before falling back to the static pose,
 * and Smashed() holds the smashed pose.
 */
package com.ixvelor.thedentist.games.catchtheteeth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Doctor extends Actor {
	TextureRegion staticRegion;
	TextureRegion catchRegion;
	TextureRegion smashedRegion;
	
	int state;
	float stateTime;
	
	public Doctor(TextureAtlas atlas, int number) {
		switch(number) {
		case 0:
			staticRegion = new TextureRegion(atlas.findRegion("game1_whitedoctor", 0));
			
			catchRegion = new TextureRegion(atlas.findRegion("game1_whitedoctor", 1));
			
			smashedRegion = new TextureRegion(atlas.findRegion("game1_whitedoctor", 2));
			break;
		case 1:
			staticRegion = new TextureRegion(atlas.findRegion("game1_blackdoctor", 0));
			staticRegion.flip(true, false);
			
			catchRegion = new TextureRegion(atlas.findRegion("game1_blackdoctor", 1));
			catchRegion.flip(true, false);
			
			smashedRegion = new TextureRegion(atlas.findRegion("game1_blackdoctor", 2));
			smashedRegion.flip(true, false);
			break;
		}
		
		// The actor's size comes from the static frame; the three frames are assumed to share it.
		setSize(staticRegion.getRegionWidth(), staticRegion.getRegionHeight());
		
		state = 0;
		stateTime = 0;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		if(state == 0) {
			// Subtracting half the width centres the frame on x: at x 100 with an 80-wide region,
			// drawing starts at 20.
			batch.draw(staticRegion, getX()-staticRegion.getRegionWidth()/2, getY());
		} else if(state == 1) {
			batch.draw(catchRegion, getX()-catchRegion.getRegionWidth()/2, getY());
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.2f) {
				stateTime = 0;
				state = 0;
			}
		} else {
			batch.draw(smashedRegion, getX()-smashedRegion.getRegionWidth()/2, getY());
		}
	}
	
	public void Catch() {
		if(state != 1) {
			state = 1;
		}
	}
	
	public void Smashed() {
		if(state != 3) {
			state = 3;
		}
	}
	
	public void Exchange() {
		staticRegion.flip(true, false);
		catchRegion.flip(true, false);
		smashedRegion.flip(true, false);
		
		// Mirrors across a 480-wide area: x 100 becomes 380, and the next call brings it back to
		// 100.
		setX(480-getX());
	}
	
}
