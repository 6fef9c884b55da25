package ru.weltelor.android.auto.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the stand-in server (see StandInServer): the PNG images it serves, made in code as raw
 * PNG bytes (no AWT): a shaded picture for photos and avatars, and digits drawn for the captcha.
 */
final class Png {
	/** Digits 0-9 as 3x5 bitmaps, one row per 3 bits. */
	private static final int[][] DIGITS = {
			{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 3, 1, 7}, {5, 5, 7, 1, 1},
			{7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

	private Png() {
	}

	/** A width x height picture shaded from a colour that the seed picks. */
	static byte[] picture(String seed, int width, int height) {
		int hash = seed.hashCode();
		int[] rgb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int shade = 255 * (x + y) / (width + height);
				rgb[y * width + x] = ((((hash >> 16) & 0xff) + shade) / 2 << 16)
						| ((((hash >> 8) & 0xff) + 255 - shade) / 2 << 8) | (hash & 0xff);
			}
		}
		return encode(width, height, rgb);
	}

	/** The text's digits, dark on light, each cell of the 3x5 font drawn as a 5x5 block. */
	static byte[] digits(String text) {
		int scale = 5;
		int width = text.length() * 4 * scale + 2 * scale;
		int height = 7 * scale;
		int[] rgb = new int[width * height];
		java.util.Arrays.fill(rgb, 0xf0f0e0);
		for (int i = 0; i < text.length(); i++) {
			int[] glyph = DIGITS[text.charAt(i) - '0'];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((glyph[row] >> (2 - col) & 1) == 0) {
						continue;
					}
					for (int dy = 0; dy < scale; dy++) {
						for (int dx = 0; dx < scale; dx++) {
							int x = scale + (i * 4 + col) * scale + dx;
							int y = scale + row * scale + dy;
							rgb[y * width + x] = 0x203060;
						}
					}
				}
			}
		}
		return encode(width, height, rgb);
	}

	private static byte[] encode(int width, int height, int[] rgb) {
		byte[] raw = new byte[height * (1 + width * 3)];
		int at = 0;
		for (int y = 0; y < height; y++) {
			raw[at++] = 0;
			for (int x = 0; x < width; x++) {
				int pixel = rgb[y * width + x];
				raw[at++] = (byte) (pixel >> 16);
				raw[at++] = (byte) (pixel >> 8);
				raw[at++] = (byte) pixel;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8;
		header[9] = 2;
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] word = new byte[4];
		putInt(word, 0, data.length);
		out.write(word, 0, 4);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		putInt(word, 0, (int) crc.getValue());
		out.write(word, 0, 4);
	}

	private static void putInt(byte[] target, int at, int value) {
		target[at] = (byte) (value >>> 24);
		target[at + 1] = (byte) (value >>> 16);
		target[at + 2] = (byte) (value >>> 8);
		target[at + 3] = (byte) value;
	}
}
