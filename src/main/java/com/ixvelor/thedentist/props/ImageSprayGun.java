/*
 * Draggable spray-gun prop: isMoving turns on a looping sound and a particle effect drawn near its
 * top edge, and reset stops both and slides the widget back to the spot given to setResetPosition.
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

public class ImageSprayGun extends Widget {

	Image imageSprayGun;
	public boolean isTouched;
	Vector2 point;

	ParticleEffect effect;
	Assets assets;

	/**
	 * 0 means idle and 1 means spraying; isMoving sets 1 and reset sets 0.
	 */
	int state;

	public ImageSprayGun(TextureAtlas atlas, Assets a) {
		assets = a;
		imageSprayGun = new Image(atlas.findRegion("imagespraygun"));
		point = new Vector2();
		setSize(imageSprayGun.getWidth(), imageSprayGun.getHeight());
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("data/particle/image_spraygun.p"), Gdx.files.internal("data/particle"));
		state = 0;
		isTouched = false;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// The effect is drawn before the image so the gun covers the particles, and it advances by
		// the frame delta only while active.
		if(state == 1){
			effect.setPosition(getX(), getY() + getHeight() - 10);
			effect.draw(batch, Gdx.graphics.getDeltaTime());	
		}
		imageSprayGun.setPosition(getX(), getY());
		imageSprayGun.draw(batch, parentAlpha);
	}

	float resetX, resetY;

	public void setResetPosition(float x, float y) {
		resetX = x;
		resetY = y;
	}

	public void reset() {
		state = 0;
		AudioManager.getInstance().stopSound(assets.sound_spray);
		effect.reset();
		// Cancels any unfinished move so only this 0.2-second return runs.
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Vector2 getSprayGunPoint() {
		// The same Vector2 is returned on every call, so a caller must copy it before calling
		// again.
		point.set(getX() - 10, getY() + getHeight() - 10);
		return point;
	}

	public void isMoving() {
		// The loop starts only when leaving idle, so calls made every frame do not stack sounds.
		if (state != 1) {
			AudioManager.getInstance().loop(assets.sound_spray);
		}
		state = 1;
	}
}
