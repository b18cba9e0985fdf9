/*
 * Stands in for the native half of libGDX's BufferUtils (libgdx.so): direct buffers come from
 * ByteBuffer.allocateDirect and are freed by the garbage collector; copies write from the start of
 * the destination plus the byte offset, ignoring its position and limit, as the C memcpy does.
 */
package com.ixvelor.thedentist.host;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BufferUtils.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowBufferUtils {
	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}

	@Implementation
	protected static void freeMemory(ByteBuffer buffer) {
	}

	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		floats(dst, 0).put(src, offset, numFloats);
	}

	// In the copies below offsets and counts are in bytes, as BufferUtils passes them.
	@Implementation
	protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		floats(dst, dstOffset).put(src, srcOffset >> 2, numBytes >> 2);
	}

	@Implementation
	protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ints(dst, dstOffset).put(src, srcOffset >> 2, numBytes >> 2);
	}

	@Implementation
	protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		shorts(dst, dstOffset).put(src, srcOffset >> 1, numBytes >> 1);
	}

	@Implementation
	protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		bytes(dst, dstOffset).put(src, srcOffset, numBytes);
	}

	/** The destination's memory from byteOffset on, whatever its position and limit. */
	private static ByteBuffer bytes(Buffer dst, int byteOffset) {
		ByteBuffer b = ((ByteBuffer) dst).duplicate().order(ByteOrder.nativeOrder());
		b.clear();
		b.position(byteOffset);
		return b.slice().order(ByteOrder.nativeOrder());
	}

	private static FloatBuffer floats(Buffer dst, int byteOffset) {
		if (dst instanceof ByteBuffer)
			return bytes(dst, byteOffset).asFloatBuffer();
		FloatBuffer f = ((FloatBuffer) dst).duplicate();
		f.clear();
		f.position(byteOffset >> 2);
		return f;
	}

	private static IntBuffer ints(Buffer dst, int byteOffset) {
		if (dst instanceof ByteBuffer)
			return bytes(dst, byteOffset).asIntBuffer();
		IntBuffer i = ((IntBuffer) dst).duplicate();
		i.clear();
		i.position(byteOffset >> 2);
		return i;
	}

	private static ShortBuffer shorts(Buffer dst, int byteOffset) {
		if (dst instanceof ByteBuffer)
			return bytes(dst, byteOffset).asShortBuffer();
		ShortBuffer s = ((ShortBuffer) dst).duplicate();
		s.clear();
		s.position(byteOffset >> 1);
		return s;
	}
}
