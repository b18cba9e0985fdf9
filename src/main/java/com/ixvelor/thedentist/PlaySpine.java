package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The "tap Play" hint on the main menu: the NextSpine hint with its own skeleton, looping from
 * construction until the caller hides it.
 */
public class PlaySpine extends NextSpine {

	public PlaySpine(Assets assets, SpriteBatch batch) {
		super(assets.spine_play, "data/spine/play.json");
		show();
	}
}
