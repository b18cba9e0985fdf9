/*
 * Draws a grinding tool whose wheel spins while it is running, and gives the wheel's box for hit
 * tests. move starts the looping sound and the spin once. draw turns the top wheel 30 degrees per
 * drawn frame while running and layers body, fixed wheel and spinning wheel. reset stops the
 * sound, stops the spin and tweens the tool home.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class GrindingWheel extends Widget
{
	Assets assets;

	float resetX, resetY;
	TextureRegion grindingWheel_body;
	TextureRegion grindingWheel_0, grindingWheel_1;

	Rectangle rectangle;
	public boolean isTouched;
	/**
	 * Spin angle in whole degrees, kept in [0, 360); reset does not clear it, so the wheel rests
	 * at its last angle.
	 */
	int rotation;
	int state;

	public GrindingWheel(TextureAtlas atlas, Assets assets)
	{
		this.assets = assets;

		grindingWheel_body = atlas.findRegion("grindingwheel_body");
		grindingWheel_0 = atlas.findRegion("grindingwheel", 0);
		grindingWheel_1 = atlas.findRegion("grindingwheel", 1);
		state = 0;
		rotation = 0;
		rectangle = new Rectangle();
		setSize(grindingWheel_body.getRegionWidth(), grindingWheel_body.getRegionHeight());
		isTouched = false;
	}

	public void draw(SpriteBatch batch, float parentAlpha)
	{
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		
		// At 30 degrees per draw a full turn takes 12 drawn frames; the wrap keeps the value from
		// growing.
		if (state != 0) rotation += 30;
		
		if (rotation >= 360) rotation -= 360;
			
		batch.draw(grindingWheel_body, getX(), getY());
		// Both wheels are centred horizontally on the body and straddle its top edge, with the
		// spinning one 1.5 px higher.
		batch.draw(grindingWheel_0, 
                   getX() + getWidth() / 2 - grindingWheel_0.getRegionWidth() / 2, 
                   getY() + getHeight() - grindingWheel_0.getRegionHeight()/ 2 + 6);


		// The origin is half the region size, so the wheel turns about its own centre.
		batch.draw(grindingWheel_1, 
                   getX() + getWidth() / 2 - grindingWheel_1.getRegionWidth() / 2, 
                   getY() + getHeight()  - grindingWheel_1.getRegionHeight() / 2  + 7.5f,
                   grindingWheel_1.getRegionWidth() / 2,
                   grindingWheel_1.getRegionHeight() / 2,
                   grindingWheel_1.getRegionWidth(),
                   grindingWheel_1.getRegionHeight(),
				   getScaleX(),
				   getScaleY(),
				   rotation
				   );			
	}

	public void setResetPosition(float resetX, float resetY)
	{ 
	  this.resetX = resetX;
	  this.resetY = resetY;
	}
		
	public void reset()
	{
	  AudioManager.getInstance().stopSound(assets.sound_grindingwheel);
	  state = 0;
	  clearActions();
	  addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}

	public void move()
	{
    	// The check keeps repeated calls during a drag from starting the sound loop again.
    	if (state != 1 )
	    {  
	      AudioManager.getInstance().loop(assets.sound_grindingwheel);
		  state = 1;
	    }
	}

	public Rectangle getRectangle()
	{
	  // The same unrotated box the spinning wheel is drawn in.
	  rectangle.set(getX() + getWidth() / 2 - grindingWheel_1.getRegionWidth() / 2,
			        getY() + getHeight() - grindingWheel_1.getRegionHeight() / 2 + 7.5f,
					grindingWheel_1.getRegionWidth(),
					grindingWheel_1.getRegionHeight());
	  return rectangle;	  
	}
}
