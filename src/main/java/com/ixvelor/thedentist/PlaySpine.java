package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * The "tap Play" hint on the main menu. It loops from construction until the caller hides it.
 */
public class PlaySpine extends Widget {
	private SkeletonRenderer renderer;
	private Skeleton skeleton;
	private AnimationState state;
	private PolygonSpriteBatch polygonBatch;

	public PlaySpine(Assets assets, SpriteBatch batch) {
		renderer = new SkeletonRenderer();

		SkeletonJson json = new SkeletonJson(assets.spine_play);
		SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("data/spine/play.json"));

		skeleton = new Skeleton(skeletonData);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setTimeScale(1);
		state.setAnimation(0, "animation", true);

		polygonBatch = new PolygonSpriteBatch();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		state.update(delta);
		state.apply(skeleton);
		// The skeleton follows the widget's position.
		skeleton.setPosition(getX(), getY());
		skeleton.updateWorldTransform();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Takes the stage batch's projection and transform at every draw, so the group's transform
		// applies too.
		batch.end();
		polygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
		polygonBatch.setTransformMatrix(batch.getTransformMatrix());
		polygonBatch.begin();
		renderer.draw(polygonBatch, skeleton);
		polygonBatch.end();
		batch.begin();
	}

}
