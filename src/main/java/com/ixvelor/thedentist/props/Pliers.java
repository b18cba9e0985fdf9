/*
 * Draws a pair of pliers as separate left and right jaw images that both follow the widget's
 * position, and in Pull state also draws a held tooth and an optional bloodstain. prepareForPull
 * stores the tooth image, stops any jaw animation and gives the jaws a fixed tilt. clip instead
 * starts looping open-and-close jaw rotations, which act advances. reset and resetPosition stop
 * those loops, clear rotations and the bloodstain, and return to Static, either gliding over 0.2 s
 * or jumping at once.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Pliers extends Widget {

	// 当前状态
	private PliersState state;

	/**
	 * Static draws only the two jaws; Pull also draws the held tooth between them and keeps each
	 * jaw tilted.
	 */
	public enum PliersState {
		Static, Pull
	}

	public Image leftPlier;
	public Image rightPlier;
	private Rectangle rectangle;

	private Image bloodstain;

	private float resetX;
	private float resetY;

	private Image badTooth;

	Assets assets;

	public Pliers(TextureAtlas textureAtlas, Assets assets) {
		this.assets = assets;
		leftPlier = new Image(textureAtlas.findRegion("leftplier"));
		rightPlier = new Image(textureAtlas.findRegion("rightplier"));
		rectangle = new Rectangle();
		state = PliersState.Static;

		setSize(leftPlier.getWidth(), leftPlier.getHeight());

		// Each jaw pivots about a point 52 px right and 123 px up from where its image is drawn,
		// so clip and the tilt turn it about that point rather than its lower-left corner.
		leftPlier.setOrigin(leftPlier.getImageX() + 52,
				leftPlier.getImageY() + 123);
		rightPlier.setOrigin(rightPlier.getImageX() + 52,
				rightPlier.getImageY() + 123);
		// The widget's own rotation pivots on the top-middle point of the pliers.
		setOrigin(getWidth() / 2, getHeight());
	}

	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// The right jaw is drawn first, so the left jaw sits on top of it.
		if (state == PliersState.Static) {
			rightPlier.setPosition(getX(), getY());
			rightPlier.draw(spriteBatch, parentAlpha);
			leftPlier.setPosition(getX(), getY());
			leftPlier.draw(spriteBatch, parentAlpha);
		} else if (state == PliersState.Pull) {
			// When the whole widget is rotated, each jaw keeps its 4 degree tilt added to that
			// rotation. Drawing left jaw, then tooth, then right jaw puts the tooth between the
			// jaws.
			if (getRotation() != 0) {
				leftPlier.setPosition(getX(), getY());
				leftPlier.setRotation(4 + getRotation());
				leftPlier.draw(spriteBatch, getColor().a);

				// The tooth is centred across the pliers and raised a third of its height minus 10
				// px: a 60 px tall tooth sits at getY() + 20 - 10 = getY() + 10.
				badTooth.setPosition(
						getX() + getWidth() / 2 - badTooth.getWidth() / 2,getY() + badTooth.getHeight() * 1 / 3 - 10);
				badTooth.draw(spriteBatch, getColor().a);// 此刻的toothImage是位于两个钳子中间的

				rightPlier.setPosition(getX(), getY());
				rightPlier.setRotation(-4 + getRotation());
				rightPlier.draw(spriteBatch, getColor().a);
			} else {
				rightPlier.setPosition(getX(), getY());
				rightPlier.draw(spriteBatch, getColor().a);

				badTooth.setPosition(
						getX() + getWidth() / 2 - badTooth.getWidth() / 2,
						getY() + getHeight() - badTooth.getHeight() * 2 / 3);
				badTooth.draw(spriteBatch, getColor().a);// 此刻的toothImage是位于两个钳子中间的

				// 拔牙后流血块显示
				if (bloodstain != null) {
					// The bloodstain shares the tooth's lower-left corner and is drawn over it.
					bloodstain.setPosition(badTooth.getX(), badTooth.getY());
					bloodstain.draw(spriteBatch, getColor().a);
				}

				leftPlier.setPosition(getX(), getY());
				leftPlier.draw(spriteBatch, getColor().a);
			}
		}
	}

	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}

	/**
	 * Forwards delta to the jaw images, so the actions clip queues on them advance along with the
	 * widget's own actions.
	 */
	public void act(float delta) {
		leftPlier.act(delta);
		rightPlier.act(delta);
		super.act(delta);
	}

	/**
	 * Clearing the jaw actions stops clip's forever loops; the widget's previous actions are
	 * cleared before the 0.2 s glide home is queued.
	 */
	public void reset() {
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
		setRotation(0);
		bloodstain = null;
		leftPlier.setRotation(0);
		rightPlier.setRotation(0);
		leftPlier.clearActions();
		rightPlier.clearActions();
		state = PliersState.Static;
	}
	
	/**
	 * Same clean-up as reset, but the pliers jump home instead of gliding.
	 */
	public void resetPosition() {
		clearActions();
		setPosition(resetX, resetY);
		setRotation(0);
		bloodstain = null;
		leftPlier.setRotation(0);
		rightPlier.setRotation(0);
		leftPlier.clearActions();
		rightPlier.clearActions();
		state = PliersState.Static;
	}

	public void clip() {
		// One left-jaw cycle rotates +15 degrees over 0.3 s, plays the pliers sound, snaps back
		// -15 in 0.05 s and waits 0.6 s: 0.95 s in all, with no net rotation. The right jaw
		// mirrors it without sound. Both loops run until jaw actions are cleared.
		leftPlier.addAction(Actions.forever(Actions.sequence(
				Actions.rotateBy(15, 0.3f),
				Actions.run(new Runnable() {
					public void run() {
						AudioManager.getInstance().play(assets.sound_pliers_moving);
					}
				}), 
				Actions.rotateBy(-15, 0.05f),
				Actions.delay(0.6f))));
		rightPlier.addAction(Actions.forever(Actions.sequence(
				Actions.rotateBy(-15, 0.3f), Actions.rotateBy(15, 0.05f),
				Actions.delay(0.6f))));
	}

	/**
	 * 获取矩形，判断碰撞
	 */
	public Rectangle getRectangle() {
		// The 10x10 box sits 47 px from the left edge, at the bottom edge while rotated and at the
		// top edge otherwise. The same Rectangle is returned and overwritten on each call.
		if (getRotation() != 0) {
			rectangle.set(getX() + 47, getY(), 10, 10);
		} else {
			rectangle.set(getX() + 47, getY() + getHeight() - 10, 10, 10);
		}
		return rectangle;
	}

	/**
	 * Stops any clip loop and sets a fixed tilt for Pull drawing. A bloodstain stored by the
	 * two-argument form stays until reset or resetPosition.
	 */
	public void prepareForPull(Image toothImage) {
		this.badTooth = toothImage;
		state = PliersState.Pull;
		leftPlier.clearActions();
		rightPlier.clearActions();
		leftPlier.setRotation(4);
		rightPlier.setRotation(-4);
	}

	public void prepareForPull(Image toothImage, Image bloodstain) {
		this.badTooth = toothImage;
		this.bloodstain = bloodstain;
		state = PliersState.Pull;
		leftPlier.clearActions();
		rightPlier.clearActions();
		leftPlier.setRotation(4);
		rightPlier.setRotation(-4);
	}
}
