/*
 * Stands in for the phone's OpenGL ES 1.x driver (javax.microedition.khronos.opengles.GL10, which
 * Robolectric does not provide): draws nothing, answers the few queries libGDX makes with sane
 * values (version strings, texture ids, the maximum texture size) and every other call with 0.
 * It is GL10 only, not GL11, so libGDX takes its GL10 path, the one the game's GL10 calls use.
 */
package com.ixvelor.thedentist.host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

final class HostGL10 {
	private HostGL10() {
	}

	static GL10 create() {
		AtomicInteger ids = new AtomicInteger(1);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, a) -> {
			switch (method.getName()) {
			case "glGetString":
				int name = (Integer) a[0];
				return name == GL10.GL_VERSION ? "OpenGL ES-CM 1.1 (host stand-in)" : name == GL10.GL_EXTENSIONS ? "" : "host stand-in";
			case "glGenTextures": // (n, int[], offset) or (n, IntBuffer)
				for (int i = 0; i < (Integer) a[0]; i++)
					put(a[1], a.length > 2 ? (Integer) a[2] + i : i, ids.getAndIncrement());
				return null;
			case "glGetIntegerv": // (pname, int[], offset) or (pname, IntBuffer)
				int pname = (Integer) a[0];
				put(a[1], a.length > 2 ? (Integer) a[2] : 0, pname == GL10.GL_MAX_TEXTURE_SIZE ? 4096 : pname == GL10.GL_MAX_TEXTURE_UNITS ? 2 : 0);
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == a[0];
			case "toString":
				return "HostGL10";
			default:
				Class<?> r = method.getReturnType();
				return r == int.class ? 0 : r == boolean.class ? false : r == float.class ? 0f : null;
			}
		});
	}

	private static void put(Object target, int index, int value) {
		if (target instanceof int[])
			((int[]) target)[index] = value;
		else
			((IntBuffer) target).put(((IntBuffer) target).position() + index, value);
	}
}
