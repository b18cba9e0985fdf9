/*
 * Draws one warning-then-laser effect from four images. A warning marker grows over 2 s above a
 * half-transparent copy, then a light and a halo centred on it burst and fade. The images are not
 * stage actors, so this actor forwards act and draw to them. After pooling, reset hides the actor,
 * and the next setPosition sees it hidden and restores every image before flash runs again.
 */
package com.ixvelor.thedentist.games.dodgethelight;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

public class Game2_Light extends Actor implements Pool.Poolable {

	Image warning;
	Image _warning;
	Image light;
	Image halo;
	
	public Game2_Light(TextureAtlas atlas) {
		warning=new Image(atlas.findRegion("game2_warning"));
		warning.setScale(0);
		_warning=new Image(atlas.findRegion("game2_warning"));
		_warning.getColor().a=0.5f;
		light=new Image(atlas.findRegion("game2_light"));
		halo=new Image(atlas.findRegion("game2_halo"));
		
		light.setVisible(false);
		halo.setVisible(false);
		
		warning.setOrigin(warning.getWidth()/2,warning.getHeight()/2);
		light.setOrigin(light.getWidth()/2, light.getHeight()/2);
		light.setScale(0);
		halo.setOrigin(halo.getWidth()/2, halo.getHeight()/2);
		halo.setScale(0);
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		warning.setPosition(x, y);
		_warning.setPosition(x, y);
		// Light and halo are centred on the warning's centre.
		light.setPosition(warning.getWidth()/2+x-light.getWidth()/2, warning.getHeight()/2+y-light.getHeight()/2);
		halo.setPosition(warning.getWidth()/2+x-halo.getWidth()/2, warning.getHeight()/2+y-halo.getHeight()/2);
		if(!isVisible()){
			setVisible(true);
			
			warning.setVisible(true);
			warning.setScale(0);
			_warning.setVisible(true);
			
			light.setVisible(false);
			light.setScale(0);
			light.getColor().a=1;
			halo.setVisible(false);
			halo.setScale(0);
			halo.getColor().a=1;
		}
	}
	
	@Override
	public void act(float delta) {
		// _warning carries no actions, so it is not acted.
		warning.act(delta);
		light.act(delta);
		halo.act(delta);
		super.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// This order draws the light over the halo.
		if(warning.isVisible()) warning.draw(batch, parentAlpha);
		if(_warning.isVisible()) _warning.draw(batch, parentAlpha);
		if(halo.isVisible()) halo.draw(batch, parentAlpha);
		if(light.isVisible()) light.draw(batch, parentAlpha);
	}
	
	public void flash(final Runnable start,final Runnable finish){
		// The warning grows for 2 s. The light then scales for 0.3 s and fades for 0.5 s, ending
		// at 2.8 s. The halo scales to 0.8 in 0.3 s, then makes one pass from 0.8 to 1 and fades,
		// 0.3 s each, so finish runs at 2.9 s.
		warning.addAction(Actions.sequence(Actions.scaleTo(1, 1,2),Actions.run(new Runnable() {
			
			@Override
			public void run() {
				warning.setVisible(false);
				_warning.setVisible(false);
				// Raises the effect above the actor, which creatLight had put in front.
				Game2_Light.this.toFront();
				light.setVisible(true);
				halo.setVisible(true);
				light.addAction(Actions.sequence(
						Actions.run(start),//start to explode
						Actions.scaleTo(1, 1, 0.3f),
						Actions.alpha(0, 0.5f, Interpolation.pow2In)
						));
				halo.addAction(Actions.sequence(
						Actions.scaleTo(0.8f, 0.8f, 0.3f),
						Actions.repeat(1,Actions.sequence(
								Actions.run(new Runnable() {
									
									@Override
									public void run() {
										
										halo.setScale(0.8f);
										halo.getColor().a=1;
									}
								}),
								Actions.scaleTo(1, 1, 0.3f,Interpolation.pow2Out),
								Actions.alpha(0, 0.3f, Interpolation.pow2In)
								)),
						Actions.run(finish)
						));
			}
		})));
	}

	@Override
	public void reset() {
		setVisible(false);
	}
}
