/*
 * Animates a looping odour cloud from seven atlas frames played forward and back, with the
 * constructor picking one of three starting offsets. act() advances the clock, picks the frame,
 * resizes the widget and recentres its origin on that frame. draw() then renders it with the
 * widget's scale and rotation about that centre, and getRectangle() reports the current bounds.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Odor extends Widget {

	TextureRegion currentFrame;
	float stateTime;
	Animation animation;
	TextureRegion []regions;
	Rectangle rectangle;
	
	public Odor(TextureAtlas atlas,int regionNumber){
		currentFrame = atlas.findRegion("oder",0);
		regions = new TextureRegion[7];
		// Numbers 1, 2 and 3 give the same frames rotated by 0, 2 or 4 places, so instances built
		// with different numbers show different frames at the same moment.
		switch (regionNumber) {
		case 1:
			for(int i= 0;i<regions.length;i++){
				regions[i] = atlas.findRegion("odor",i);
			}
			animation = new Animation(0.15f, regions);
			animation.setPlayMode(Animation.LOOP_PINGPONG);
			break;
		case 2:
			// same frames, rotated to start at frame 2
			for(int i= 0;i<regions.length;i++){
				// Wraps the index past the end: case 2 yields frames 2,3,4,5,6,0,1.
				if(i+2 < 7){
					regions[i] = atlas.findRegion("odor",i+2);					
				}else{
					regions[i] = atlas.findRegion("odor",i+2-7);
				}
			}
			animation = new Animation(0.15f, regions);
			animation.setPlayMode(Animation.LOOP_PINGPONG);
			break;
		case 3:
			// same frames, rotated to start at frame 4
			for(int i= 0;i<regions.length;i++){
				// Case 3 yields frames 4,5,6,0,1,2,3.
				if((i+4 )< 7){
					regions[i] = atlas.findRegion("odor",i+4);					
				}else{
					regions[i] = atlas.findRegion("odor",i+4-7);
				}
			}
			animation = new Animation(0.15f, regions);
			animation.setPlayMode(Animation.LOOP_PINGPONG);
			break;

		default:
			break;
		}
		stateTime =0;
		rectangle = new Rectangle();
	}
	@Override
	public void act(float delta) {
		super.act(delta);
		stateTime +=Gdx.graphics.getDeltaTime();
		currentFrame = animation.getKeyFrame(stateTime,true);
		// Size and origin follow the current frame each tick; the integer halving puts the origin
		// of a 45-pixel-wide frame at 22.
		this.setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
		setOrigin(currentFrame.getRegionWidth()/2, currentFrame.getRegionHeight()/2);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r,color.g,color.b,color.a*parentAlpha);
		batch.draw(currentFrame, getX(), getY(), getOriginX(),getOriginY(),
				currentFrame.getRegionWidth(), currentFrame.getRegionHeight(),
				getScaleX(), getScaleY(), getRotation());
	}
	/**
	 * The same Rectangle is refilled and returned on every call, so a caller that keeps it sees it
	 * change on the next call.
	 */
	public Rectangle getRectangle(){
		rectangle.set(getX(), getY(), getWidth(), getHeight());
		return rectangle;
	}
}
