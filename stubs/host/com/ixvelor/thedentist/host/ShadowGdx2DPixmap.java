/*
 * Stands in for the native half of libGDX's Gdx2DPixmap (gdx2d in libgdx.so): images are decoded
 * with javax.imageio instead of stb_image, pixel memory is a direct ByteBuffer and the "native
 * pointer" a key into a map. Drawing one pixmap into another is not done (the stand-in GL never
 * reads pixels), so a converted pixmap keeps its cleared pixels.
 */
package com.ixvelor.thedentist.host;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Gdx2DPixmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowGdx2DPixmap {
	// bytes per pixel by gdx2d format: 1 alpha, 2 luminance-alpha, 3 RGB888, 4 RGBA8888, 5 RGB565, 6 RGBA4444
	private static final int[] BYTES = {0, 1, 2, 3, 4, 2, 2};
	private static final Map<Long, ByteBuffer> PIXELS = new ConcurrentHashMap<>();
	private static final Map<Long, Integer> FORMATS = new ConcurrentHashMap<>();
	private static final AtomicLong NEXT = new AtomicLong(1);
	private static volatile String failure = "";

	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			failure = "javax.imageio could not decode the image";
			return null;
		}
		int format = requestedFormat != 0 ? requestedFormat : image.getColorModel().hasAlpha() ? 4 : 3;
		ByteBuffer pixels = newPixmap(nativeData, image.getWidth(), image.getHeight(), format);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				put(pixels, format, image.getRGB(x, y));
		pixels.clear();
		return pixels;
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * BYTES[format]).order(ByteOrder.nativeOrder());
		long handle = NEXT.getAndIncrement();
		PIXELS.put(handle, pixels);
		FORMATS.put(handle, format);
		nativeData[0] = handle;
		nativeData[1] = width;
		nativeData[2] = height;
		nativeData[3] = format;
		return pixels;
	}

	@Implementation
	protected static void free(long pixmap) {
		PIXELS.remove(pixmap);
		FORMATS.remove(pixmap);
	}

	/** colour is gdx2d's 0xRRGGBBAA */
	@Implementation
	protected static void clear(long pixmap, int rgba) {
		ByteBuffer pixels = PIXELS.get(pixmap).duplicate().order(ByteOrder.nativeOrder());
		pixels.clear();
		while (pixels.hasRemaining())
			put(pixels, FORMATS.get(pixmap), rgba >>> 8 | rgba << 24);
	}

	@Implementation
	protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstW, int dstH) {
	}

	@Implementation
	public static void setBlend(int blend) {
	}

	@Implementation
	public static void setScale(int scale) {
	}

	@Implementation
	public static String getFailureReason() {
		return failure;
	}

	private static void put(ByteBuffer px, int format, int argb) {
		int a = argb >>> 24, r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
		switch (format) {
		case 1: px.put((byte) a); break;
		case 2: px.put((byte) ((r + g + b) / 3)).put((byte) a); break;
		case 3: px.put((byte) r).put((byte) g).put((byte) b); break;
		case 4: px.put((byte) r).put((byte) g).put((byte) b).put((byte) a); break;
		case 5: px.putShort((short) (r >> 3 << 11 | g >> 2 << 5 | b >> 3)); break;
		default: px.putShort((short) (r >> 4 << 12 | g >> 4 << 8 | b >> 4 << 4 | a >> 4));
		}
	}
}
