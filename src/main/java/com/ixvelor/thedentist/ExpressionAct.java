package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws the patient's current expression. The screens call setExpression every frame, so the
 * same animation keeps playing and only a new one starts again from its first frame.
 */
public class ExpressionAct extends Actor {

	float stateTime = 0;
	Animation animation;

	@Override
	public void act(float delta) {
		super.act(delta);
		// Time only advances while the stage acts, so a paused game stage freezes the face.
		stateTime += delta;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Nothing to draw before the first setExpression.
		if(animation == null)
			return;
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// The animation's own play mode applies: loops loop and NORMAL ones stop on their last frame.
		batch.draw(animation.getKeyFrame(stateTime), getX(), getY());
	}

	public void setExpression(Animation ani, float x, float y){
		if(animation != ani){
			animation = ani;
			stateTime = 0;
		}
		setPosition(x, y);
	}
}
