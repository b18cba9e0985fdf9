/*
 * Draws a dog's face as a scene2d widget driven by a small state machine. Outside calls such as
 * beaten, thrBeeten, bite, angry and calm set state and reset stateTime. act moves the timed
 * states forward, and draw picks the face, expression, eye and wound regions for the current
 * state. beatenTimes adds up across hits and decides which wounds are drawn. Once it reaches 3, a
 * beating ends in state 4 and then state 5, which sets canShowDisease and makes later beatings do
 * nothing. pState holds the state to return to when a short hit or bite state ends.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Dog extends Widget {
	
	/**
	 * Supplies the sounds played by beaten, thrBeeten and bite.
	 */
	Assets assets;
	
	TextureRegion basicFace;
	TextureRegion staticExpression;
	TextureRegion angryExpression;
	TextureRegion beatenFace;
	TextureRegion dizzinessExpression;
	TextureRegion openMouthExpression;
	TextureRegion halfopenMouthExpression;
	TextureRegion biteFace;
	
	TextureRegion left_eye;
	TextureRegion right_eye;
	
	TextureRegion wound1, wound2, wound3;
	
	/**
	 * Hit counter. draw layers wounds from it: 1 shows wound3, 2 adds wound2 and 3 adds wound1. At
	 * 3 or more, a beating ends in state 4 and bite is refused.
	 */
	int beatenTimes;
	
	// 0: static, 1: static angry, 2: beaten, 3: dizzy, 4: half-open mouth, 5: open mouth, 6: bite
	// 7: beaten (repeated), 8: angry between repeated beatings
	int state;    
	/**
	 * The state that timed states 2 and 6 fall back to when they expire. angry and calm rewrite it
	 * while those states run, so the dog comes back in the new mood.
	 */
	int pState;
		
	/**
	 * Seconds spent in the current timed state. Every timed transition resets it to 0.
	 */
	float stateTime;
	/**
	 * Eye spin angle in degrees, kept in [0, 360) by act. draw turns the left eye by -rotation and
	 * the right eye by rotation.
	 */
	float rotation;
	
	/**
	 * act sets this on entering state 4. While it is true, beaten and thrBeeten return at once.
	 */
	public boolean canShowDisease;
	

	/**
	 * Copies each atlas region into its own TextureRegion. The three wounds are indexes 0 to 2 of
	 * a single region name.
	 */
	public Dog(TextureAtlas atlas, Assets assets) {
		this.assets = assets;

		basicFace = new TextureRegion(atlas.findRegion("dog_face"));
		staticExpression = new TextureRegion(atlas.findRegion("dog_static"));
		angryExpression = new TextureRegion(atlas.findRegion("dog_angry"));
		beatenFace = new TextureRegion(atlas.findRegion("dog_beaten"));
		dizzinessExpression = new TextureRegion(atlas.findRegion("dog_dizzy"));
		openMouthExpression = new TextureRegion(atlas.findRegion("dog_openmouth"));
		halfopenMouthExpression = new TextureRegion(atlas.findRegion("dog_halfopen"));
		biteFace = new TextureRegion(atlas.findRegion("dog_bite"));
		
		left_eye = new TextureRegion(atlas.findRegion("dog_lefteye"));
		right_eye = new TextureRegion(atlas.findRegion("dog_righteye"));
		
		wound1 = new TextureRegion(atlas.findRegion("dog_wound", 0));
		wound2 = new TextureRegion(atlas.findRegion("dog_wound", 1));
		wound3 = new TextureRegion(atlas.findRegion("dog_wound", 2));
		
		beatenTimes = 0;
		
		state = 0;
		pState = 0;
		
		stateTime = 0;
		rotation = 0;
		
		canShowDisease = false;
	}

	/**
	 * Advances the timed states using the frame time from Gdx.graphics. States 0, 1 and 5 never
	 * leave on their own. States 3, 4 and 5 also turn the eyes one degree per call.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		switch (state) {
		case 0:
			break;		
		case 2:
			stateTime += Gdx.graphics.getDeltaTime();
			// After 0.5 s the single hit ends. With 3 or more hits counted the dog moves to state
			// 4, otherwise it goes back to pState.
			if(stateTime >= 0.5f) {
				stateTime = 0;
				if(beatenTimes >= 3) {
					state = 4;
					break;
				}
				state = pState;
			}
			break;	

		case 3:
			rotation += 1;
			if(rotation >= 360) {
				rotation -= 360;
			}
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.5f) {
				stateTime = 0;
				state = 4;
			}
			break;	
		case 4:
			rotation += 1;
			if(rotation >= 360) {
				rotation -= 360;
			}
			// Entering state 4 locks out further beatings. After 0.2 s it moves on to state 5,
			// which holds.
			if (!canShowDisease) canShowDisease = true;
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.2f) {
				stateTime = 0;
				state = 5;
			}
			break;				
		case 5:
			rotation += 1;
			if(rotation >= 360) {
				rotation -= 360;
			}
			break;	
		case 6:
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.3f) {
				stateTime = 0;
				state = pState;
			}
			break;	
		// States 7 and 8 loop by themselves. For example, one thrBeeten call from 0 hits runs 7
		// (0.5 s), 8 (0.3 s, count 2), 7, 8 (count 3), 7, and then state 4, about 2.1 s in all.
		case 7:
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.5f) {
				stateTime = 0;
				if(beatenTimes >= 3) {
					state = 4;
					break;
				}
				state = 8;
			}
			break;	
		case 8:
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.3f) {
				stateTime = 0;
				beatenTimes++;			
				state = 7;
			}
			break;	
			
		}
	}

	/**
	 * Tints the batch with the widget color times parentAlpha, then draws the current state's
	 * layers at fixed batch coordinates. The face goes first so the expression, eyes and wounds
	 * sit on top.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		switch (state) {
		case 0:
			batch.draw(basicFace, 4, 0);
			batch.draw(staticExpression, 71, 232);
			// The nested checks draw wound1 only at 3 or more hits, wound2 at 2 or more and wound3
			// at 1 or more. wound1 and wound3 are scaled to 0.6 and 0.8 about their lower-left
			// corner.
			if(beatenTimes >= 1) {
				if(beatenTimes >= 2) {
					if(beatenTimes >= 3) {
						batch.draw(wound1, 370, 600, 0, 0, wound1.getRegionWidth(), wound1.getRegionHeight(), 0.6f, 0.6f, 0);
					}
					batch.draw(wound2, 132, 423);
				}
				batch.draw(wound3, 382, 312, 0, 0, wound3.getRegionWidth(), wound3.getRegionHeight(), 0.8f, 0.8f, 0);
			}
			break;
			
		case 1:
			batch.draw(basicFace, 4, 0);
			batch.draw(angryExpression, 71, 232);
			if(beatenTimes >= 1) {
				if(beatenTimes >= 2) {
					if(beatenTimes >= 3) {
						batch.draw(wound1, 370, 600, 0, 0, wound1.getRegionWidth(), wound1.getRegionHeight(), 0.6f, 0.6f, 0);
					}
					batch.draw(wound2, 132, 423);
				}
				batch.draw(wound3, 382, 312, 0, 0, wound3.getRegionWidth(), wound3.getRegionHeight(), 0.8f, 0.8f, 0);
			}
			break;
			
		case 2:
			// The beaten face is drawn 20 px further left, and its wounds are drawn unscaled at
			// their own offsets.
			batch.draw(beatenFace, -20, 0);
			
			if(beatenTimes >= 1) {
				if(beatenTimes >= 2) {
					if(beatenTimes >= 3) {
						batch.draw(wound1, 307, 574);
					}
					batch.draw(wound2, 48, 411);
				}
				batch.draw(wound3, 293, 263);
			}
			break;
			
		case 3:
			batch.draw(basicFace, 4, 0);
			batch.draw(dizzinessExpression, 71, 232);
			
			// Each eye turns about its own center with opposite angles, so the two spin in
			// opposite directions.
			batch.draw(left_eye, 137, 524, left_eye.getRegionWidth() / 2,left_eye.getRegionHeight() / 2, 
					left_eye.getRegionWidth(), left_eye.getRegionHeight(),  1, 1, -rotation);
			batch.draw(right_eye, 314, 524, right_eye.getRegionWidth() / 2,right_eye.getRegionHeight() / 2, 
					right_eye.getRegionWidth(), right_eye.getRegionHeight(),  1, 1, rotation);
			break;
			
		case 4:
			batch.draw(basicFace, 4, 0);
			batch.draw(halfopenMouthExpression, 71, 232);
			
			batch.draw(left_eye, 137, 524, left_eye.getRegionWidth() / 2,left_eye.getRegionHeight() / 2, 
					left_eye.getRegionWidth(), left_eye.getRegionHeight(),  1, 1, -rotation);
			batch.draw(right_eye, 314, 524, right_eye.getRegionWidth() / 2,right_eye.getRegionHeight() / 2, 
					right_eye.getRegionWidth(), right_eye.getRegionHeight(),  1, 1, rotation);
			
	
			// State 4 draws all three wounds whatever beatenTimes is.
			batch.draw(wound3, 380.5f, 302, 0, 0, wound3.getRegionWidth(), wound3.getRegionHeight(), 0.8f, 0.8f, 0);
			batch.draw(wound2, 130.5f, 423);
			batch.draw(wound1, 370, 600, 0, 0, wound1.getRegionWidth(), wound1.getRegionHeight(), 0.6f, 0.6f, 0);
			break;			
		
		case 5:
			batch.draw(basicFace, 4, 0);
			batch.draw(openMouthExpression, 71, 232);
			
			batch.draw(left_eye, 137, 524, left_eye.getRegionWidth() / 2,left_eye.getRegionHeight() / 2, 
					left_eye.getRegionWidth(), left_eye.getRegionHeight(),  1, 1, -rotation);
			batch.draw(right_eye, 314, 524, right_eye.getRegionWidth() / 2,right_eye.getRegionHeight() / 2, 
					right_eye.getRegionWidth(), right_eye.getRegionHeight(),  1, 1, rotation);
			
			batch.draw(wound1, 370, 600, 0, 0, wound1.getRegionWidth(), wound1.getRegionHeight(), 0.6f, 0.6f, 0);
			
			break;		
		
		case 6:
			batch.draw(biteFace, 4, 0);
			
			break;
		
			
		case 7:
			batch.draw(beatenFace, -20, 0);
			
			if(beatenTimes >= 1) {
				if(beatenTimes >= 2) {
					if(beatenTimes >= 3) {
						batch.draw(wound1, 307, 574);
					}
					batch.draw(wound2, 48, 411);
				}
				batch.draw(wound3, 293, 263);
			}
			break;
			
		case 8:
			batch.draw(basicFace, 4, 0);
			batch.draw(angryExpression, 71, 232);
			if(beatenTimes >= 1) {
				if(beatenTimes >= 2) {
					if(beatenTimes >= 3) {
						batch.draw(wound1, 370, 600, 0, 0, wound1.getRegionWidth(), wound1.getRegionHeight(), 0.6f, 0.6f, 0);
					}
					batch.draw(wound2, 132, 423);
				}
				batch.draw(wound3, 382, 312, 0, 0, wound3.getRegionWidth(), wound3.getRegionHeight(), 0.8f, 0.8f, 0);
			}
			break;		
		
		}
	}
	
	/**
	 * Counts one hit and shows the beaten face for 0.5 s. A call during that time is ignored, so
	 * each counted hit needs its own call after the previous one ends.
	 */
	public void beaten() {
		if(state == 2) return;
		if(canShowDisease) return;
		AudioManager.getInstance().play(assets.sound_pan);
		beatenTimes++;
		state = 2;
		stateTime = 0;		
	}
	
	/**
	 * Starts the 7/8 hit loop, which keeps counting hits on its own until 3 is reached.
	 */
	public void thrBeeten() {
		if(state == 7) return;
		if(canShowDisease) return;
		AudioManager.getInstance().play(assets.sound_pan);
		beatenTimes++;
		state = 7;
		stateTime = 0;		
	}
	
	/**
	 * Shows the bite face for 0.3 s and then returns to pState. Refused while a bite is showing or
	 * once three hits are counted.
	 */
	public void bite() {
		if (state == 6) return;
		if (beatenTimes >= 3) return;
		AudioManager.getInstance().play(assets.sound_dog_bark);
		// Remembered so that state 6 returns here after 0.3 s. A bite during the beaten state keeps
		// the beaten state's return state.
		if (state != 2) pState = state;
		state = 6;
		stateTime = 0;
	}
	
	/**
	 * Switches from the calm state to the angry expression. During a hit or bite it only changes
	 * the return state, and in any other state it does nothing.
	 */
	public void angry() {
		if (state == 0) {
			state = 1;
			pState = 1;
		} else if (state == 2) {
			pState = 1;
		} else if (state == 6) {
			pState = 1;
		}
	}
	
	/**
	 * Mirror of angry. It returns state 1 to calm, or makes calm the return state during a hit or
	 * bite.
	 */
	public void calm() {
		if (state == 1) {
			state = 0;
			pState = 0;
		} else if (state == 2) {
			pState = 0;
		} else if (state == 6) {
			pState = 0;
		}
	}
	
}
