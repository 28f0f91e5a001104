package com.albetia.hhbaseutils.encoding;

import java.io.IOException;

/**
 * 输入流读完时由 StreamEncoder.encodeAtom 抛出，结束编码循环
 */
public class StreamExhaustedException extends IOException {
}
