/*
 * Button that draws only its up or down drawable, tinted by its color and the parent alpha. When
 * it is pressed and the style has no down drawable, it reuses the up drawable shrunk to 90% around
 * its center.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class NewButton extends Button{
	private ButtonStyle style;
	float scale;
	public NewButton(ButtonStyle style) {
		super(style);
		this.style = style;
		scale = 0.9f;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Runs layout first so the width and height are current.
		validate();

		Drawable background;
		if (isPressed()) {
			if (style.down == null)
				background = style.up;
			else
				background = style.down;
		} else {
			background = style.up;
		}

		if (background != null) {
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

			// without a down drawable, a pressed button is drawn shrunk around its center
			if(isPressed()&&(style.down == null)){
				// Example: with width 100 and scale 0.9, x = getX()+50-45 = getX()+5, so the
				// 90-wide image stays centered.
				float x = getX()+getWidth()/2f - getWidth()*scale/2f;
				float y = getY()+getHeight()/2f - getHeight()*scale/2f;
				background.draw(batch, x, y, getWidth()*scale, getHeight()*scale);
			}else{
				background.draw(batch, getX(), getY(), getWidth(), getHeight());
			}
		}
	}
}
