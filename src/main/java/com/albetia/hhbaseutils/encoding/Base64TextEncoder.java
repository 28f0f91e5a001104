/*
 * Encodes bytes to Base64 three at a time: encodeAtom splits 24 bits into four 6-bit indexes into
 * ALPHABET. A character's position in ALPHABET is its 6-bit value, and Base64StreamDecoder builds
 * its lookup table from the same array.
 */
package com.albetia.hhbaseutils.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编码（标准字母表，用 = 补齐）。每行 57 个字节，即 76 个字符。
 */
public class Base64TextEncoder extends TextEncoder {

	static final char[] ALPHABET = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
			'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' };

	@Override
	protected int bytesPerLine() {
		return 57;
	}

	@Override
	protected int bytesPerAtom() {
		return 3;
	}

	/**
	 * Writes 4 characters for 1 to 3 bytes; a short atom is padded with '='.
	 */
	@Override
	protected void encodeAtom(OutputStream outStream, byte[] atomBuffer, int offset, int length)
			throws IOException {
		// & 0xff undoes sign extension, so byte -1 becomes 255; missing bytes count as 0.
		int a = atomBuffer[offset] & 0xff;
		int b = length > 1 ? atomBuffer[offset + 1] & 0xff : 0;
		int c = length > 2 ? atomBuffer[offset + 2] & 0xff : 0;
		outStream.write(ALPHABET[a >>> 2]);
		outStream.write(ALPHABET[((a << 4) & 0x30) | (b >>> 4)]);
		if (length > 1) {
			outStream.write(ALPHABET[((b << 2) & 0x3c) | (c >>> 6)]);
		} else {
			// One byte 0xFF gives indexes 63 and 48, that is "/w", followed by "==".
			outStream.write('=');
		}
		if (length > 2) {
			outStream.write(ALPHABET[c & 0x3f]);
		} else {
			outStream.write('=');
		}
	}
}
