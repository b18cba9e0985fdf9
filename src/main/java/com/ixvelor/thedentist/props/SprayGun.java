/*
 * Draws a spray gun image with a particle spray at its nozzle while state is 1. isMoving enters
 * that state and starts a looping spray sound. reset stops the sound, resets the effect, returns
 * to state 0 and glides home over 0.2 s.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class SprayGun extends Widget {

	Image sprayGun;
	float resetX;
	float resetY;
	Vector2 point;	//喷头的位置
	public boolean isTouched;	//是否被触碰
	ParticleEffect effect;	//粒子效果
	int state;	//0 未工作 1 工作中
	Assets assets;
	
	public SprayGun(TextureAtlas textureAtlas, Assets assets) {
		this.assets = assets;
		sprayGun = new Image(textureAtlas.findRegion("spraygun"));
		point = new Vector2();
		setSize(sprayGun.getWidth(), sprayGun.getHeight());
		
		//初始化粒子特效
		effect = new ParticleEffect();
        // The particle definition is loaded once here, and its textures are looked up in the
        // data/particle folder.
        effect.load(Gdx.files.internal("data/particle/spraygun3.p"), Gdx.files.internal("data/particle"));
        
        state = 0;
        isTouched = false;
	}
	
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		if (state == 1) 
		{
			// The effect is placed near the top-right corner and drawn before the gun image, so
			// the gun covers its start. It only advances while it is being drawn.
			effect.setPosition(this.getX() + getWidth() - 2, this.getY() + getHeight() - 3);
			effect.draw(spriteBatch, Gdx.graphics.getDeltaTime());
		}
		sprayGun.setPosition(getX(), getY());
		sprayGun.draw(spriteBatch, parentAlpha);
	}
	
	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}
	
	public void reset() {
		state = 0;
		AudioManager.getInstance().stopSound(assets.sound_spray);
		effect.reset();
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
	
	/**
	 * 获取喷头的位置
	 * @return	坐标点
	 */
	public Vector2 getSprayGunPoint() {
		// The reported point is 10 px beyond the top-right corner: at (0, 0) with size 50x80 it is
		// (60, 90).
		point.set(this.getX() + getWidth() + 10, this.getY() + getHeight() + 10);
		return point;
	}
	
	/**
	 * 触摸时调用，改变状态
	 */
	public void isMoving() 
	{
		// The sound loop starts only on the change from state 0, so repeated calls while working
		// do not stack loops.
		if (state != 1)
			AudioManager.getInstance().loop(assets.sound_spray);
		state = 1;
	}
}
