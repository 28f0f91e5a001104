/*
 * Decodes Base64 one 4-character atom at a time. The static VALUES table maps each ASCII character
 * to its 6-bit value from Base64TextEncoder.ALPHABET. encodeAtom collects four values, skipping
 * line breaks and counting '=' as padding, packs them into 24 bits and writes the bytes that the
 * padding leaves.
 */
package com.albetia.hhbaseutils.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Base64 解码：每个原子读 4 个字符，写出 1 到 3 个字节。换行符被跳过。
 */
public class Base64StreamDecoder extends StreamEncoder {

	/** 字符对应的 6 位值，-1 表示不是 Base64 字符 */
	private static final byte[] VALUES = new byte[128];

	static {
		// Every entry starts invalid and only the 64 alphabet characters get values, so '=' stays
		// -1; it is handled before the table is read.
		for (int i = 0; i < VALUES.length; i++) {
			VALUES[i] = -1;
		}
		for (int i = 0; i < Base64TextEncoder.ALPHABET.length; i++) {
			VALUES[Base64TextEncoder.ALPHABET[i]] = (byte) i;
		}
	}

	@Override
	protected int bytesPerLine() {
		return 72;
	}

	@Override
	protected int bytesPerAtom() {
		return 4;
	}

	/**
	 * Reads the next 4 characters ('\r' and '\n' do not count). Throws StreamExhaustedException
	 * when no character is left, and IOException for a character outside the alphabet. A last
	 * atom of 2 or 3 characters without '=' gives 1 or 2 bytes.
	 */
	@Override
	protected void encodeAtom(PushbackInputStream input, OutputStream output, int numBytes)
			throws IOException {
		int[] values = new int[4];
		int count = 0;
		int padding = 0;
		while (count < 4) {
			int ch = input.read();
			if (ch == -1) {
				break;
			}
			if (ch == '\r' || ch == '\n') {
				continue;
			}
			if (ch == '=') {
				padding++;
				values[count++] = 0;
				continue;
			}
			// A regular character after '=' in the same atom is rejected, as is any character
			// above 127.
			if (ch >= VALUES.length || VALUES[ch] == -1 || padding > 0) {
				throw new IOException("Bad Base64 character: " + (char) ch);
			}
			values[count++] = VALUES[ch];
		}
		if (count == 0) {
			throw new StreamExhaustedException();
		}
		// Bytes = characters - 1 - padding. 4 characters with one '=' give 2 bytes, and with two
		// '=' give 1. 3 characters without '=' give 2, with the missing value left at 0. A lone
		// character gives 0 and is rejected.
		int length = count - 1 - padding;
		if (length < 1) {
			throw new IOException("Bad Base64 atom");
		}
		int bits = (values[0] << 18) | (values[1] << 12) | (values[2] << 6) | values[3];
		// write keeps only the low 8 bits, so the shifts select the first, second and third byte
		// of the 24-bit group.
		output.write(bits >>> 16);
		if (length > 1) {
			output.write(bits >>> 8);
		}
		if (length > 2) {
			output.write(bits);
		}
	}
}
