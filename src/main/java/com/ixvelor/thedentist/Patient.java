/*
 * Actor for the patient. It draws a fixed face at its position and, over it, a looping expression
 * animation chosen by the current state (Uneasy, Scared or Cry), which callers change with
 * setState. stateTime is never reset, so a new state's animation starts at the frame for the total
 * elapsed time rather than its first frame.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Patient extends Actor {

	private PatientState state;
	
	public enum PatientState{
		Uneasy, Scared, Cry
	}
	public TextureRegion face;
	public Animation uneasyAnimation, 
					scaredAnimation, 
					cryAnimation;
	public TextureRegion expressionsFrame;
	public float stateTime; 
	
	

	public Patient(TextureRegion face, TextureRegion[] uneasy, TextureRegion[] scared, TextureRegion[] cry) {
		this.face = face;
		// Frame durations set the pace: 0.8 s uneasy, 0.3 s scared, 0.2 s cry. LOOP wraps
		// stateTime so any elapsed time maps to a frame.
		uneasyAnimation = new Animation(0.8f, uneasy);
		uneasyAnimation.setPlayMode(Animation.LOOP);
		scaredAnimation = new Animation(0.3f, scared);
		scaredAnimation.setPlayMode(Animation.LOOP);
		cryAnimation = new Animation(0.2f, cry);
		cryAnimation.setPlayMode(Animation.LOOP);
		stateTime = 0;
		state = PatientState.Uneasy;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.draw(face, getX(), getY());
		// Time advances only when draw runs, and it uses the global frame delta rather than act's
		// delta.
		stateTime += Gdx.graphics.getDeltaTime();
		switch(state){
		case Uneasy:
			 expressionsFrame = uneasyAnimation.getKeyFrame(stateTime);
			// Subtracting half the region size centers the frame on the point (205, 415) from the
			// actor's origin, using integer halves. Cry frames use 376 for y.
			batch.draw(expressionsFrame, getX()-expressionsFrame.getRegionWidth()/2+205, getY()-expressionsFrame.getRegionHeight()/2+415);
			break;
		case Scared:
			 expressionsFrame = scaredAnimation.getKeyFrame(stateTime);
			batch.draw(expressionsFrame, getX()-expressionsFrame.getRegionWidth()/2+205, getY()-expressionsFrame.getRegionHeight()/2+415);
			break;
		case Cry:
			expressionsFrame = cryAnimation.getKeyFrame(stateTime);
			batch.draw(expressionsFrame, getX()-expressionsFrame.getRegionWidth()/2+205, getY()-expressionsFrame.getRegionHeight()/2+376);
			break;
		}
	}
	
	public void setState(PatientState state){
		this.state = state;
	}
	public PatientState getState(){
		return state;
	}
}
