/*
 * Draws a hammer prop with three states: resting, raised, and playing a one-shot strike. move and
 * hit set the state, and draw picks the frame and advances the strike by the frame time. Outside
 * the resting state the sprite is drawn 90 px left of the actor. reset clears the state and time
 * before deferring to the base reset.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.ixvelor.thedentist.Props;

public class Hammer extends Props
{
	TextureRegion currentFrame;
	TextureRegion staticFrame;
	TextureRegion[] regions;

	Animation hitAnimation;
	float stateTime;
	
	int state;
	Rectangle rectangle;

	public Hammer(TextureAtlas atlas)
	{
		staticFrame = atlas.findRegion("hammer_static");
		regions = new TextureRegion[4];
		// Strike order is frames 1, 2, 3, then 0; frame 0 is also the raised pose, so the strike
		// ends back in the raised pose.
		regions[0] = atlas.findRegion("hammer",1);
		regions[1] = atlas.findRegion("hammer",2);
		regions[2] = atlas.findRegion("hammer",3);
		regions[3] = atlas.findRegion("hammer",0);

		// Four frames at 0.1 s make a 0.4 s strike; with looping off, getKeyFrame holds the last
		// frame afterwards.
		hitAnimation = new Animation(0.1f, regions);
			
		stateTime = 0;
		state = 0;
		rectangle = new Rectangle();
		setSize(staticFrame.getRegionWidth(), staticFrame.getRegionHeight());
	}

	public void draw(SpriteBatch batch, float parentAlpha)
	{
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			
		if (state == 0)
		{
		  currentFrame = staticFrame;
		  batch.draw(currentFrame, getX(), getY());
		}
		else if (state == 1)
		{
		  currentFrame = regions[3];
		  batch.draw(currentFrame, getX() - 90, getY());
		}
		else if (state == 2)
		{
		  stateTime += Gdx.graphics.getDeltaTime();
		  currentFrame = hitAnimation.getKeyFrame(stateTime, false);
		  batch.draw(currentFrame, getX() - 90, getY());
		}
	}

	public void hit()
	{
	  // Restarting the time makes each hit play from its first frame, even mid-strike.
	  stateTime = 0;
	  state = 2;
	}

	public void move()
	{
      state = 1;
	}

	public void reset()
	{
	  state = 0;
	  stateTime = 0;
	  super.reset(); 
	}
		
	public Rectangle getRectangle()
	{
	  // A 47×47 box 17 px into the shifted sprite and 100 px above the actor's y, matching the 90
	  // px offset used in draw.
	  rectangle.set(getX() - 90 + 17, getY() + 100,  47, 47);
	  return rectangle;
	}
}
