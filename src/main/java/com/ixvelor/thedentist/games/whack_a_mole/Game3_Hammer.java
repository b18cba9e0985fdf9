/*
 * Plays the hammer's hit: hit() shows the actor in front of its siblings and restarts four frames
 * of 0.05 seconds, and draw() advances the clock and hides the actor once the 0.2-second run ends.
 */
package com.ixvelor.thedentist.games.whack_a_mole;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Game3_Hammer extends Actor {

    TextureRegion[] regions;

    TextureRegion currentFrame;

    Animation hitAnimation;

    float stateTime;
    int state;

    public Game3_Hammer(TextureAtlas atlas) {
        regions = new TextureRegion[4];

        // Atlas frame 0 is placed last, so it is the frame left showing once the animation has
        // finished.
        regions[0] = new TextureRegion(atlas.findRegion("game3_hammer", 1));
        regions[1] = new TextureRegion(atlas.findRegion("game3_hammer", 2));
        regions[2] = new TextureRegion(atlas.findRegion("game3_hammer", 3));
        regions[3] = new TextureRegion(atlas.findRegion("game3_hammer", 0));

        currentFrame = new TextureRegion();

        hitAnimation = new Animation(0.05f, regions);

        stateTime = 0f;
        state = 0;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Time advances in draw() rather than act(), and only while state is 1; after finishing,
        // stateTime stays past the end.
        if (state == 1) {
            stateTime += Gdx.graphics.getDeltaTime();
            if (hitAnimation.isAnimationFinished(stateTime)) {
                state = 0;
                this.setVisible(false);
            }
        }

        // Non-looping, so any time beyond 0.2 seconds returns the last frame.
        currentFrame = hitAnimation.getKeyFrame(stateTime, false);

        // Draws at the frame's own size at the actor position, ignoring the actor's size, scale
        // and rotation.
        batch.draw(currentFrame, getX(), getY());
    }

    public void hit() {
        this.setVisible(true);
        // toFront moves the hammer to the end of its parent's children so it is drawn above them.
        this.toFront();

        stateTime = 0f;

        state = 1;
    }

}
