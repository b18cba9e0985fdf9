package com.ixvelor.thedentist.games.megajump;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

/**
 * Pooled prop of the jumping game. Every prop works the same; the picture is a random one of
 * frames 0 to 10. It stays hidden until InitPositons().
 */
public class Game6_Props extends Actor implements Pool.Poolable {
	TextureRegion region;
	Rectangle rectangle;
	
	public Game6_Props(TextureAtlas atlas){
		region = new TextureRegion(atlas.findRegion("game6_props", MathUtils.random(0, 10)));
		rectangle = new Rectangle();
		
		setSize(region.getRegionWidth(), region.getRegionHeight());
		
		this.setVisible(false);
	}
	
	public void InitPositons(float x, float y){
		this.setPosition(x, y);
		this.setVisible(true);
	}
	
	public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY());
	}

	/**
	 * The world scrolls down while the actor climbs, so props move down by translation.
	 */
	public void move(float translation){
		this.setY(getY()-translation);
	}
	
	/**
	 * Always returns the same Rectangle instance, overwritten on every call.
	 */
	public Rectangle getRectangle(){
		this.rectangle.set(this.getX(), this.getY(), this.getWidth(), this.getHeight());
		return this.rectangle;
	}

	/**
	 * Eaten props are freed without leaving the stage, so a freed prop must stop drawing.
	 */
	@Override
	public void reset() {
		this.setVisible(false);
	}
}
