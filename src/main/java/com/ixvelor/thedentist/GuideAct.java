/*
 * A fixed-size actor that loops a given animation once showGuide is called, until stopShowGuide
 * hides it.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class GuideAct extends Actor {
	
	float stateTime = 0;
	TextureRegion guide;
	boolean isCanShow = false;
	Animation animation;
	

	public GuideAct(){
		
		setSize(140,170);
	}
	
	public void act(float delta) {
		
		super.act(delta);
		
		if(isCanShow){
			
			
			
			// Uses the frame delta, not the delta argument; the true flag loops frames past the
			// animation's end.
			stateTime+= Gdx.graphics.getDeltaTime();
			guide = animation.getKeyFrame(stateTime, true);
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		// Multiplying by parentAlpha lets the parent group's fade apply to the frames.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		if(isCanShow)
			batch.draw(guide, getX(), getY());
	}
	
	public void showGuide(Animation ani){
		// Restarting at zero makes each new animation begin on its first frame.
		stateTime = 0;
		animation = ani;
		if(!isCanShow)
			isCanShow = true;
	}
	
	public void stopShowGuide(){
		if(isCanShow)
			isCanShow = false;
	}
}
