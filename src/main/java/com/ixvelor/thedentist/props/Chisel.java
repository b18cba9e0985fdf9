/*
 * Chisel prop with three states: 0 shows a static frame, 1 holds the last hit frame and 2 plays a
 * five-frame hit animation. The animation is advanced inside draw, and it falls back to state 1
 * when it ends. hit starts the animation with a sound, move switches to the held frame, and reset
 * returns to static before delegating to Props.reset.
 */
package com.ixvelor.thedentist.props;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.Props;

public class Chisel extends Props {
    TextureRegion staticFrame;
    TextureRegion regions[];
    TextureRegion currentFrame;
    Animation hitAnimation;
    float stateTime;
    int state;
    Rectangle rectangle;
    Assets assets;

    public Chisel(TextureAtlas atlas, Assets assets) {
        this.assets = assets;

        staticFrame = atlas.findRegion("chisel_static");

        regions = new TextureRegion[5];
        regions[0] = atlas.findRegion("chisel", 0);
        regions[1] = atlas.findRegion("chisel", 1);
        regions[2] = atlas.findRegion("chisel", 2);
        regions[3] = atlas.findRegion("chisel", 3);
        regions[4] = atlas.findRegion("chisel", 4);
        hitAnimation = new Animation(0.1f, regions);

        stateTime = 0;
        state = 0;
        rectangle = new Rectangle();
        setSize(staticFrame.getRegionWidth(), staticFrame.getRegionHeight());
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (state == 0) {
            currentFrame = staticFrame;
            batch.draw(currentFrame, getX(), getY());
        } else if (state == 1) {
            currentFrame = regions[4];
            batch.draw(currentFrame, getX() - 90, getY());

        } else if (state == 2) {
            // Time advances during drawing, so the animation only progresses while the chisel is
            // drawn. Five frames at 0.1 s end after 0.5 s.
            stateTime += Gdx.graphics.getDeltaTime();
            currentFrame = hitAnimation.getKeyFrame(stateTime, false);
            if (hitAnimation.isAnimationFinished(stateTime))
                state = 1;
            batch.draw(currentFrame, getX() - 90, getY());
        }

    }

    public void hit() {
        // A hit during a running hit is ignored; otherwise it restarts from the first frame.
        if (state != 2) {
            stateTime = 0;
            state = 2;
            AudioManager.getInstance().play(assets.sound_cockroach_hit);
        }
    }

    public void move() {
        state = 1;
    }

    @Override
    public void reset() {
        state = 0;
        stateTime = 0;
        super.reset();
    }

    public Rectangle getRectangle() {
        // A 47x47 box inside the frame that was shifted 90 px left, at (x-79, y+114).
        rectangle.set(getX() - 90 + 11, getY() + 114, 47, 47);
        return rectangle;
    }

    public int getState() {
        return state;
    }
}
