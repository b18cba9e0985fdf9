/*
 * Draws a wound image, an alternate _wound image, a glass or iron image and four needle_effect
 * images as one widget, and keeps a polygon for the glass, the wound and each needle_effect.
 * setPosition places every child and rebuilds the polygon vertices from the children's positions,
 * while setScale and setRotation pass the same transform to the children and the polygons.
 * setRotation reads child positions for its pivots, so it gives the intended pivots only after
 * setPosition has run. needlePan turns drag deltas into calls to show, which fades a needle_effect
 * in and narrows the wound until all four are opaque and the widget fades out. stunGunPan is a
 * second drag path that narrows the wound over time and swaps it for _wound.
 */
package com.ixvelor.thedentist.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class GlassWound extends Widget {
	Image wound;
	Image _wound;
	public Image glass;
	Image needle_effect1,needle_effect2,needle_effect3,needle_effect4;
	/**
	 * Polygons are kept in world coordinates and exposed through the getters; each is rebuilt in
	 * setPosition from its reused 8-float array holding four corners.
	 */
	Polygon glassPolygon,woundPolygon,needle_effectPolygon1,needle_effectPolygon2,needle_effectPolygon3,needle_effectPolygon4;
	float[] glassVertices,needle_effectVertices1,needle_effectVertices2,needle_effectVertices3,needle_effectVertices4,woundVertices;
	/**
	 * Drag length gathered by needlePan across calls and across needle indexes; reset to 0 each
	 * time it reaches one needle_effect width.
	 */
	float needlePanDistance=0;
	/**
	 * Drag length and frame time summed by stunGunPan; neither is reset in this class.
	 */
	float stunGunPanDistance=0;
	float stunGunPanTime=0;
	
	/**
	 * glassIndex below 3 picks region "glass" with that index, and 3 or above picks "iron" with
	 * index glassIndex-3. Each flag says whether that needle_effect starts opaque.
	 */
	public GlassWound(TextureAtlas textureAtlas,int glassIndex,boolean needle_effectIsShow1,boolean needle_effectIsShow2,boolean needle_effectIsShow3,boolean needle_effectIsShow4) {
		wound=new Image(textureAtlas.findRegion("wound"));
		wound.setOrigin(7,0);
		_wound=new Image(textureAtlas.findRegion("_wound"));
		_wound.setOrigin(4.5f, 0);
		// _wound stays hidden until stunGunPan completes.
		_wound.setVisible(false);
		
		if(glassIndex<3)
		glass=new Image(textureAtlas.findRegion("glass",glassIndex));
		else
		glass=new Image(textureAtlas.findRegion("iron",glassIndex-3));
		// With the offset used in setPosition (x-20, y+65-h/2), this origin puts the glass pivot
		// exactly on the widget's (x, y), the same point the wound and needle_effect origins
		// reach, so all children rotate about one shared point.
		glass.setOrigin(20, -65+glass.getHeight()/2);
		
		needle_effect1=new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect2=new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect3=new Image(textureAtlas.findRegion("needle_effect"));
		needle_effect4=new Image(textureAtlas.findRegion("needle_effect"));
		
		
		// needleNum weights the shown needles to match the narrowing in show: needles 1 and 4
		// count 1, needles 2 and 3 count 2, totalling 6. Example: only needle 2 shown gives
		// 6-1-2-1 = 2, so the wound starts at scaleX 0.8; once the rest are shown it ends at 0.4
		// at widget scale 1.
		int needleNum=6;
		if(needle_effectIsShow1==false){
			needle_effect1.getColor().a=0;
			needleNum--;
		}
		if(needle_effectIsShow2==false){
			needle_effect2.getColor().a=0;
			needleNum-=2;
		}
		if(needle_effectIsShow3==false){
			needle_effect3.getColor().a=0;
			needleNum-=2;
		}
		if(needle_effectIsShow4==false){
			needle_effect4.getColor().a=0;
			needleNum--;
		}
		
		System.out.println(needleNum);
		wound.setScaleX(1-needleNum*0.1f);
		// All four shown from the start leaves nothing to do, so the widget hides at once.
		if(needleNum==6)
			setVisible(false);
		
		// Each origin cancels the position offset used in setPosition (x-9+9, y+6-6), putting
		// every needle_effect pivot on the widget's (x, y).
		needle_effect1.setOrigin(9, -6);
		needle_effect2.setOrigin(9, -40);
		needle_effect3.setOrigin(9, -74);
		needle_effect4.setOrigin(9, -108);	
		
		glassPolygon=new Polygon();
		woundPolygon=new Polygon();
		needle_effectPolygon1=new Polygon();
		needle_effectPolygon2=new Polygon();
		needle_effectPolygon3=new Polygon();
		needle_effectPolygon4=new Polygon();
		glassVertices=new float[8];
		needle_effectVertices1=new float[8];
		needle_effectVertices2=new float[8];
		needle_effectVertices3=new float[8];
		needle_effectVertices4=new float[8];
		woundVertices=new float[8];		
	}

	/**
	 * The child images belong to no group, so their fades and scaling run only because act
	 * forwards delta to each; super.act runs the widget's own actions.
	 */
	public void act(float delta){
		needle_effect1.act(delta);
		needle_effect2.act(delta);
		needle_effect3.act(delta);
		needle_effect4.act(delta);
		wound.act(delta);
		_wound.act(delta);
		glass.act(delta);
		super.act(delta);
	}
	
	/**
	 * Draw order puts the wound at the bottom, then _wound and glass, with the needle_effects on
	 * top; needles at alpha 0 are still drawn but show nothing.
	 */
	public void draw (SpriteBatch batch, float parentAlpha) {
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);

		wound.draw(batch, parentAlpha);
		if(_wound.isVisible())
		_wound.draw(batch, parentAlpha);
		if(glass.isVisible())
		glass.draw(batch, glass.getColor().a*parentAlpha);
		
		needle_effect1.draw(batch, parentAlpha);
		needle_effect2.draw(batch, parentAlpha);
		needle_effect3.draw(batch, parentAlpha);
		needle_effect4.draw(batch, parentAlpha);
	}

	/**
	 * Polygon vertices are rebuilt only here, so they follow the widget only when it is moved
	 * through this method. They use unscaled image sizes, so scale set earlier is not baked into
	 * them.
	 */
	public void setPosition (float x, float y) {
		super.setPosition(x, y);
		wound.setPosition(getX()-7, getY());
		_wound.setPosition(getX()-4.5f, getY());
		glass.setPosition(getX()-20,getY()+65-glass.getHeight()/2);
		
		// The glass polygon starts 20 units right of the glass image's left edge, so it is the
		// glass width minus 20 wide.
		glassVertices[0]=glass.getX()+20;
		glassVertices[1]=glass.getY();
		glassVertices[2]=glass.getX()+glass.getWidth();
		glassVertices[3]=glass.getY();
		glassVertices[4]=glass.getX()+glass.getWidth();
		glassVertices[5]=glass.getY()+glass.getHeight();
		glassVertices[6]=glass.getX()+20;
		glassVertices[7]=glass.getY()+glass.getHeight();
		glassPolygon.setVertices(glassVertices);	
		
		woundVertices[0]=wound.getX();
		woundVertices[1]=wound.getY();
		woundVertices[2]=wound.getX()+wound.getWidth();
		woundVertices[3]=wound.getY();
		woundVertices[4]=wound.getX()+wound.getWidth();
		woundVertices[5]=wound.getY()+wound.getHeight();
		woundVertices[6]=wound.getX();
		woundVertices[7]=wound.getY()+wound.getHeight();	
		woundPolygon.setVertices(woundVertices);
		
		needle_effect1.setPosition(getX()-9, getY()+6);
		needle_effect2.setPosition(getX()-9, getY()+40);
		needle_effect3.setPosition(getX()-9, getY()+74);
		needle_effect4.setPosition(getX()-9, getY()+108);
		
		// The needle_effect polygons are not built from the needle images: they split the wound's
		// rectangle into four equal-height bands, band 1 at the bottom and band 4 at the top.
		needle_effectVertices1[0]=wound.getX();
		needle_effectVertices1[1]=wound.getY();
		needle_effectVertices1[2]=wound.getX()+wound.getWidth();
		needle_effectVertices1[3]=wound.getY();
		needle_effectVertices1[4]=wound.getX()+wound.getWidth();
		needle_effectVertices1[5]=wound.getY()+wound.getHeight()/4;
		needle_effectVertices1[6]=wound.getX();
		needle_effectVertices1[7]=wound.getY()+wound.getHeight()/4;
		needle_effectPolygon1.setVertices(needle_effectVertices1);
		
		needle_effectVertices2[0]=wound.getX();
		needle_effectVertices2[1]=wound.getY()+wound.getHeight()/4;
		needle_effectVertices2[2]=wound.getX()+wound.getWidth();
		needle_effectVertices2[3]=wound.getY()+wound.getHeight()/4;
		needle_effectVertices2[4]=wound.getX()+wound.getWidth();
		needle_effectVertices2[5]=wound.getY()+wound.getHeight()/2;
		needle_effectVertices2[6]=wound.getX();
		needle_effectVertices2[7]=wound.getY()+wound.getHeight()/2;
		needle_effectPolygon2.setVertices(needle_effectVertices2);
		
		needle_effectVertices3[0]=wound.getX();
		needle_effectVertices3[1]=wound.getY()+wound.getHeight()/2;
		needle_effectVertices3[2]=wound.getX()+wound.getWidth();
		needle_effectVertices3[3]=wound.getY()+wound.getHeight()/2;
		needle_effectVertices3[4]=wound.getX()+wound.getWidth();
		needle_effectVertices3[5]=wound.getY()+wound.getHeight()*3/4;
		needle_effectVertices3[6]=wound.getX();
		needle_effectVertices3[7]=wound.getY()+wound.getHeight()*3/4;
		needle_effectPolygon3.setVertices(needle_effectVertices3);
		
		needle_effectVertices4[0]=wound.getX();
		needle_effectVertices4[1]=wound.getY()+wound.getHeight()*3/4;
		needle_effectVertices4[2]=wound.getX()+wound.getWidth();
		needle_effectVertices4[3]=wound.getY()+wound.getHeight()*3/4;
		needle_effectVertices4[4]=wound.getX()+wound.getWidth();
		needle_effectVertices4[5]=wound.getY()+wound.getHeight();
		needle_effectVertices4[6]=wound.getX();
		needle_effectVertices4[7]=wound.getY()+wound.getHeight();
		needle_effectPolygon4.setVertices(needle_effectVertices4);
	}
	
	/**
	 * The wound's X scale is multiplied rather than replaced so the narrowing from the constructor
	 * and show survives; the polygons get the same factor about their own origins, which only
	 * setRotation sets.
	 */
	public void setScale (float scaleXY) {
		super.setScale(scaleXY);
		wound.setScale(wound.getScaleX()*scaleXY ,scaleXY);
		_wound.setScale(scaleXY);
		glass.setScale(scaleXY);
		needle_effect1.setScale(scaleXY);
		needle_effect2.setScale(scaleXY);
		needle_effect3.setScale(scaleXY);
		needle_effect4.setScale(scaleXY);	
		glassPolygon.setScale(scaleXY	,scaleXY);	
		woundPolygon.setScale(scaleXY	,scaleXY);		
		needle_effectPolygon1.setScale(scaleXY,scaleXY);			
		needle_effectPolygon2.setScale(scaleXY,scaleXY);					
		needle_effectPolygon3.setScale(scaleXY,scaleXY);						
		needle_effectPolygon4.setScale(scaleXY,scaleXY);			
	}
	
	/**
	 * Polygon pivots are taken from current child positions plus origins, so setPosition must run
	 * first. Because every child origin was chosen to meet the widget's (x, y), each polygon
	 * rotates about that same point.
	 */
	public void setRotation (float degrees) {
		super.setRotation(degrees);
		wound.setRotation(degrees);
		_wound.setRotation(degrees);
		glass.setRotation(degrees);
		needle_effect1.setRotation(degrees);
		needle_effect2.setRotation(degrees);
		needle_effect3.setRotation(degrees);
		needle_effect4.setRotation(degrees);

		glassPolygon.setOrigin(glass.getX()+glass.getOriginX(), glass.getY()+glass.getOriginY());
		glassPolygon.setRotation(degrees);
		
		// The wound's originY is 0, so its Y position alone already matches the other pivots.
		woundPolygon.setOrigin(wound.getX()+wound.getOriginX(), wound.getY());
		woundPolygon.setRotation(degrees);
		
		needle_effectPolygon1.setOrigin(needle_effect1.getX()+needle_effect1.getOriginX(), needle_effect1.getY()+needle_effect1.getOriginY());
		needle_effectPolygon2.setOrigin(needle_effect2.getX()+needle_effect2.getOriginX(), needle_effect2.getY()+needle_effect2.getOriginY());
		needle_effectPolygon3.setOrigin(needle_effect3.getX()+needle_effect3.getOriginX(), needle_effect3.getY()+needle_effect3.getOriginY());
		needle_effectPolygon4.setOrigin(needle_effect4.getX()+needle_effect4.getOriginX(), needle_effect4.getY()+needle_effect4.getOriginY());
		needle_effectPolygon1.setRotation(degrees);
		needle_effectPolygon2.setRotation(degrees);
		needle_effectPolygon3.setRotation(degrees);
		needle_effectPolygon4.setRotation(degrees);
	}	

	public Polygon getGlassPolygon(){
		return glassPolygon;
	}	
	public Polygon getWoundPolygon(){
		return woundPolygon;
	}
	/**
	 * 1, 2 and 3 pick their own polygon; any other value, including 0 or negatives, returns
	 * polygon 4.
	 */
	public Polygon getNeedleEffectPolygon(int needleNum){
		return needleNum==1?needle_effectPolygon1:needleNum==2?needle_effectPolygon2:needleNum==3?needle_effectPolygon3:needle_effectPolygon4;
	}
	
	/**
	 * Each call adds half the drag's |x|+|y|, capped at one needle_effect width w, so a drag of 2w
	 * or more fires at once. Example with w 20: drags of 12 and 30 add 6 and 15, reaching 21 on
	 * the second call, which resets the total and calls show. True is returned whenever the
	 * threshold is reached, even if show changes nothing.
	 */
	public boolean needlePan(int needleIndex,float x, float y) {
		boolean isShow=false;
		if((Math.abs(x)+Math.abs(y))>=needle_effect1.getWidth()*2)
			needlePanDistance+=needle_effect1.getWidth();
		else
			needlePanDistance+=(Math.abs(x)+Math.abs(y))/2;
		
		if(needlePanDistance>=needle_effect1.getWidth()){
			isShow=true;
			needlePanDistance=0;
			show(needleIndex);
		}
		return isShow;
	}
	
	/**
	 * Acts only if the chosen needle_effect's alpha is exactly 0, so a needle already shown or
	 * partway through its fade-in is ignored. It fades the needle in over 0.5s and narrows the
	 * wound by 0.1 (needles 1 and 4) or 0.2 (needles 2 and 3) times the widget scale over 0.2s.
	 */
	public void show(int needleIndex){
		if(needleIndex==1&&needle_effect1.getColor().a==0){
			needle_effect1.addAction(Actions.alpha(1, 0.5f));
			wound.addAction(Actions.scaleBy(-0.1f*getScaleX(), 0, 0.2f));
			
			// Actions.after waits for the alpha action already on this needle, so the check runs
			// once that fade ends at exactly 1. Only when all four needles are fully opaque do the
			// wound and needles wait 1s, fade out over 0.5s, and the widget hide itself.
			needle_effect1.addAction(Actions.after(Actions.run(new Runnable() {			
				@Override
				public void run() {
					if(needle_effect1.getColor().a==1&&needle_effect2.getColor().a==1&&needle_effect3.getColor().a==1&&needle_effect4.getColor().a==1){
						wound.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f),			
								Actions.run(new Runnable() {
									@Override
									public void run() {
										setVisible(false);
									}
								}))
						);
						needle_effect1.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect2.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect3.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect4.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
					}				
				}
			})));
		}else if(needleIndex==2&&needle_effect2.getColor().a==0){
			needle_effect2.addAction(Actions.alpha(1, 0.5f));
			// Needles 2 and 3 narrow the wound twice as much, matching their weight of 2 in the
			// constructor's needleNum.
			wound.addAction(Actions.scaleBy(-0.1f*2*getScaleX(), 0, 0.2f));
			
			needle_effect2.addAction(Actions.after(Actions.run(new Runnable() {
				@Override
				public void run() {
					if(needle_effect1.getColor().a==1&&needle_effect2.getColor().a==1&&needle_effect3.getColor().a==1&&needle_effect4.getColor().a==1){
						wound.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f),			
								Actions.run(new Runnable() {
									@Override
									public void run() {
										setVisible(false);
									}
								}))
						);
						needle_effect1.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect2.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect3.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect4.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
					}				
				}
			})));
		}else if(needleIndex==3&&needle_effect3.getColor().a==0){
			needle_effect3.addAction(Actions.alpha(1, 0.5f));
			wound.addAction(Actions.scaleBy(-0.1f*2*getScaleX(), 0, 0.2f));
			
			needle_effect3.addAction(Actions.after(Actions.run(new Runnable() {
				@Override
				public void run() {
					if(needle_effect1.getColor().a==1&&needle_effect2.getColor().a==1&&needle_effect3.getColor().a==1&&needle_effect4.getColor().a==1){
						wound.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f),			
								Actions.run(new Runnable() {
									@Override
									public void run() {
										setVisible(false);
									}
								}))
						);
						needle_effect1.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect2.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect3.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect4.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
					}				
				}
			})));
		}else if(needleIndex==4&&needle_effect4.getColor().a==0){
			needle_effect4.addAction(Actions.alpha(1, 0.5f));
			wound.addAction(Actions.scaleBy(-0.1f*getScaleX(), 0, 0.2f));
			
			needle_effect4.addAction(Actions.after(Actions.run(new Runnable() {
				@Override
				public void run() {
					if(needle_effect1.getColor().a==1&&needle_effect2.getColor().a==1&&needle_effect3.getColor().a==1&&needle_effect4.getColor().a==1){
						wound.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f),			
								Actions.run(new Runnable() {
									@Override
									public void run() {
										setVisible(false);
									}
								}))
						);
						needle_effect1.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect2.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect3.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
						needle_effect4.addAction(Actions.sequence(Actions.delay(1f),Actions.alpha(0,0.5f)));
					}				
				}
			})));
		}
	}
	
	/**
	 * Each call adds the drag's |x|+|y|, capped at the wound height times |sin|+|cos| of the
	 * rotation divided by 57.18; at rotation 0 the cap is just the wound height. The frame's delta
	 * time is added per call, so the timer advances only on frames that call this.
	 */
	public void stunGunPan(float x, float y) {
		if((Math.abs(x)+Math.abs(y))>=wound.getHeight()*(Math.abs(MathUtils.sin((float)(getRotation()/57.18)))+Math.abs(MathUtils.cos((float)(getRotation()/57.18)))))
			stunGunPanDistance+=wound.getHeight()*(Math.abs(MathUtils.sin((float)(getRotation()/57.18)))+Math.abs(MathUtils.cos((float)(getRotation()/57.18))));
		else
			stunGunPanDistance+=(Math.abs(x)+Math.abs(y));
		
		stunGunPanTime+=Gdx.graphics.getDeltaTime(); 
		
		// After 0.5s of calls the wound narrows toward 0.7 of its width, after 1s toward 0.5,
		// about its horizontal centre instead of the needle pivot; each call queues a new scaleTo.
		if(stunGunPanTime>1){
			wound.setOriginX(wound.getWidth()/2);
			wound.addAction(Actions.scaleTo(0.5f, 1, 0.5f));
		}else if(stunGunPanTime>0.5){
			wound.setOriginX(wound.getWidth()/2);
			wound.addAction(Actions.scaleTo(0.7f, 1, 0.5f));
		}	
			
		// Completion needs both 1.5s of calls and half the gathered distance reaching the cap: at
		// rotation 0 with wound height h, a total drag of 2h. Then _wound replaces the fading
		// wound, stays 1.5s, fades and hides the widget.
		if(stunGunPanTime>=1.5&&(stunGunPanDistance/2)>=wound.getHeight()*(Math.abs(MathUtils.sin((float)(getRotation()/57.18)))+Math.abs(MathUtils.cos((float)(getRotation()/57.18))))){
			_wound.setVisible(true);
			wound.addAction(Actions.alpha(0,0.5f));
			_wound.addAction(Actions.sequence(Actions.delay(1.5f),Actions.alpha(0,0.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							setVisible(false);
						}
					})));
		}
	}
}
