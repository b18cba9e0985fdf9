/*
 * Magic-wand prop: isMoving starts a looping sound and a particle effect at its top centre, and
 * reset stops both, restarts the effect and slides the widget back to the spot set by
 * setResetPosition.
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

public class MagicWand extends Widget {

	Image magic_wand;
	public boolean isTouched;
	Vector2 point;

	ParticleEffect effect;
	Assets assets;

	int state;

	public MagicWand(TextureAtlas atlas, Assets a) {
		assets = a;
		magic_wand = new Image(atlas.findRegion("magic_wand"));
		point = new Vector2();
		setSize(magic_wand.getWidth(), magic_wand.getHeight());
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("data/particle/magic_wand.p"), Gdx.files.internal("data/particle"));
		state = 0;
		isTouched = false;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		magic_wand.setPosition(getX(), getY());
		magic_wand.draw(batch, parentAlpha);
		// The effect is drawn after the wand so the particles sit on top, and it advances by the
		// frame delta only while active.
		if (state == 1) {
			effect.setPosition(getX() + getWidth() / 2, getY() + getHeight() + 2);
			effect.draw(batch, Gdx.graphics.getDeltaTime());
		}
	}

	float resetX, resetY;

	public void setResetPosition(float x, float y) {
		resetX = x;
		resetY = y;
	}

	public void reset() {
		state = 0;
		AudioManager.getInstance().stopSound(assets.sound_magicwand);
		effect.reset();
		clearActions();
		// clearActions runs first so an earlier move cannot fight this 0.2-second return.
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public Vector2 getMagicWandPoint() {
		// This is the same spot the effect is emitted from; the Vector2 is shared across calls.
		point.set(getX() + getWidth() / 2, getY() + getHeight() + 2);
		return point;
	}

	public void isMoving() {
		// The loop only starts on the change from idle to active, so calls made every frame play a
		// single sound.
		if (state != 1) {
			AudioManager.getInstance().loop(assets.sound_magicwand);
		}
		state = 1;
	}
}
