/*
 * Abstract base for props that keep a touched flag and a home position set by setResetPosition.
 * reset glides back there over 0.2 s, while resetPosition jumps there at once.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public abstract class Props extends Widget{
	private boolean isTouched = false;
	private float resetX, resetY;

	public boolean isTouched(){
		return isTouched;
	}
	public void setTouchState(boolean touchstate){
		this.isTouched = touchstate;
	}
	public void setResetPosition(float x, float y){
		resetX = x;
		resetY = y;
	}
	public void reset(){
		// Clearing first stops an earlier move from fighting the new one.
		this.clearActions();
		this.addAction(Actions.moveTo(resetX, resetY, 0.2f));
	}
	
	public void resetPosition(){
		this.clearActions();
		this.setPosition(resetX, resetY);
	}
}
