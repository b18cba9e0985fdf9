/*
 * Draws a garlic image that, once set working, repeatedly emits a particle spray near its top.
 * isWorking only flips the state. draw then positions and renders the effect each frame, and each
 * time the effect completes it waits 0.3 s before playing the spray sound and restarting it. reset
 * returns to the idle state, resets the effect and tweens home.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Garlic extends Widget
{
	Assets assets;

	Image garlic;
	ParticleEffect effect;

	float resetX, resetY;
	Rectangle rectangle;
	
	/**
	 * 0 is idle with no effect; 1 is spraying.
	 */
	int state;
	/**
	 * Time waited since the effect last completed; reset leaves it unchanged.
	 */
	float stateTime;

	public Garlic(TextureAtlas atlas, Assets assets)
	{
		this.assets = assets;
		garlic = new Image(atlas.findRegion("garlic"));
		rectangle = new Rectangle();
	
		setSize(garlic.getWidth(), garlic.getHeight());
	
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("data/particle/garlic2.p"), Gdx.files.internal("data/particle"));
		state = 0;
		stateTime = 0;
	}

	public void draw(SpriteBatch batch, float parentAlpha)
	{
		Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha); 
    
		if (state == 1)
		{
			// The emitter sits 3 px left of the actor and 40 px below its top edge.
			effect.setPosition(getX() - 3, getY() + getHeight() - 40);
			effect.draw(batch, Gdx.graphics.getDeltaTime());
			
			// The 0.3 s pause is counted only after the effect finishes, so each spray cycle is
			// the effect's own length plus 0.3 s.
			if (effect.isComplete())
			{
				stateTime += Gdx.graphics.getDeltaTime();
				
				if (stateTime >= 0.3f)
				{
				  stateTime = 0;
		          AudioManager.getInstance().play(assets.sound_spray);
			      effect.start();
				}
			}			
		}

		garlic.setPosition(getX(), getY());	
		garlic.draw(batch, parentAlpha);
	}

	public void setResetPosition(float resetX, float resetY)
	{ 
	  this.resetX = resetX;
	  this.resetY = resetY;
	}
		
	public void reset()
	{
	  state = 0;
	  effect.reset();
	  clearActions();
	  addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
		
	public Rectangle getRectangle()
	{
	  // A 50×45 box just to the left of the garlic, from 64 px below its top edge up to 19 px
	  // below it.
	  rectangle.set(getX() - 50, getY() + getHeight()  - 64 , 50, 45);
	  return rectangle;	  
	}

	public void isWorking()
	{
	  state = 1;
	}
}
