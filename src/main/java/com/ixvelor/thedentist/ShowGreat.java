package com.ixvelor.thedentist;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The "Great" praise shown when a task on the cue board is done. It pops up in the middle of the
 * screen and fades away, and never takes touches.
 */
public class ShowGreat extends Image {

	public ShowGreat(TextureAtlas atlas){
		super(atlas.findRegion("great"));
		
		setPosition(240 - getWidth()/2, 400 - getHeight()/2);
		setOrigin(getWidth()/2, getHeight()/2);
		
		this.getColor().a = 0;
		this.setVisible(false);
		this.setTouchable(Touchable.disabled);
	}
	
	public void showGreat(){
		// Several tasks can be done in the same frame, so a new call starts the praise over.
		clearActions();
		getColor().a = 0;
		setScale(0.5f);
		
		// 0.2 s in, 0.6 s hold, 0.3 s out.
		addAction(sequence(visible(true),
				parallel(alpha(1, 0.2f),
				scaleTo(1f, 1f, 0.2f)),
				delay(0.6f),
				alpha(0, 0.3f),
				visible(false)));
	}
}
