/*
 * Draws a hook image at the actor position, tweens it back to a stored point on reset, and exposes
 * a thin strip along its top as the hit box.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class Hook extends Widget
{
	float resetX, resetY;
	TextureRegion hook;
	Rectangle rectangle;
	public boolean isTouched;
		
	public Hook(TextureAtlas atlas)
	{
		// Wraps the atlas region in a new TextureRegion so the widget holds its own region object.
		hook = new TextureRegion(atlas.findRegion("hook"));
		rectangle = new Rectangle();
		setSize(hook.getRegionWidth(), hook.getRegionHeight());
		isTouched = false; 
	}

	public void draw(SpriteBatch batch, float parentAlpha)
	{
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		batch.draw(hook, getX(), getY());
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
	  // A 5 px tall strip along the top edge, inset 15 px on the left and ending 5 px short of the
	  // right edge; for example, a width of 100 gives x + 15 to x + 95.
	  rectangle.set(getX() + 15, getY() + getHeight() - 5, getWidth() - 20, 5); 
	  return rectangle;
	}
}
