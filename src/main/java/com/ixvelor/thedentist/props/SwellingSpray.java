/*
 * Draws a swelling-spray can with a particle burst while state is 1. Each time a burst completes
 * it plays the spray sound and restarts. isWorking turns this on, and only reset turns it off,
 * resetting the effect and gliding the can home over 0.2 s. getRectangle gives a hit area to the
 * left of the can.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class SwellingSpray extends Widget {

	Image swellingSpray;
	float resetX;
	float resetY;
	Rectangle rectangle;	//碰撞矩形
	ParticleEffect effect;	//粒子效果
	int state;	//0 未工作 1 工作中
	public boolean isTouched;	//是否被触碰
	Assets assets;

	public SwellingSpray(TextureAtlas textureAtlas, Assets assets) {
		this.assets = assets;
		swellingSpray = new Image(textureAtlas.findRegion("swelling_spray"));
		rectangle = new Rectangle();
		setSize(swellingSpray.getWidth(), swellingSpray.getHeight());

		// 初始化粒子特效
		effect = new ParticleEffect();
		effect.load(
				Gdx.files.internal("data/particle/swelling_spray.p"),
				Gdx.files.internal("data/particle"));

		state = 0;
		isTouched = false;
	}

	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		if (state == 1) {
			// The burst starts 4 px left of the widget, 25 px below its top, and is drawn under
			// the can image.
			effect.setPosition(this.getX() - 4, this.getY() + getHeight() - 25);
			effect.draw(spriteBatch, Gdx.graphics.getDeltaTime());
			// Restarting on completion makes the bursts repeat, with one sound each.
			if (effect.isComplete()) {
				addAction(Actions.delay(0.7f));
				AudioManager.getInstance().play(assets.sound_spray);
				effect.start();
			}
		}
		
		
		swellingSpray.setPosition(getX(), getY());
		swellingSpray.draw(spriteBatch, parentAlpha);
		
	
	}

	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}

	public void reset() {
		state = 0;
		effect.reset();
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Rectangle getRectangle() {
		// The 40x22 area lies 60 to 20 px left of the can, from 37 to 15 px below its top: at
		// (300, 100) with height 120 it spans x 240 to 280 and y 183 to 205. The same Rectangle is
		// reused on each call.
		rectangle.set(getX() - 60, getY() + getHeight() - 37, 40, 22);
		return rectangle;
	}

	public void isWorking() 
	{
		state = 1;
	}
}
