/*
 * Draws an ice bag image at the actor position, tweens it back to a stored point on reset, and
 * exposes its lower part as the hit box.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class IceBag extends Widget
{
	float resetX, resetY;
	TextureRegion ice_bag;
	Rectangle rectangle;
	public boolean isTouched;

	public IceBag(TextureAtlas atlas)
	{
		// Wraps the atlas region in a new TextureRegion so the widget holds its own region object.
		ice_bag = new TextureRegion(atlas.findRegion("ice_bag"));
		rectangle = new Rectangle();
		setSize(ice_bag.getRegionWidth(), ice_bag.getRegionHeight());
		isTouched = false; 
	}

	public void draw(SpriteBatch batch, float parentAlpha)
	{
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		batch.draw(ice_bag, getX(), getY());
	}	

	public void setResetPosition(float resetX, float resetY)
	{ 
	  this.resetX = resetX;
	  this.resetY = resetY;
	}
		
	public void reset()
	{
	  // Clearing first drops any running move so the 0.2 s return tween is the only action.
	  clearActions();
	  addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
		
	public Rectangle getRectangle()
	{
	  // Leaves out the top 50 px of the image; a bag 120 px tall gives a box 70 px tall from its
	  // bottom edge.
	  rectangle.set(getX(), getY(), getWidth(), getHeight() - 50);
	  return rectangle;
	}
}
