/*
 * Draws a syringe barrel over a piston image. State 0 keeps the piston level with the barrel.
 * inhale slides the piston 50 px down over 1 s (state 1), then fixes it 50 px down (state 2).
 * reset and resetPosition stop the piston and return to state 0, gliding or jumping home.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Syringe extends Widget {

	public Image syringe;
	public Image piston;
	public boolean isTouched;	//是否触碰到病人
	private Vector2 syringePoint;
	
	private float resetX;
	private float resetY;
	private int state = 0;	//0 未抽取 1 抽取中 2 已抽取

	public Syringe(TextureAtlas textureAtlas) {
		syringe = new Image(textureAtlas.findRegion("syringe"));
		piston = new Image(textureAtlas.findRegion("piston"));
		setSize(syringe.getWidth(), syringe.getHeight());
		setOrigin(syringe.getWidth() / 2, syringe.getHeight() / 2);
		syringePoint = new Vector2();
		isTouched = false;
	}

	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// In state 1 the piston's y is left to the moveBy action, while its x still follows the
		// widget.
		if (state == 0) 
		{
			piston.setY(getY());
		} 
		if (state == 2)
		{
			piston.setY(getY() - 50);
		}
		piston.setX(getX());
		// The piston is drawn before the barrel, so the barrel covers it.
		piston.draw(spriteBatch, parentAlpha);
		syringe.setPosition(getX(), getY());
		syringe.draw(spriteBatch, parentAlpha);
	}

	public void act(float delta) {
		piston.act(delta);
		super.act(delta);
	}

	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}

	public void reset() {
		state = 0;
		clearActions();
		// Clearing the piston actions stops a running inhale, so its callback cannot set state 2
		// after the reset.
		piston.clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
	
	public void resetPosition() {
		state = 0;
		clearActions();
		piston.clearActions();
		setPosition(resetX, resetY);
	}

	public void inhale() {
		state = 1;
		piston.addAction(Actions.sequence(Actions
				.moveBy(0, -50, 1), Actions.run(new Runnable() {
			@Override
			public void run() {
				state = 2;
			}
		})));
	}
	
	/**
	 * 注射器接触到病人时的位置点
	 */
	public Vector2 getSyringePoint() {
		// The contact point is 32 px from the left edge on the top edge: at (10, 20) with height
		// 100 it is (42, 120). The same Vector2 is reused.
		syringePoint.set(this.getX() + 32, this.getY() + getHeight());
		return syringePoint;
	}


}
