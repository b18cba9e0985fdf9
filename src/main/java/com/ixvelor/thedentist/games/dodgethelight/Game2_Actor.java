/*
 * Animates the germ, which hops in steps of 150 units under a small state machine. move() starts a
 * step; act() plays the move frames, applies the shift, then returns to pState. died() either
 * starts the death animation or, during a step, stores 3 in pState so death follows the shift.
 */
package com.ixvelor.thedentist.games.dodgethelight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;

public class Game2_Actor extends Actor {

	Animation jumpAnimation;
	Animation moveAnimation;
	Animation deathAnimation;
	TextureRegion[]jumpRegions;
	TextureRegion[]moveRegions;
	TextureRegion[]deathRegions;
	TextureRegion currentFrame;
	int number;
	/** state :
	 * 0-jump
	 * 1-move
	 * 2-change next tile
	 * 3-death
	 */
	int state;
	int pState;//previous state
	
	float stateTime;
	
	Assets assets;
	
	public Game2_Actor(TextureAtlas atlas,Assets assets) {
		this.assets=assets;
		currentFrame=new TextureRegion();
		
		// The jump loop plays frames 0,1,2,1,3 at 0.09 s each.
		jumpRegions=new TextureRegion[5];
		jumpRegions[0]=new TextureRegion(atlas.findRegion("game2_actor_jump",0));
		jumpRegions[1]=new TextureRegion(atlas.findRegion("game2_actor_jump",1));
		jumpRegions[2]=new TextureRegion(atlas.findRegion("game2_actor_jump",2));
		jumpRegions[3]=new TextureRegion(atlas.findRegion("game2_actor_jump",1));
		jumpRegions[4]=new TextureRegion(atlas.findRegion("game2_actor_jump",3));
		jumpAnimation=new Animation(0.09f, jumpRegions);
		jumpAnimation.setPlayMode(Animation.LOOP);
		
		moveRegions=new TextureRegion[2];
		for (int i = 0; i < moveRegions.length; i++) {
			moveRegions[i]=new TextureRegion(atlas.findRegion("game2_actor_move",i));
		}
		moveAnimation=new Animation(0.08f, moveRegions);
		
		deathRegions=new TextureRegion[4];
		for (int i = 0; i < deathRegions.length; i++) {
			deathRegions[i]=new TextureRegion(atlas.findRegion("game2_actor_died",i));
		}
		deathAnimation=new Animation(0.1f, deathRegions);
		
		currentFrame=jumpRegions[0];
		stateTime=0;
		state=0;pState=0;number=0;
		
		// Rotation turns the frame about the centre of the first jump frame.
		setOrigin(jumpRegions[0].getRegionWidth()/2, jumpRegions[0].getRegionHeight()/2);
		setTouchable(Touchable.disabled);
	}

	@Override
	public void act(float delta) {
		if(state==0){//jump
			setRotation(0);
			stateTime+=delta;
			currentFrame=jumpAnimation.getKeyFrame(stateTime, true);
		}else if(state==1){//move
			stateTime+=delta;
			currentFrame=moveAnimation.getKeyFrame(stateTime, false);
			// Two frames at 0.08 s each, so the shift lands 0.16 s after move().
			if(moveAnimation.isAnimationFinished(stateTime)){
				stateTime=0;
				state=2;
			}
		}else if (state==2) {//change next tile
			// The shift is 150 along the rotation: 0 goes up, -90 right (x+150), 90 left and -180
			// down.
			setPosition(getX()-MathUtils.sinDeg(getRotation())*150, 
					getY()+MathUtils.cosDeg(getRotation())*150);
			currentFrame=jumpRegions[0];
			state=pState;
			// A death queued by died() during the step takes effect here, together with its sound.
			if(pState==3){
				AudioManager.getInstance().play(assets.sound_game2_death);
			}
		}else {//death
			setRotation(0);
			stateTime+=delta;
			currentFrame=deathAnimation.getKeyFrame(stateTime, false);
		}
		
		setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
		
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {

	    Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

	    batch.draw(currentFrame, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(),
			getScaleY(), getRotation());
	}
	
	public boolean move(float degrees){
		boolean result=true;
		if((state==1||state==2)&&pState!=3){
			// Finish the step still in progress before starting the next one.
			setPosition(getX()-MathUtils.sinDeg(getRotation())*150, 
					getY()+MathUtils.cosDeg(getRotation())*150);
			currentFrame=jumpRegions[0];
			state=pState;
		}
		// The target must stay within x 17..467 and y 171..621, and the germ must be neither dead
		// nor dying. For example, from x 182 a step at 90 reaches 32 and is allowed, but a second
		// step would reach -118 and returns false.
		if(getX()-MathUtils.sinDeg(degrees)*150>=17&&getX()-MathUtils.sinDeg(degrees)*150<=467
				&&getY()+MathUtils.cosDeg(degrees)*150>=171&&getY()+MathUtils.cosDeg(degrees)*150<=621
				&&state!=3&&pState!=3){
			setRotation(degrees);
			state=1;pState=0;
			stateTime=0;
			// number changes by 1 for horizontal steps and by 3 for vertical ones; other angles
			// leave it unchanged.
			if(degrees==90) number-=1;
			else if(degrees==-180) number-=3;
			else if(degrees==-90) number+=1;
			else if (degrees==0) number+=3;
		}else {
			result=false;
		}
		return result;
	}
	
	public void died(){
		if(state!=3&&pState!=3){
			// During a step, death is deferred through pState so the step finishes first.
			if(state==1||state==2){
				pState=3;
			}else {
				AudioManager.getInstance().play(assets.sound_game2_death);
				state=3;
				stateTime=0;
			}
		}
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	public int getNumber() {
		return number;
	}
}
