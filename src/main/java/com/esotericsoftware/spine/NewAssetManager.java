package com.esotericsoftware.spine;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The game's asset manager: atlases, fonts, sounds and music from the internal files.
 */
public class NewAssetManager extends AssetManager {
}
