/*
 * Stands in for libGDX's native library loader (GdxNativesLoader.load, run by AndroidApplication's
 * static initialiser): the host loads no libgdx natives at all; the few native methods the game
 * reaches have Java bodies in the other Shadow* classes here.
 */
package com.ixvelor.thedentist.host;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GdxNativesLoader.class, isInAndroidSdk = false)
public class ShadowGdxNativesLoader {
	@Implementation
	public static void load() {
	}
}
