package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * The "tap Next" hint beside the dialogue's next button. It neither updates nor draws while spine_state is 0; show() starts the
 * loop and further calls leave it running.
 */
public class NextSpine extends Widget {
	private SkeletonRenderer renderer;
	private Skeleton skeleton;
	private AnimationState state;
	private PolygonSpriteBatch polygonBatch;
	private int spine_state;

	public NextSpine(Assets assets, SpriteBatch batch) {
		this(assets.spine_next, "data/spine/nexttx.json");
	}

	/** The skeleton file and its atlas; PlaySpine, DoneSpine and RightSpine are the same hint with their own. */
	protected NextSpine(TextureAtlas atlas, String skeletonFile) {
		renderer = new SkeletonRenderer();

		SkeletonJson json = new SkeletonJson(atlas);
		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal(skeletonFile));

		skeleton = new Skeleton(skeletonData);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setTimeScale(1);
		state.setAnimation(0, "animation", true);

		polygonBatch = new PolygonSpriteBatch();

		spine_state = 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(spine_state!= 0){
			state.update(delta);
			state.apply(skeleton);
			// The skeleton follows the widget's position.
			skeleton.setPosition(getX(), getY());
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(spine_state!=0){
			// Takes the stage batch's projection and transform at every draw, so the group's
			// transform applies too.
			batch.end();
			if (polygonBatch == null) polygonBatch = new PolygonSpriteBatch();
			polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
			polygonBatch.setTransformMatrix(batch.getTransformMatrix());
			polygonBatch.begin();
			renderer.draw(polygonBatch, skeleton);
			polygonBatch.end();
			batch.begin();
		}
	}

	public void show(){
		spine_state = 1;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage == null && polygonBatch != null) {
			polygonBatch.dispose();
			polygonBatch = null;
		}
	}

}
