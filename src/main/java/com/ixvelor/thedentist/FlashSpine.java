/*
 * Draws a looping star skeleton animation that stays hidden and frozen until showFlash is called.
 * Once shown, act advances and poses the skeleton each frame. The draw method then pauses the
 * stage's sprite batch, renders the skeleton with its own polygon batch and resumes the stage
 * batch. That polygon batch is disposed when the widget leaves a stage and is rebuilt on the next
 * draw.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class FlashSpine extends Widget {

    private SkeletonRenderer renderer;
    private PolygonSpriteBatch polygonBatch;
    private AnimationState state;
    private int spine_state;
    private Skeleton skeleton;

    public FlashSpine(Assets assets, SpriteBatch batch) {
        renderer = new SkeletonRenderer();

        SkeletonJson json = new SkeletonJson(assets.spine_star);
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("data/spine/star.json"));


        skeleton = new Skeleton(skeletonData);
        // Fixed stage coordinates; the widget's own position does not move the skeleton.
        skeleton.setPosition(240, 0);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);

        state.setTimeScale(1);
        // Track 0 loops, so the star keeps animating once shown.
        state.setAnimation(0, "animation", true);

        // Separate batch for the skeleton, sharing the stage batch's projection
        polygonBatch = new PolygonSpriteBatch();
        polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());

        spine_state = 0;

    }

    public void act(float f) {
        super.act(f);

        if(spine_state==0)
            return;

        // update advances time and apply poses the bones, and the world transforms must then be
        // recomputed before rendering.
        state.update(f);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    public void draw(SpriteBatch batch, float a) {
        if(spine_state==0)
            return;

        // The stage batch has to end before the polygon batch begins, and it is restarted
        // afterwards so later actors can still draw.
        batch.end();
        if(polygonBatch == null) {
            polygonBatch = new PolygonSpriteBatch();
            polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
        }
        polygonBatch.begin();

        renderer.draw(polygonBatch, skeleton);
        polygonBatch.end();
        batch.begin();
    }

    public void showFlash()
    {
        spine_state = 1;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the widget was removed, so the batch is released here and draw
        // recreates it if the widget is added again.
        if(stage == null && polygonBatch != null) {
            polygonBatch.dispose();
            polygonBatch = null;
        }
    }

}
