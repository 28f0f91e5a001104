/*
 * Encodes an input byte stream into output by splitting it into lines and each line into atoms
 * that subclasses encode. encode calls the prefix hook once, then loops: it takes a line length,
 * emits its atoms and calls the line-end hook. The loop runs until an atom encoder throws
 * StreamExhaustedException, and the suffix hook runs last.
 */
package com.albetia.hhbaseutils.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * 字节编码器，把一个字节流转化为另一个字符流
 * 
 */
public abstract class StreamEncoder {

	/** 每行字节 */
	protected abstract int bytesPerLine();

	/** 每原子中对应的编码字节数 */
	protected abstract int bytesPerAtom();

	/** 编码开始前的处理 */
	protected void encodeLinePrefix(PushbackInputStream input,
			OutputStream output) {
		// 默认什么也不做
	}

	/** 编码结束后的处理 */
	protected void encodeLineSuffix(PushbackInputStream input,
			OutputStream output) {
		// 默认什么也不做
	}

	/**
	 * 处理一行的读取，并返回该行长度
	 */
	protected int getLineLength(PushbackInputStream input, OutputStream output) {
		// By default every line has the fixed bytesPerLine length.
		return bytesPerLine();
	}

	/** 每行字节结尾后的处理 */
	protected void encodeLineEnd(PushbackInputStream input, OutputStream output) {
		// 默认什么也不做
	}

	/**
	 * 编码原子
	 */
	protected void encodeAtom(PushbackInputStream input, OutputStream output,
			int numBytes) throws IOException {
		// encode's loop ends normally only through this exception, so an override must throw it
		// once the input runs out.
		throw new StreamExhaustedException();
	}

	/**
	 * Reads up to len bytes one at a time into buf starting at offset. It returns -1 if the stream
	 * ended before any byte, else the count read; len 4 with 2 bytes left gives 2.
	 */
	protected int readBytes(InputStream input, byte buf[], int offset, int len)
			throws IOException {
		int i = -1, j;
		for (j = 0; j < len; j++) {
			i = input.read();
			if (i != -1) {
				buf[j + offset] = (byte) i;
			} else {
				return j == 0 ? -1 : j;
			}
		}
		return len;
	}

	/**
	 * 编码
	 */
	public void encode(InputStream input, OutputStream output)
			throws IOException {
		PushbackInputStream pushStream = new PushbackInputStream(input);
		int i, j, totalBytes;
		encodeLinePrefix(pushStream, output);
		try {
			totalBytes = 0;
			while (true) {
				i = 0;
				int readLength = getLineLength(pushStream, output);
				// Emits full atoms while another full atom still fits before the line end. With
				// 3-byte atoms and readLength 10, this covers 0, 3 and 6 and leaves i at 9.
				while ((j = i + bytesPerAtom()) < readLength) {
					encodeAtom(pushStream, output, bytesPerAtom());
					totalBytes += bytesPerAtom();
					i = j;
				}
				// The last atom is full when it ends exactly at readLength, otherwise partial; i 9
				// and readLength 10 give a 1-byte atom.
				if (i + bytesPerAtom() == readLength) {
					encodeAtom(pushStream, output, bytesPerAtom());
					totalBytes += bytesPerAtom();
				} else {
					encodeAtom(pushStream, output, readLength - i);
					totalBytes += readLength - i;
				}
				encodeLineEnd(pushStream, output);
			}
		} catch (StreamExhaustedException bufferError) {
			// 输入流读完时结束循环
		}

		encodeLineSuffix(pushStream, output);
	}

	/**
	 * 把String按指定的编码规则进行编码
	 * 
	 * @param str
	 *            需要编码的字符串
	 * @return 编码后的字节数组
	 * @throws IOException
	 *             读写出错时
	 */
	public byte[] encodeString(String str) throws IOException {
		// getBytes uses the platform default charset, so the encoded bytes of non-ASCII text
		// depend on it.
		byte[] bytes = str.getBytes();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		encode(bais, baos);
		// 将输出流的内容转换为字节数组
		return baos.toByteArray();

	}
}
