/*
 * Draws a stun gun with state 0 off, 1 showing lightning, and 2 showing lightning plus smoke.
 * setState changes the state and starts a looping sound only on the first move to 1. act advances
 * one shared timer that picks the current frame for both animations. draw stacks smoke above
 * lightning above the gun. reset stops the sound, returns to state 0 and glides home over 0.2 s.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class StunGun extends Widget {

	Assets assets;
	
	float resetX;
	float resetY;
	
	TextureRegion stunGun;
	TextureRegion[] lightningRegions;
	TextureRegion lightningCurrentFrame;
	Animation lightningAnimation;
	TextureRegion[] smokeRegions;
	TextureRegion smokeCurrentFrame;
	Animation smokeAnimation;
	float stateTime;
	int state;				//状态：0：未开启  1：已开启 2:冒烟中
	Vector2 point;			//枪口的位置
	boolean isPlaySound;	//是否播放声音
	
	public StunGun(TextureAtlas textureAtlas, Assets assets) {
		this.assets = assets;
		
		stunGun = textureAtlas.findRegion("stun_gun");
		
		// Two lightning frames at 0.15 s each repeat every 0.3 s; the five smoke frames below
		// repeat every 0.75 s.
		lightningRegions = new TextureRegion[2];
		for (int i=0; i<lightningRegions.length; i++)
			lightningRegions[i] = textureAtlas.findRegion("lightning", i);
		lightningCurrentFrame = lightningRegions[0];
		lightningAnimation = new Animation(0.15f, lightningRegions);
		lightningAnimation.setPlayMode(Animation.LOOP);
		
		smokeRegions = new TextureRegion[5];
		for (int i=0; i<smokeRegions.length; i++) 
			smokeRegions[i] = textureAtlas.findRegion("smoke", i);
		smokeCurrentFrame = smokeRegions[0];
		smokeAnimation = new Animation(0.15f, smokeRegions);
		smokeAnimation.setPlayMode(Animation.LOOP);
		
		stateTime = 0;
		state = 0;
		point = new Vector2();
		isPlaySound = false;
		
		setSize(stunGun.getRegionWidth(), stunGun.getRegionHeight());
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// The timer grows only while the gun is on, and reset does not zero it, so the animation
		// resumes from its last point.
		if (state != 0) {
			stateTime += Gdx.graphics.getDeltaTime();
			lightningCurrentFrame = lightningAnimation.getKeyFrame(stateTime, true);
		}
		// Smoke frames update only in state 2, but they read the same timer, so smoke starts at
		// whatever frame that elapsed time selects.
		if (state == 2)
			smokeCurrentFrame = smokeAnimation.getKeyFrame(stateTime, true);
	}
	
	public void draw(SpriteBatch spriteBatch, float parentAlpha) 
	{
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (state != 0) {
			// The lightning is centred on the gun and starts 5 px below its top, overlapping the
			// muzzle.
			spriteBatch.draw(lightningCurrentFrame, this.getX() + this.getWidth()	/ 2 - lightningCurrentFrame.getRegionWidth() / 2,
					this.getY() + getHeight() - 5);
		}
		if (state == 2) 
		{
			// The smoke sits on top of the current lightning frame, overlapping it by 8 px.
			spriteBatch.draw(smokeCurrentFrame, this.getX() + this.getWidth() / 2 - smokeCurrentFrame.getRegionWidth() / 2,
							this.getY() + getHeight() + lightningCurrentFrame.getRegionHeight() - 8);
		}
		// The gun is drawn last, so it covers the parts of the effects that overlap it.
		spriteBatch.draw(stunGun, getX(), getY());
	}
	
	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}
	
	public void reset() {
		AudioManager.getInstance().stopSound(assets.sound_stungun);
		state = 0;
		isPlaySound = false;
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Vector2 getLightningPoint()
	{
		// The point lies on the centre line, 10 px below the top of the current lightning frame,
		// so it follows that frame's height.
		point.set(this.getX() + getWidth() / 2, this.getY() + getHeight() + lightningCurrentFrame.getRegionHeight() - 10);
		return point;
	}
	
	public void setState(int state) {
		// Setting the current state again does nothing. isPlaySound keeps the loop from restarting
		// until reset, and moving from 1 to 2 leaves the sound playing.
		if (this.state != state) {
			if (state == 1 && !isPlaySound) {
				AudioManager.getInstance().loop(assets.sound_stungun);
				isPlaySound = true;
			}
			this.state = state;
		}
	}
	
	public int getState() {
		return state;
	}
}
