/*
 * Draws glass tweezers that are either closed or holding an image of glass between two halves.
 * pinch stores the glass image, its offsets and rotation, switches to the holding state and widens
 * the bounds. draw then renders left half, glass and right half in that order so the glass appears
 * gripped. reset and resetPosition return to the closed sprite and its size, with or without a
 * tween.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Glasstweezers extends Widget
{
	Assets assets;

	private float resetX, resetY;
	public boolean isTouched;
   public TextureRegion staticTweezers;
	public TextureRegion leftTweezer;
	public TextureRegion rightTweezer;

	public Image glass;

	private Vector2 tweezersPoint;
	/**
	 * 0 draws the closed sprite; 1 draws the two halves with the glass.
	 */
	int state;

	public Glasstweezers(TextureAtlas atlas, Assets assets)
	{
        this.assets = assets;
		staticTweezers = atlas.findRegion("glasstweezers");
		leftTweezer = atlas.findRegion("glasstweezer_left");
		rightTweezer = atlas.findRegion("glasstweezer_right");
		setSize(staticTweezers.getRegionWidth(), staticTweezers.getRegionHeight());

		glass = new Image();
		tweezersPoint = new Vector2();

		state = 0;
		isTouched = false;	
	}

	/**
	 * Offsets subtracted from the glass position so the grip point on the glass, not its centre,
	 * sits at the tweezer tip.
	 */
	float detlaX,detlaY;

	public void draw(SpriteBatch batch, float parentAlpha)
	{
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (state == 0)
		{
		  batch.draw(staticTweezers, getX(), getY());
		}
		else 
		{
		  // The +15 cancels the -15 shift applied to the bounds in pinch, so the halves stay where
		  // the closed sprite was.
		  batch.draw(leftTweezer, 	getX() + 15, getY());

		  // The glass centre goes to the tip at (x + 37, y + 203), which is the same screen point
		  // getTweezersPoint reported before pinching, less the stored offsets.
		  glass.setPosition(getX() + 15 - glass.getImageWidth() / 2 + 22 - detlaX,
                            getY() - glass.getImageHeight() / 2  + 203 - detlaY
                            );
		  glass.draw(batch, parentAlpha);

		  batch.draw(rightTweezer, getX() + 15, getY());
    }

	}

	

	public void setResetPosition(float resetX, float resetY)
	{ 
	  this.resetX = resetX;
	  this.resetY = resetY;
	}

	public void reset()
	{
		clearActions();
		addAction(Actions.moveTo(resetX, resetY, 0.2f));

		// Undoes the 15 px shift only if a pinch applied it, and restores the closed size. state
		// is cleared afterwards so the check still sees the pinch.
		setBounds(state == 1 ? getX() + 15 : getX(),
                  getY(), 
                  staticTweezers.getRegionWidth(), 
                  staticTweezers.getRegionHeight()
                 );
		state = 0;
	}

	/**
	 * Snaps to the reset point with no tween and restores the closed sprite size.
	 */
	public void resetPosition()
	{
	  clearActions();
	  setPosition(resetX, resetY);
	  setSize(staticTweezers.getRegionWidth(), staticTweezers.getRegionHeight());
	  state = 0;
	}

	public void pinch(Image image, float detlaX, float detlaY, float originX, float originY, float rotation)
	{
	  AudioManager.getInstance().play(assets.sound_tweezers);   
	  // The passed image replaces the held one outright; its origin and rotation are changed on
	  // that same object.
	  glass = image;
	  this.detlaX = detlaX;
	  this.detlaY = detlaY;
	  glass.setOrigin(originX, originY);
	  glass.setRotation(rotation);
	  state = 1;

	  // Grows 15 px on each side and by half the image width in height. For example, 100×250 at
	  // (200,0) holding a 40 px image becomes (185,0,130,270).
	  setBounds(getX() - 15, 
                 getY(),
                 getWidth() + 30,
                 getHeight() + image.getWidth() / 2);
	}

	public Vector2 getTweezersPoint()
	{
	  // The tip lies 22 px right of and 203 px above the actor origin; the vector is reused
	  // between calls.
	  tweezersPoint.set(getX() + 22, getY() + 203);
	  return tweezersPoint;	
	}
}
