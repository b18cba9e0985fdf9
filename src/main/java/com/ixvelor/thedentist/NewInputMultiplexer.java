package com.ixvelor.thedentist;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

/**
 * Hands each input event to the screen's stages in the given order, the first one that handles it wins.
 */
public class NewInputMultiplexer extends InputMultiplexer {

	public NewInputMultiplexer(InputProcessor... processors) {
		super(processors);
	}
}
