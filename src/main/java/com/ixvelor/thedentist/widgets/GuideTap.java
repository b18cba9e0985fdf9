/*
 * Shows a tap hint sprite that rests on one frame and, each time tap() is called, plays a short
 * three-frame sequence once before resting again. tap() raises state and restarts the clock, act()
 * then advances frames and resizes the widget until the sequence ends, and draw() renders whatever
 * frame act() last picked, tinted by the actor colour and parent alpha.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class GuideTap extends Widget {

	public int  state;
	Animation animation;
	TextureRegion currentFrame;
	TextureRegion []regions;
	float stateTime;
	public GuideTap(TextureAtlas atlas){
		regions = new TextureRegion[3];
		for(int i=0 ;i<2 ;i++){
			regions[i] = new TextureRegion(atlas.findRegion("guide_tap",i));
		}
		// Frame 0 is reused as the last frame, so the sequence ends on the resting image and the
		// widget looks unchanged once state drops back to 0.
		regions[2] = new TextureRegion(atlas.findRegion("guide_tap",0));
		currentFrame =regions[0];
		// At 0.3 s per frame over three frames, a tap lasts 0.9 s: stateTime 0.45 shows frame 1,
		// and 0.95 counts as finished.
		animation = new Animation(0.3f,regions);
		animation.setPlayMode(Animation.NORMAL);
		state = 0;
	}
	
	@Override
	public void act(float delta) {
		// plays the tap animation once after tap() is called
		if(state!= 0){
			stateTime += Gdx.graphics.getDeltaTime();
			currentFrame = animation.getKeyFrame(stateTime, false);
			setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
			if(animation.isAnimationFinished(stateTime)){
				state = 0;
			}
		}
		super.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g,color.b,color.a*parentAlpha);
		batch.draw(currentFrame, getX(), getY());
	}

	public void tap(){
		state = 1;
		stateTime = 0;
	}
	
	
}
