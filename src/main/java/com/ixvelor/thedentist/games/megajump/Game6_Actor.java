/*
 * Animated character for the jumping game. jump starts a three-frame animation that act advances
 * each frame; the animation enables movement once its second frame is reached and returns to the
 * idle frame when it ends. draw paints the current frame at the actor's position, and getRectangle
 * reports its bounds.
 */
package com.ixvelor.thedentist.games.megajump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

/*====Actor类====*/
public class Game6_Actor extends Actor {
	TextureRegion currentFrame = new TextureRegion();
	/**
	 * Holds atlas frames 1, 2 and 0 in that order, so idle frame 0 is also the last jump frame.
	 */
	TextureRegion[] regions = new TextureRegion[3];
	Animation jumpAnimation;
	Rectangle rectangle;
	int state;
	float stateTime;
	boolean canMove;
	
	public Game6_Actor(final TextureAtlas atlas){
		regions[0] = new TextureRegion(atlas.findRegion("game6_actor", 1));
		regions[1] = new TextureRegion(atlas.findRegion("game6_actor", 2));
		regions[2] = new TextureRegion(atlas.findRegion("game6_actor", 0));

		// 0.2 s per frame makes the jump last 0.6 s; isAnimationFinished becomes true once
		// stateTime passes that.
		jumpAnimation = new Animation(0.2f, regions);
		rectangle = new Rectangle();
		state = 0;
		stateTime = 0;
		canMove = false;
		
		setSize(regions[0].getRegionWidth(), regions[0].getRegionHeight());
	}
	
	public void act(float delta) {
	
		if(state == 0){
			currentFrame = regions[2];
		}
		
		else if(state == 1){
			// Advances by the global frame delta, not by the delta passed to act.
			stateTime += Gdx.graphics.getDeltaTime();
			currentFrame = jumpAnimation.getKeyFrame(stateTime);
			if(jumpAnimation.isAnimationFinished(stateTime))
				state = 0;
			// canMove turns true at the second frame (0.2–0.4 s) and is not cleared again in this
			// class, so move works from the first jump on.
			if (currentFrame == regions[1])
				canMove = true;
		}
		
		super.act(delta);
	}
	
	public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Draws at the region's own size, ignoring actor scale and rotation.
        batch.draw(currentFrame, getX(), getY());
	}

	public void move(float translation){
		if(canMove)
			this.setY(getY()+translation);
	}
	
	public void jump(){
		// Calls made during a jump are ignored, so the animation is not restarted mid-air.
		if(this.state != 1){
			this.state = 1;
			// restart the jump animation from its first frame
			this.stateTime = 0;
		}
	}
	
	public Rectangle getRectangle(){
		// Returns the same Rectangle on each call, refreshed with the current bounds; callers must
		// copy it to keep a value.
		this.rectangle.set(this.getX(), this.getY(), this.getWidth(), this.getHeight());
		return this.rectangle;
	}
}
