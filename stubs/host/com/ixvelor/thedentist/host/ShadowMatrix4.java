/*
 * Stands in for the native half of libGDX's Matrix4 (libgdx.so): Java bodies of its static JNI
 * methods, on column-major float[16] matrices as the C code uses them.
 */
package com.ixvelor.thedentist.host;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Matrix4.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowMatrix4 {
	private static final int MUL = 0, PRJ = 1, ROT = 2;

	/** a = a * b */
	@Implementation
	public static void mul(float[] a, float[] b) {
		float[] r = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				for (int k = 0; k < 4; k++)
					r[row + 4 * col] += a[row + 4 * k] * b[k + 4 * col];
		System.arraycopy(r, 0, a, 0, 16);
	}

	@Implementation
	public static boolean inv(float[] values) {
		Matrix4 m = new Matrix4(values);
		try {
			m.inv(); // libGDX's Java inverse; throws on a singular matrix, where the native returns false
		} catch (RuntimeException singular) {
			return false;
		}
		System.arraycopy(m.val, 0, values, 0, 16);
		return true;
	}

	@Implementation
	public static float det(float[] values) {
		return new Matrix4(values).det();
	}

	@Implementation
	public static void mulVec(float[] mat, float[] vec) {
		apply(mat, vec, 0, 1, 3, MUL);
	}

	@Implementation
	public static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		apply(mat, vecs, offset, numVecs, stride, MUL);
	}

	@Implementation
	public static void prj(float[] mat, float[] vec) {
		apply(mat, vec, 0, 1, 3, PRJ);
	}

	@Implementation
	public static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		apply(mat, vecs, offset, numVecs, stride, PRJ);
	}

	@Implementation
	public static void rot(float[] mat, float[] vec) {
		apply(mat, vec, 0, 1, 3, ROT);
	}

	@Implementation
	public static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		apply(mat, vecs, offset, numVecs, stride, ROT);
	}

	/** Each 3-vector: M*v with w = 1 (MUL), the same divided by w (PRJ), or the 3x3 part only (ROT). */
	private static void apply(float[] m, float[] v, int offset, int count, int stride, int mode) {
		for (int i = 0, o = offset; i < count; i++, o += stride) {
			float x = v[o], y = v[o + 1], z = v[o + 2], t = mode == ROT ? 0 : 1;
			float rx = m[0] * x + m[4] * y + m[8] * z + m[12] * t;
			float ry = m[1] * x + m[5] * y + m[9] * z + m[13] * t;
			float rz = m[2] * x + m[6] * y + m[10] * z + m[14] * t;
			float w = mode == PRJ ? 1 / (m[3] * x + m[7] * y + m[11] * z + m[15]) : 1;
			v[o] = rx * w;
			v[o + 1] = ry * w;
			v[o + 2] = rz * w;
		}
	}
}
