/*
 * Popup board with a centred looping guide animation, kept hidden at 80% scale and zero alpha
 * until shown. show fades and scales it in over 0.2 s, holds it for four seconds, then fades it
 * out, hides it and stops the animation. showForever only fades it in, leaving it up until stop is
 * called. Each call clears pending actions first, so a newer call replaces an earlier timeline.
 */
package com.ixvelor.thedentist;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GuideGroup extends Group {
	
	Image guideBoard;
	GuideAct act;
	
	
	public GuideGroup (TextureAtlas atlas){
		
		guideBoard = new Image(atlas.findRegion("guide_board"));
		guideBoard.setPosition(0, 0);
		addActor(guideBoard);
		
		setSize(guideBoard.getWidth(), guideBoard.getHeight());
		// A centre origin makes the scale animations grow and shrink around the middle.
		setOrigin(getWidth()/2, getHeight()/2);
		setScale(0.8f);
	
		this.getColor().a = 0;
		this.setVisible(false);
		// The board and its children take no touch input.
		this.setTouchable(Touchable.disabled);
		
		act = new GuideAct();
		act.setPosition(getWidth()/2 - act.getWidth()/2, getHeight()/2 - act.getHeight()/2);
		addActor(act);
		
	}
	
	public void show(Animation ani){
		// Without this, a pending hide could cut the new showing short: a show at 0 s and another
		// at 3 s would otherwise hide the board at 4.4 s.
		clearActions();
		
		addAction(sequence(visible(true),
				 parallel(alpha(1, 0.2f),
				 scaleTo(1f, 1f, 0.2f)),
				 delay(4.0f),
				 parallel(alpha(0, 0.2f),
				 scaleTo(0.8f, 0.8f, 0.2f)),
				 visible(false),
				 Actions.run(new Runnable() {					
					@Override
					public void run() {
						act.stopShowGuide();
					}
				})));
		
		act.showGuide(ani);
	}
	
	public void showForever(Animation ani){
		clearActions();
		
		addAction(sequence(visible(true),
				 parallel(alpha(1, 0.2f),
				 scaleTo(1f, 1f, 0.2f))
				 ));
		
		act.showGuide(ani);
	}
	
	public void stop(){
		clearActions();
		
		addAction(sequence(parallel(alpha(0, 0.2f),
				scaleTo(0.8f, 0.8f, 0.2f)),
				visible(false),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						act.stopShowGuide();
					}
				})));
		
	}

}
