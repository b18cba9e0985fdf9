/*
 * Image that keeps a Rectangle of its bounds for overlap tests; setPosition refreshes it, but size
 * changes need refreshRectangle.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class CollisionImage extends Image{
	Rectangle rectangle=new Rectangle();
	public CollisionImage(TextureRegion region){
		super(region);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		rectangle.set(getX(), getY(), getWidth(), getHeight());
	}

	public void refreshRectangle(){
		rectangle.set(getX(), getY(), getWidth(), getHeight());
	}
	/**
	 * Returns the live field, not a copy.
	 */
	public Rectangle getRectangle(){
		return rectangle;
	}
}
