/*
 * Widget that plays a Spine skeleton, loaded from data/spine/kuang2.json with the assets' atlas,
 * after takePhoto is called. spine_state gates both act and draw: it is 0 until takePhoto sets it
 * to 1, and the listener sets it back to 0 when the animation completes, which hides the widget
 * again. Drawing pauses the stage's SpriteBatch and renders through the widget's own
 * PolygonSpriteBatch.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class PhotoSpine extends Widget {
	private SkeletonRenderer renderer;
	private Skeleton skeleton;
	private AnimationState state;
	private PolygonSpriteBatch polygonBatch;
	private int spine_state;

	public PhotoSpine(Assets assets, SpriteBatch batch) {
		renderer = new SkeletonRenderer();

		SkeletonJson json = new SkeletonJson(assets.spine_photo);
		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("data/spine/kuang2.json"));

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(239, 0);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		// A time scale of 1.5 plays the non-looping animation3 at one and a half times its
		// authored speed.
		state.setTimeScale(1.5f);
		state.setAnimation(0, "animation3", false);
		state.addListener(new AnimationState.AnimationStateListener() {
			@Override
			public void complete(int trackIndex, int loopCount) {
				spine_state = 0;
			}

			@Override
			public void start(int trackIndex) {
			}

			@Override
			public void event(int trackIndex, Event event) {
			}

			@Override
			public void end(int trackIndex) {
			}
		});

		polygonBatch = new PolygonSpriteBatch();
		// Sharing the stage batch's projection makes both batches draw in the same coordinates.
		polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
		
		spine_state = 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(spine_state!= 0){
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(spine_state!=0){
			// The stage batch must end before the polygon batch begins, and restart afterwards,
			// because only one batch can draw at a time.
			batch.end();
			if(polygonBatch == null){
				polygonBatch = new PolygonSpriteBatch();
				polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
			}
			polygonBatch.begin();
			renderer.draw(polygonBatch, skeleton);
			polygonBatch.end();
			batch.begin();
		}
	}
	
	public void takePhoto(){
		spine_state = 1;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// Leaving the stage frees the batch's GPU resources, and draw rebuilds the batch if the
		// widget is added back.
		if(stage == null && polygonBatch != null){
			polygonBatch.dispose();
			polygonBatch = null;
		}
	}

}
