/*
 * Draws a filling tube that plays a short squeeze animation once and then returns to rest. squeeze
 * starts the animation only when the tube is idle. draw advances it with the frame time and drops
 * back to the idle frame when it ends. getRectangle gives a small box at the nozzle, and reset
 * cancels any squeeze and tweens the tube home.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Fillings extends Widget
{
	Assets assets;

	private float resetX, resetY;

	public boolean isTouched;
	public TextureRegion currentFrame; 
	public TextureRegion[] regions ;
	private Rectangle rectangle ;	

	/**
	 * 0 means idle and shows frame 0; 1 means a squeeze is playing.
	 */
	int state;
	public Animation animation;
	public float stateTime;

	public Fillings(TextureAtlas atlas, Assets assets)
	{
		this.assets = assets;
		currentFrame = atlas.findRegion("fillings", 0);

		// Frames run 0,1,2,1,0 so the tube squeezes and relaxes. Five frames at 0.15 s make the
		// squeeze last 0.75 s.
		regions= new TextureRegion[5];
		regions[0] = atlas.findRegion("fillings", 0);
		regions[1] = atlas.findRegion("fillings", 1);
       regions[2] = atlas.findRegion("fillings", 2);
       regions[3] = atlas.findRegion("fillings", 1);
       regions[4] = atlas.findRegion("fillings", 0);

		rectangle = new Rectangle();
		animation = new Animation(0.15f, regions);
     	animation.setPlayMode(Animation.NORMAL);

		setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());

		stateTime = 0.f;
		isTouched = false;
	}

	public void draw(SpriteBatch batch, float parentAlpha)
	{
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
	
		if (state == 0)
		  currentFrame = regions[0];
		else
		{
		  // The animation is advanced in draw, so it only progresses while the widget is being
		  // drawn.
		  stateTime += Gdx.graphics.getDeltaTime();
		
		  // Once past 0.75 s the state returns to idle. stateTime 0 then gives frame 0 for this
		  // draw.
		  if (animation.isAnimationFinished(stateTime))
		  {
		    stateTime = 0;
		    state = 0;
		  }
		  
		  currentFrame = animation.getKeyFrame(stateTime, false);
		}
	
		batch.draw(currentFrame, getX(), getY());
	}
		
	public void setResetPosition(float resetX, float resetY)
	{ 
	  this.resetX = resetX;
	  this.resetY = resetY;
	}
		
	public void reset()
	{
	  clearActions();
	  state = 0;
	  stateTime = 0;
	  addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
		
	public Rectangle getRectangle()
	{
	  // A 24×20 box centred on the top edge. For example, a 60×100 tube at (0,0) gives x = 30 - 12
	  // = 18 and y = 80.
	  rectangle.set(getX() + getWidth() /2 - 12, getY() + getHeight() - 20, 24, 20);
	  return rectangle;
	}
	
	public void squeeze()
	{
       // The idle check keeps a second squeeze from restarting the animation or replaying the
       // sound mid-squeeze.
       if (state == 0)
       {
         AudioManager.getInstance().play(assets.sound_squeeze);   
         state = 1;
       }	
	}
}
