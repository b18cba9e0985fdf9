/*
 * Draws a scalpel image at the widget's position. The caller sets a home position that reset
 * glides back to over 0.2 s after clearing other actions. getScalpelPoint reports the blade tip
 * for contact checks.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Scalpel extends Widget {

	Image scalpel;
	float resetX;
	float resetY;
	Vector2 point;

	public Scalpel(TextureAtlas textureAtlas) {
		scalpel = new Image(textureAtlas.findRegion("scalpel"));
		point = new Vector2();
		setSize(scalpel.getWidth(), scalpel.getHeight());
	}

	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		scalpel.setPosition(getX(), getY());
		scalpel.draw(spriteBatch, parentAlpha);
	}

	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}

	public void reset() {
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
	
	/**
	 * 获取刀尖的位置
	 * @return	坐标点
	 */
	public Vector2 getScalpelPoint() {
		// The tip is 3 px inside the right edge on the top edge: at (100, 50) with size 40x120 it
		// is (137, 170). The same Vector2 is reused on every call.
		point.set(this.getX() + this.getWidth() - 3, this.getY() + this.getHeight());
		return point;
	}
}
