/*
 * Combines a pustule image, a wound image and an ointment overlay into one widget that plays a
 * strike sequence and a treatment sequence. The child images are not stage actors: act() forwards
 * time to them and draw() positions each at the widget every frame. isStruck() shrinks the pustule
 * and grows the wound in its place. isTreated() fades the ointment in and out, fades the wound,
 * then hides the whole widget.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.ixvelor.thedentist.CollisionImage;

public class Pustule extends Widget {
	public CollisionImage pustule;
	public Image wound;
	Image ointment_effect;
	int randomRotation;
	/**
	 * Each flag lets its sequence start only once, so repeated calls do nothing.
	 */
	boolean isCanStrike = true;
	boolean isCanTreat = true;
	
	public Pustule(TextureAtlas atlas,int pustuleNum){
		switch(pustuleNum){
		case 0:
			pustule =new CollisionImage(atlas.findRegion("pustule",0));
			break;
		case 1:
			pustule =new CollisionImage(atlas.findRegion("pustule", 1));
			break;
		case 2:
			pustule =new CollisionImage(atlas.findRegion("pustule", 2));
			break;
		}
		wound = new Image(atlas.findRegion("wound"));
		ointment_effect = new Image(atlas.findRegion("ointment_effect"));
		setOrigin(pustule.getWidth()/2, pustule.getHeight()/2);
		// The scale action in isStruck shrinks the pustule toward this centred origin.
		pustule.setOrigin(pustule.getWidth()/2, pustule.getHeight()/2);
		wound.setVisible(false);
		ointment_effect.setVisible(false);
		
		// The wound and the ointment share this angle, an integer from 0 to 180 inclusive, picked
		// once per pustule.
		randomRotation = MathUtils.random(0,180);
	}

	@Override
	public void act(float delta) {
		pustule.act(delta);
		wound.act(delta);
		ointment_effect.act(delta);
		super.act(delta);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r,color.g,color.b,color.a*parentAlpha);
		pustule.setPosition(getX(), getY());
		pustule.draw(batch, parentAlpha);
		if(wound.isVisible()){
			// Centres the wound on the pustule: a 60x60 pustule at (100,200) with a 40x40 wound
			// places the wound at (110,210).
			wound.setPosition(getX()+pustule.getWidth()/2-wound.getWidth()/2, getY()+pustule.getHeight()/2-wound.getHeight()/2);
			wound.setOrigin(wound.getWidth()/2,wound.getHeight()/2);
			wound.setRotation(randomRotation);
			wound.draw(batch, parentAlpha);
		}
		if(ointment_effect.isVisible()){
			ointment_effect.setPosition(getX()+pustule.getWidth()/2-ointment_effect.getWidth()/2, getY()+pustule.getHeight()/2-ointment_effect.getHeight()/2);
			ointment_effect.setOrigin(ointment_effect.getWidth()/2,ointment_effect.getHeight()/2);
			ointment_effect.setRotation(randomRotation);
			ointment_effect.draw(batch, parentAlpha);
		}
	}
	
	public void  isStruck(){
		if(isCanStrike){
		isCanStrike = false;
		// The pustule shrinks to zero over 1 s, and only then is it hidden and the wound grown
		// from zero to full size over 0.5 s.
		pustule.addAction(Actions.sequence(Actions.scaleTo(0, 0,1),Actions.run(new Runnable() {
			@Override
			public void run() {
				pustule.setVisible(false);
				wound.setScale(0);
				wound.setVisible(true);
				wound.addAction(Actions.scaleTo(1, 1,0.5f));
				System.out.println("1111");
			}
		})));
		
		}
	}

	public void isTreated(){
		if(isCanTreat){
			isCanTreat = false;
	      // Zero alpha before showing makes the following alpha action a fade-in rather than a
	      // jump.
	      ointment_effect.getColor().a = 0;
	      ointment_effect.setVisible(true);
	      ointment_effect.addAction(Actions.sequence(Actions.alpha(1, 0.5f),Actions.delay(1),Actions.run(new Runnable() {
			@Override
			public void run() {
				ointment_effect.addAction(Actions.alpha(0, 0.5f));
				wound.addAction(Actions.alpha(0, 0.5f));
				// after() waits for the wound's running fade to end before hiding the widget.
				wound.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						// Runnable has no setVisible, so this call hides the enclosing Pustule and
						// with it all three images.
						setVisible(false);
					}
			})));
				
				
			}
		}
	   )));
	}
  }
	/**
	 * Delegates to the pustule image, so the bounds follow that image rather than this widget's
	 * own size.
	 */
	public Rectangle getRectangle(){
		return pustule.getRectangle();
	}
}
