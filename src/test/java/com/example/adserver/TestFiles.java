package com.example.adserver;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The tests' helpers for what they serve and leave behind: bytes, pictures, a GIF, files and singletons. */
public final class TestFiles {

	/** A 1x1 GIF of two frames, red then blue, 100 ms each. */
	public static final byte[] GIF = bytes(
			'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xff, 0, 0, 0, 0, 0xff,
			0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
			0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 1, 0,
			0x3b);

	/**
	 * Keeps only the low eight bits of each value, so 0xff becomes the byte -1 and a char such as
	 * 'G' stays as written.
	 */
	public static byte[] bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			data[i] = (byte) values[i];
		}
		return data;
	}

	/** A picture of one colour, encoded. */
	public static byte[] image(int width, int height, Bitmap.CompressFormat format, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the top of the 0 to 100 range; PNG is lossless and ignores it.
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	public static void serve(File folder, String name, byte[] data) throws Exception {
		File file = new File(folder, name);
		// Makes any folders that the name holds, so a name such as "a/b.htm" can be served too.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/**
	 * Depth first: a folder is emptied before its own delete, which fails on a folder that still
	 * has children. A plain file or a missing path lists null and only gets the delete.
	 */
	public static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Drops a singleton kept in the static field "instance", so that the next test makes its own. */
	public static void forgetInstance(Class<?> type) throws Exception {
		// Throws NoSuchFieldException when the class declares no such field; the field must be
		// static, since set is given no owner.
		Field instance = type.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
