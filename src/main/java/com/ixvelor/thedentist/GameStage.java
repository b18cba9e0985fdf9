/*
 * Stage that ignores touch-downs from any pointer but the first, so extra fingers in a multi-touch
 * gesture never reach the actors.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class GameStage extends Stage{

    public GameStage(float width, float height, boolean keepAspectRatio, SpriteBatch batch) {
        super(width, height, keepAspectRatio, batch);
    }

    public boolean touchDown (int x, int y, int pointer, int button) {
        if(pointer>0)
            return false;

        return super.touchDown(x,y,pointer,button);
    }
}
