/*
 * Draws a vampire face as a small state machine and offers calls that move it between expressions.
 * The int state picks one of eight drawing branches in draw(). bite(), fear(), calm(), cross(),
 * healed(), extraction() and extraction_finish() change that state, and the timed bite frames
 * return on their own to the state saved in pState. stateTime is shared by the bite timers and the
 * looping animations, and it is advanced inside draw(), so timing follows the frames drawn. The
 * cross shadow and frozen-face images are acted and drawn by this widget itself, and healed() ends
 * by setting eyesIsWhite, which later selects the white-eyes extraction and rest states.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Vampire extends Widget {
	Assets assets;
	
	/**
	 * When this is 1, every branch that draws basicFace shifts it 17 pixels right; any other value
	 * draws it at x 0.
	 */
	int turnNumber;
	
	TextureRegion basicFace;
	TextureRegion calmExpression;
	TextureRegion biteFace;
	TextureRegion biteExpression1;
	TextureRegion biteExpression2;
	
	TextureRegion fearExpression;
	TextureRegion[] fearRegions;
	Animation fearAnimation;
	
	TextureRegion frozeExpression;
	TextureRegion frozeExpression_WhiteEyes;
	
	TextureRegion painfulExpression;
	TextureRegion[] painfulRegions;
	Animation painfulAnimation;
	TextureRegion painfulExpression_WhiteEyes;
	TextureRegion[] painfulRegions_WhiteEyes;
	Animation painfulAnimation_WhiteEyes;
	
	
	TextureRegion mouth_open;
	TextureRegion mouth_halfopen;
	
	Image cross_shadow;
	
	Image _frozeExpression;
	
	
	/**
	 * Values 0 to 7 choose the regions drawn: 0 calm, 1 and 2 the two bite frames, 3 the fear
	 * loop, 4 frozen, 5 frozen with white eyes, 6 and 7 the painful loops without and with white
	 * eyes.
	 */
	int state;
	/**
	 * State that case 2 returns to when a bite finishes; fear() sets it to 3 during a bite and
	 * calm() resets it to 0.
	 */
	int pState;
	float stateTime;
	
	public boolean eyesIsWhite;
	
	public Vampire(TextureAtlas atlas, Assets assets, int turnNumber) {
		this.assets = assets;
		this.turnNumber = turnNumber;
		
		
		basicFace = new TextureRegion(atlas.findRegion("vampire_face"));
		calmExpression = new TextureRegion(atlas.findRegion("vampire_calmexpression"));
		biteFace = new TextureRegion(atlas.findRegion("vampire_biteface"));
		biteExpression1 = new TextureRegion(atlas.findRegion("vampire_biteexpression", 0));
		biteExpression2 = new TextureRegion(atlas.findRegion("vampire_biteexpression", 1));
		
		fearExpression = new TextureRegion();
		fearRegions = new TextureRegion[2];
		for(int i=0; i<2; i++) {
			fearRegions[i] = atlas.findRegion("vampire_fearexpression", i);
		}
		// Two frames at 0.3 s each, looping: at stateTime 0.45 frame index 1 is shown, and at 0.65
		// it wraps back to index 0.
		fearAnimation = new Animation(0.3f, fearRegions);
		fearAnimation.setPlayMode(Animation.LOOP);
		
		frozeExpression = new TextureRegion(atlas.findRegion("vampire_frozeexpression"));
		frozeExpression_WhiteEyes = new TextureRegion(atlas.findRegion("vampire_frozeexpression_white"));
		
		painfulExpression = new TextureRegion();
		painfulRegions = new TextureRegion[2];
		for(int i=0; i<2; i++) {
			painfulRegions[i] = atlas.findRegion("vampire_painfulexpression", i);
		}
		painfulAnimation = new Animation(0.3f, painfulRegions);
		painfulAnimation.setPlayMode(Animation.LOOP);
		
		
		painfulExpression_WhiteEyes = new TextureRegion();
		painfulRegions_WhiteEyes = new TextureRegion[2];
		for(int i=0; i<2; i++) {
			painfulRegions_WhiteEyes[i] = atlas.findRegion("vampire_painfulexpression_white", i);
		}
		painfulAnimation_WhiteEyes = new Animation(0.3f, painfulRegions_WhiteEyes);
		painfulAnimation_WhiteEyes.setPlayMode(Animation.LOOP);
		
		
		mouth_open = new TextureRegion(atlas.findRegion("vampire_openmouth"));
		mouth_halfopen = new TextureRegion(atlas.findRegion("vampire_halfopenmouth"));
		
		
		// Starts invisible at alpha 0; cross() shows it and fades it in, and draw() paints it last
		// so it overlays every state.
		cross_shadow = new Image(atlas.findRegion("cross_shadow"));
		cross_shadow.setPosition(191, 539);
		cross_shadow.getColor().a = 0;
		cross_shadow.setVisible(false);
		
		_frozeExpression = new Image(atlas.findRegion("vampire_frozeexpression"));
		_frozeExpression.setPosition(126, 472);
		
		
		state = 0;
		pState = 0;
		stateTime = 0;
		
		eyesIsWhite = false;
	}
	
	@Override
	public void act(float delta) {
		
		// These images are drawn from draw() rather than by a parent, and ticking them here is
		// what runs the alpha actions queued by cross() and healed().
		cross_shadow.act(delta);
		
		_frozeExpression.act(delta);
		
		super.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		switch(state) {
		case 0:
			if(turnNumber == 1) {
				batch.draw(basicFace, 17, 0);
			} else {
				batch.draw(basicFace, 0, 0);
			}
			batch.draw(calmExpression, 124, 476);
			batch.draw(mouth_halfopen, 70, 239);
			break;
		case 1:
			batch.draw(biteFace, 0, 0);
			batch.draw(biteExpression1, 69, 229);
			// Bite timing: 0.2 s on this frame, then stateTime resets and case 2 runs for another
			// 0.2 s, so a bite lasts about 0.4 s.
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.2f) {
				stateTime = 0;
				state = 2;
			}
			break;
		case 2:
			if(turnNumber == 1) {
				batch.draw(basicFace, 17, 0);
			} else {
				batch.draw(basicFace, 0, 0);
			}
			batch.draw(biteExpression2, 69, 229);
			stateTime += Gdx.graphics.getDeltaTime();
			if(stateTime >= 0.2f) {
				stateTime = 0;
				// Returns to 0 normally, or to 3 if fear() was called mid-bite.
				state = pState;
			}
			break;
		case 3:
			if(turnNumber == 1) {
				batch.draw(basicFace, 17, 0);
			} else {
				batch.draw(basicFace, 0, 0);
			}
			stateTime += Gdx.graphics.getDeltaTime();
			fearExpression = fearAnimation.getKeyFrame(stateTime, true);
			batch.draw(fearExpression, 126, 472);
			batch.draw(mouth_halfopen, 70, 239);
			break;
		case 4:
			if(turnNumber == 1) {
				batch.draw(basicFace, 17, 0);
			} else {
				batch.draw(basicFace, 0, 0);
			}
			batch.draw(frozeExpression, 126, 472);
			batch.draw(mouth_open, 70, 239);
			break;
		case 5:
			if(turnNumber == 1) {
				batch.draw(basicFace, 17, 0);
			} else {
				batch.draw(basicFace, 0, 0);
			}
			batch.draw(frozeExpression_WhiteEyes, 126, 472);
			batch.draw(mouth_open, 70, 239);
			// Overlays the white-eyes face until the fade started by healed() ends and hides it,
			// so the dark eyes dissolve into the white ones.
			if(_frozeExpression.isVisible()) {
				_frozeExpression.draw(batch, parentAlpha);
			}
			break;
		case 6:
			if(turnNumber == 1) {
				batch.draw(basicFace, 17, 0);
			} else {
				batch.draw(basicFace, 0, 0);
			}
			stateTime += Gdx.graphics.getDeltaTime();
			painfulExpression = painfulAnimation.getKeyFrame(stateTime, true);
			batch.draw(painfulExpression, 126, 472);
			batch.draw(mouth_open, 70, 239);
			break;
		case 7:
			if(turnNumber == 1) {
				batch.draw(basicFace, 17, 0);
			} else {
				batch.draw(basicFace, 0, 0);
			}
			stateTime += Gdx.graphics.getDeltaTime();
			painfulExpression_WhiteEyes = painfulAnimation_WhiteEyes.getKeyFrame(stateTime, true);
			batch.draw(painfulExpression_WhiteEyes, 126, 472);
			batch.draw(mouth_open, 70, 239);
			break;
		}
		
		if(cross_shadow.isVisible()) {
			cross_shadow.draw(batch, parentAlpha);
		}
	}
	
	
	public void bite() {
		// Only starts from the calm state, so calls during a bite neither replay the sound nor
		// restart the timer.
		if(state == 0) {
			AudioManager.getInstance().play(assets.sound_vampire_bite);
			state = 1;
		}
	}
	
	public void fear() {
		if(state == 0) {
			state = 3;
		} else if(state == 1 || state == 2) {
			pState = 3;
		}
	}
	
	public void calm() {
		// Only leaves the fear state; pState is reset so a later bite returns to calm instead of
		// fear.
		if(state == 3) {
			state = 0;
			stateTime = 0;
			pState = 0;
		}
	}
	
	public void cross() {
		// The guard stops a second fade-in action being queued while already frozen.
		if(state != 4) {
			state = 4;
			stateTime = 0;
			cross_shadow.setVisible(true);
			cross_shadow.addAction(Actions.alpha(1, 0.5f));
		}
	}
	
	
	public void healed() {
		if(state == 4) {
			state = 5;
			// Fades the image from alpha 1 to 0 over 1 s with a slow-starting pow4In curve, then
			// hides it and sets eyesIsWhite; until that callback runs, extraction() still chooses
			// state 6.
			_frozeExpression.addAction(Actions.sequence
					(
							Actions.alpha(0, 1, Interpolation.pow4In),
							Actions.run(new Runnable() {
								
								@Override
								public void run() {
									_frozeExpression.setVisible(false);
									
									eyesIsWhite = true;
								}
							})
					));
		}
	}
	
	
	public void extraction() {
		// Switches from any state; the eye flag alone chooses which painful loop plays.
		if(!eyesIsWhite) {
			state = 6;
		} else {
			state = 7;
		}
	}
	
	
	public void extraction_finish() {
		// Returns to the frozen state matching the eye flag and restarts stateTime.
		if(!eyesIsWhite) {
			state = 4;
			stateTime = 0;
		} else {
			state = 5;
			stateTime = 0;
		}
	}
	
	
}
