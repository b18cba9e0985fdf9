/*
 * Draws a tissue box fixed at its home position and a tissue image that follows the widget's
 * position, but only while that tissue is visible. reset hides the tissue and snaps the widget
 * home at once. getRectangle gives the tissue's hit area.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class TissueBox extends Widget {

	float resetX;
	float resetY;
	public Image box;
	public Image tissue;		//纸巾的图片
	Rectangle tissueRectangle;		//纸巾的矩形碰撞检测区域
	
	public TissueBox(TextureAtlas textureAtlas) {
		box = new Image(textureAtlas.findRegion("tissuebox"));
		tissue = new Image(textureAtlas.findRegion("tissue"));
		tissue.setVisible(false);
		tissueRectangle = new Rectangle();
		setSize(box.getWidth(), box.getHeight());
	}
	
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		Color color = getColor();
		spriteBatch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		// The box is always drawn at the home position, so moving the widget moves only the
		// tissue.
		box.setPosition(resetX, resetY);
		box.draw(spriteBatch, parentAlpha);
		tissue.setPosition(this.getX(), this.getY());
		if (tissue.isVisible())
			tissue.draw(spriteBatch, parentAlpha);
	}
	
	public void setResetPosition(float x, float y) {
		this.resetX = x;
		this.resetY = y;
	}
	
	public void reset() {
		tissue.setVisible(false);
		clearActions();
		setPosition(resetX, resetY);
	}
	
	public Rectangle getRectangle() {
		// The 36x40 area starts 38 px from the tissue's left edge, with its bottom 40 px below the
		// tissue's height, so its top lines up with the tissue's top. The Rectangle is reused on
		// each call.
		tissueRectangle.set(getX() + 38, getY() + tissue.getHeight() - 40, 36, 40);
		return tissueRectangle;
	}
	
}
