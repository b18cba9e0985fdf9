package com.ixvelor.thedentist;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The "tap Done" hint over the done button. Like NextSpine it neither updates nor draws until show(),
 * which starts the loop; further calls leave it running.
 */
public class DoneSpine extends NextSpine {

	public DoneSpine(Assets assets, SpriteBatch batch) {
		super(assets.spine_done, "data/spine/done.json");
	}
}
