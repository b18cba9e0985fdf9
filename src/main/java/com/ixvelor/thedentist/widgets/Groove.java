/*
 * Stacks a groove image, a diamond, a groove cover and a front_sight marker, each centred on the
 * widget's (x, y) and repositioned on every draw. perforating fades the cover frame by frame, mark
 * plays a one-time pulsing marker, and golden swaps the groove and cover to golden regions with
 * timing that depends on how far the cover has faded. getRectangle reports the groove's bounds as
 * left by the last draw.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Groove extends Widget {
	Image groove,grooveBackground,groove_coverBackground;
	public Image groove_cover,diamond,front_sight;
	/**
	 * Golden regions are loaded up front so golden only has to switch drawables.
	 */
	TextureRegionDrawable grooveDrawable,groove_coverDrawable;
	Rectangle rectangle;
	/**
	 * Set by the first mark call and never cleared here, so the marker pulse plays once per
	 * instance.
	 */
	boolean haveBeenMarked=false;
	
	public Groove(TextureAtlas textureAtlas) {
		groove=new Image(textureAtlas.findRegion("groove"));
		groove_cover=new Image(textureAtlas.findRegion("groove_cover"));
		diamond=new Image(textureAtlas.findRegion("diamond"));
		diamond.setOrigin(diamond.getWidth()/2, diamond.getHeight()/2);
		diamond.setScale(1.3f);
		diamond.getColor().a=0;
		front_sight=new Image(textureAtlas.findRegion("front_sight"));
		front_sight.setOrigin(front_sight.getWidth()/2, front_sight.getHeight()/2);
		front_sight.setVisible(false);
		front_sight.setScale(0.7f);
		grooveDrawable=new TextureRegionDrawable(textureAtlas.findRegion("golden_groove"));
		groove_coverDrawable=new TextureRegionDrawable(textureAtlas.findRegion("golden_groove_cover"));
		rectangle=new Rectangle();
	}
	
	/**
	 * Only front_sight has actions of its own; super.act runs the widget's actions, including
	 * golden's delayed swap.
	 */
	public void act(float delta){
		front_sight.act(delta);
		super.act(delta);	
	}
	
	public void draw (SpriteBatch batch, float parentAlpha){
		groove.setPosition(getX()-groove.getWidth()/2, getY()-groove.getHeight()/2);
		groove.draw(batch,parentAlpha);		
		// diamond starts at alpha 0 and is skipped until something raises its alpha.
		if(diamond.getColor().a>0){
			diamond.setPosition(getX()-diamond.getWidth()/2, getY()-diamond.getHeight()/2);
			diamond.draw(batch,parentAlpha);
		}
		groove_cover.setPosition(getX()-groove_cover.getWidth()/2, getY()-groove_cover.getHeight()/2);
		groove_cover.draw(batch,parentAlpha);
		if(front_sight.isVisible()){
			front_sight.setPosition(getX()-front_sight.getWidth()/2, getY()-front_sight.getHeight()/2);
			front_sight.draw(batch,parentAlpha);
		}
	}
	
	/**
	 * Meant for once per frame: above alpha 0.5 the cover loses delta/6, about 3s from 1 to 0.5,
	 * then delta/2, about 1s more to 0. A step that overshoots below 0 is set to 0 on the next
	 * call.
	 */
	public void perforating(){	
		if(groove_cover.getColor().a>0.5)
		groove_cover.getColor().a-=Gdx.graphics.getDeltaTime()/6;
		else if(groove_cover.getColor().a>0)
		groove_cover.getColor().a-=Gdx.graphics.getDeltaTime()/2;
		else
		groove_cover.getColor().a=0;	
	}
	
	public void mark(){
		if(haveBeenMarked==false){
			haveBeenMarked=true;
			front_sight.setVisible(true);
			// Four 0.5s scale steps make a 2s pulse, after which the marker hides.
			front_sight.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.5f),Actions.scaleTo(0.7f, 0.7f, 0.5f),Actions.scaleTo(1, 1, 0.5f),Actions.scaleTo(0.7f, 0.7f, 0.5f),
					            Actions.run(new Runnable() {
									@Override
									public void run() {
										front_sight.setVisible(false);	
									}
								})
					));
		}
	}
	
	/**
	 * A cover at alpha exactly 1 swaps only the cover; at 0.5 or less both swap now; in between
	 * both swap after 0.25s.
	 */
	public void golden(){
		if(groove_cover.getColor().a==1)
			groove_cover.setDrawable(groove_coverDrawable);
		else if(groove_cover.getColor().a<=0.5){
			groove.setDrawable(grooveDrawable);
			groove_cover.setDrawable(groove_coverDrawable);
		}else{	
			addAction(Actions.sequence(Actions.delay(0.25f),Actions.run(new Runnable() {
				@Override
				public void run() {
					groove.setDrawable(grooveDrawable);
					groove_cover.setDrawable(groove_coverDrawable);
				}
			})));
		}
	}
	/**
	 * Returns one shared Rectangle, overwritten on each call. Its position is the groove's as
	 * placed by the last draw, shifted by deltaX and deltaY, so before the first draw it sits at
	 * the deltas alone.
	 */
	public Rectangle getRectangle(float deltaX,float deltaY){
		rectangle.set(groove.getX()+deltaX, groove.getY()+deltaY, groove.getWidth(), groove.getHeight());
		return rectangle;
	}
}
