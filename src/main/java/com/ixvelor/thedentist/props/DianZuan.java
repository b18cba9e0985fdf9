/*
 * Draws an animated dental drill widget and drives its state from the frame loop. act advances the
 * bit animation whenever the drill is not Static; while it is Working it also shakes the body and
 * bit around the actor position and advances the chippings frame. draw then renders chippings, bit
 * and body at the positions act computed. setState switches the looping sound when the state
 * changes, and reset stops both sounds and tweens the drill back to the point stored by
 * setResetPosition.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class DianZuan extends Widget
{
 /**
  * Static holds the bit still, Moving animates the bit, and Working animates the bit, shakes the
  * drill and shows chippings.
  */
 public enum DianZuanState
 {
	Static, Moving, Working
 }
		
   /**
    * Target of the 0.2 second tween in reset; both stay 0 until setResetPosition is called.
    */
   private float resetX, resetY;
	public boolean isTouched;

        Assets assets;

	public TextureRegion staticDianZuan;
	public TextureRegion zuantouCurrentFrame;
	TextureRegion[] zuantouRegions;
	Animation zuantouAnimation;

	TextureRegion[] chippings ;
	Animation chippingsAnimation;
	public TextureRegion currentChippings;
	public float stateTime;

	private DianZuanState state;
	/**
	 * A single reused vector, filled only by getZuantouPoint and read by draw to place the
	 * chippings.
	 */
	private Vector2 zuantouPoint;

	public DianZuan(TextureAtlas atlas, Assets assets)
	{
          this.assets = assets;

		staticDianZuan = atlas.findRegion("dianzuanshen");

		// The first bit frame is shown until act runs outside the Static state.
		zuantouCurrentFrame  = atlas.findRegion("dianzuantou",0);
		zuantouRegions = new TextureRegion[2];

		for (int i = 0 ; i < zuantouRegions.length; i ++)
			zuantouRegions[i] = atlas.findRegion("dianzuantou", i);

		// Two frames at 0.07 s each, so the looping bit completes a cycle every 0.14 s.
		zuantouAnimation = new Animation(0.07f, zuantouRegions);
		zuantouAnimation.setPlayMode(Animation.LOOP);

		chippings = new TextureRegion[3];
		for (int i = 0 ; i < chippings.length; i ++)
			chippings[i] = atlas.findRegion("chippings", i);

		// Three chippings frames at 0.18 s each, which is a 0.54 s loop that shares stateTime with
		// the bit animation.
		chippingsAnimation = new Animation(0.18f, chippings);
		chippingsAnimation.setPlayMode(Animation.LOOP);
		stateTime = 0;

		state = DianZuanState.Static;
		zuantouPoint = new Vector2();
	   setSize(staticDianZuan.getRegionWidth(), staticDianZuan.getRegionHeight());
	   shockTime = 0;
	}

	 /**
	  * Time since the last shake flip, compared with 0.04 s in act.
	  */
	 float shockTime;

	 @Override
	public void act(float delta)
	 {
	   super.act(delta);


	   if (state != DianZuanState.Static)
	   {
	   // The frame time comes from Gdx.graphics rather than the delta argument; stateTime is not
	   // cleared by reset, so the animation resumes where it stopped.
	   stateTime += Gdx.graphics.getDeltaTime();
	   zuantouCurrentFrame = zuantouAnimation.getKeyFrame(stateTime, true);
	   }

	   if (state == DianZuanState.Working)
	   {
		// On the first Working frame the positions still equal the actor position, because the
		// non-Working branch set them there. They get a small negative offset, so the flip test
		// below has a side to flip from.
		if (zuanshenX == getX() )
		{
		  zuanshenX = getX() - 0.75f;
		  zuanshenY = getY() - 0.75f;
		  zuantouX  = getX() - 0.25f;
		  zuantouY  = getY() - 0.25f;
		}

		// shake body and bit back and forth while drilling
		shockTime += Gdx.graphics.getDeltaTime();
		// Every 0.04 s the offsets swap sides: body ±1.5 and bit ±0.5. Starting from -0.75, the
		// first flip goes to +1.5, then -1.5, +1.5 and so on.
		if (shockTime > 0.04f)
		{
		   shockTime = 0;
		   if (zuanshenX > getX() )
		    {
		     zuanshenX = getX() -1.5f;
		     zuanshenY = getY() -1.5f;
                     zuantouX = getX() -0.5f;
                     zuantouY = getY() -0.5f;
		    }
		   else
		   {
		     zuanshenX = getX() + 1.5f;
		     zuanshenY = getY() + 1.5f;
                     zuantouX  = getX() + 0.5f;
                     zuantouY  = getY() + 0.5f;
		   }
		} 
		

		currentChippings = chippingsAnimation.getKeyFrame(stateTime);
	   }
	   else
	   {
		// Outside Working the drill is drawn exactly at the actor position with no shake.
		zuanshenX = getX();
		zuanshenY = getY();
		zuantouX = getX();
		zuantouY = getY();
	   }
   }

   private float zuantouX,zuantouY;
   private float zuanshenX,zuanshenY;
         @Override
	public void draw(SpriteBatch batch, float parentAlpha)
	 {
	   Color color = getColor();
	   batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
   
	   // Chippings are centred horizontally on the last stored bit point and hang 5 px below it;
	   // the frame used is the one act chose in its Working branch.
	   if (state == DianZuanState.Working)
	     batch.draw(currentChippings, zuantouPoint.x - currentChippings.getRegionWidth() /2, zuantouPoint.y - currentChippings.getRegionHeight() - 5);

           // The bit is drawn before the body so the body overlaps it; both are drawn with the
           // actor's scale and rotation.
           batch.draw(zuantouCurrentFrame,
                       zuantouX - zuantouCurrentFrame.getRegionWidth() + 17,
                       zuantouY + staticDianZuan.getRegionHeight() - 17, 
                       getX() - 38,
                       getY() + 218,
                       zuantouCurrentFrame.getRegionWidth(),
                       zuantouCurrentFrame.getRegionHeight(),
                       getScaleX(),
                       getScaleY(),
                       getRotation()
                      );


           batch.draw(staticDianZuan,  
                       zuanshenX,
                       zuanshenY,
                       getX() - 38,
                       getY() + 215,
                       getWidth(),
                       getHeight(),
                       getScaleX(),
                       getScaleY(),
                       getRotation()
                      );
	
	 }

	public void setResetPosition(float resetX, float resetY)
	{ 
	  this.resetX = resetX; 
	  this.resetY = resetY;
	}

	/**
	 * Stops both drill sounds whatever the current state, then replaces any running actions with
	 * the return tween.
	 */
	public void reset()
	{
	   AudioManager.getInstance().stopSound(assets.sound_dianzuan_moving);
	   AudioManager.getInstance().stopSound(assets.sound_dianzuan_working);
	   clearActions();
	   addAction(Actions.moveTo(resetX, resetY, 0.2f));
	   state = DianZuanState.Static;
	}
	
	/**
	 * Returns the shared vector, so a caller that keeps it will see it change on the next call.
	 */
	public Vector2 getZuantouPoint()
	{
	   zuantouPoint.set(getX() - 38, getY() + 215);
	   return zuantouPoint;
	}

	public void setState(DianZuanState state)
	{
	  // Sounds are switched only on a real change, so repeated calls with the same state do not
	  // restart the loop; moving to Static stops no sound here.
	  if (this.state != state)
	  {
	    if (state == DianZuan.DianZuanState.Moving)
	    {
            AudioManager.getInstance().stopSound(assets.sound_dianzuan_working);
	        AudioManager.getInstance().loop(assets.sound_dianzuan_moving);
	    }
	    else if (state == DianZuan.DianZuanState.Working)
	    {
             AudioManager.getInstance().stopSound(assets.sound_dianzuan_moving);
	        AudioManager.getInstance().loop(assets.sound_dianzuan_working);
	    }
	  }
	  this.state = state;
	}

	public  DianZuanState getState()
	{ return this.state; }
}
