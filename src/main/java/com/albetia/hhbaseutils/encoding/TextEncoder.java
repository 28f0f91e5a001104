/*
 * Encodes bytes as text line by line. encodeStream reads up to bytesPerLine bytes into a buffer
 * and passes them to the abstract encodeAtom in bytesPerAtom slices. It ends each full line with a
 * newline through the PrintStream that initOutput sets up. A short or empty read stops encoding,
 * so a short last line gets no line end.
 */
package com.albetia.hhbaseutils.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 把byte数组转换为文本（使用8859_1）
 * 
 */
public abstract class TextEncoder {

	/**
	 * Wraps the current output stream; initOutput replaces it at the start of every encodeStream,
	 * and the default encodeLineEnd prints through it.
	 */
	protected PrintStream out;

	/**
	 * 每行字节
	 */
	protected abstract int bytesPerLine();

	/**
	 * 原子中字节数
	 */
	protected abstract int bytesPerAtom();

	protected void initOutput(OutputStream out) {
		this.out = new PrintStream(out);
	}

	protected void encodeBufferStart(OutputStream output) {
		// Nothing
	}

	protected void encodeAtomCount(OutputStream output, int numBytes) {
		// Nothing
	}

	/**
	 * 针对特殊的字节编码系统的特殊操作
	 */
	protected abstract void encodeAtom(OutputStream outStream,
			byte[] atomBuffer, int offset, int length) throws IOException;

	protected void encodeLineEnd(OutputStream output) {
		out.println();
	}

	/**
	 * 读取每行数据至缓存区
	 * 
	 * @param inStream
	 *            需要编码的字节流
	 * @param buffer
	 *            保存每行数据的缓存区
	 * @throws IOException
	 */
	protected int readBuffer(InputStream inStream, byte[] buffer)
			throws IOException {
		// Fills buffer until it is full or the stream ends and returns the count, 0 when nothing
		// was left.
		int i;
		for (i = 0; i < buffer.length; i++) {
			int val = inStream.read();
			if (val == -1)
				break;
			buffer[i] = (byte) val;
		}
		return i;
	}

	/**
	 * 把输入流字节转换为编码文本
	 * 
	 * @param inStream
	 *            需要编码的字节流
	 * @param outStream
	 *            编码后的输出流
	 * @throws IOException
	 */
	public void encodeStream(InputStream inStream, OutputStream outStream)
			throws IOException {
		int j, numberBytes;
		byte[] tmpbuffer = new byte[bytesPerLine()];

		initOutput(outStream);
		// This runs once, before the first line.
		encodeBufferStart(outStream);
		for (;;) {
			numberBytes = readBuffer(inStream, tmpbuffer);
			if (numberBytes == 0) {
				break;
			}

			encodeAtomCount(outStream, numberBytes);
			// With 3-byte atoms and 7 bytes read, slices start at 0, 3 and 6, and the one at 6 is
			// 1 byte long.
			for (j = 0; j < numberBytes; j += bytesPerAtom()) {
				if (j + bytesPerAtom() <= numberBytes) {
					encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
				} else {
					encodeAtom(outStream, tmpbuffer, j, (numberBytes) - j);
				}
			}

			// A short line means the input is exhausted. If the input length is an exact multiple
			// of bytesPerLine, the next read returns 0 and encoding ends after a trailing line
			// end.
			if (numberBytes < bytesPerLine()) {
				break;
			} else {
				encodeLineEnd(outStream);
			}
		}
	}

	/**
	 * 把byte数组编码为字符串
	 */
	public String encodeToString(byte[] aBuffer) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ByteArrayInputStream inStream = new ByteArrayInputStream(aBuffer);
		try {
			encodeStream(inStream, outStream);
			// The text is read back as ISO-8859-1, and any exception from encoding is rethrown as
			// an Error.
			return outStream.toString("8859_1");
		} catch (Exception e) {
			throw new Error("CharacterEncoder.encode internal error");
		}
	}
}
