package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The hint to flip the props board over to its second page. Like NextSpine it neither updates nor draws until show(),
 * which starts the loop; further calls leave it running.
 */
public class RightSpine extends NextSpine {

	public RightSpine(Assets assets, SpriteBatch batch) {
		super(assets.spine_right, "data/spine/right.json");
	}
}
