/*
 * Draws a lamp with one of two atlas frames, index 0 while isWork is false and index 1 while it is
 * true. setWork switches between them. reset switches the lamp off and glides it home over 0.2 s.
 * getPoint reports the spot near the top of the lit frame.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Sterilamp extends Widget {

	float resetX;
	float resetY;
	boolean isWork;
	Image staticImage;
	Image workImage;
	Image currentImage = new Image();
	Vector2 point;	
	
	public Sterilamp(TextureAtlas textureAtlas) {
		staticImage = new Image(textureAtlas.findRegion("sterilamp", 0));
		workImage = new Image(textureAtlas.findRegion("sterilamp", 1));
		isWork = false;
		point = new Vector2();
		setSize(staticImage.getWidth(), staticImage.getHeight());
	}
	
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (!isWork) 
		{
			staticImage.setPosition(getX(), getY());
			staticImage.draw(spriteBatch, parentAlpha);
		}
		else
		{
			workImage.setPosition(getX(), getY());
			workImage.draw(spriteBatch, parentAlpha);
		}
		
	}
	
	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}
	
	public void reset() {
		isWork = false;
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
	
	public void setWork(boolean isWork) {
		this.isWork = isWork;
	}
	
	public boolean isWork() {
		return isWork;
	}
	
	public Vector2 getPoint() {
		// The lit frame's height is used whether or not the lamp is on, giving the horizontal
		// centre 15 px below that height: at (200, 100) with width 60 and lit height 80 the point
		// is (230, 165).
		point.set(this.getX() + getWidth() / 2, this.getY() + workImage.getHeight() - 15);
		return point;
	}
}
