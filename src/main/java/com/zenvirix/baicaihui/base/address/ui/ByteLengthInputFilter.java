/*
 * Caps a text field by encoded byte length rather than character count: on each edit it measures
 * the bytes already in the field and admits the whole insertion if it fits within maxBytes, or
 * else only the longest leading run of inserted characters that still fits.
 */
package com.zenvirix.baicaihui.base.address.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class ByteLengthInputFilter implements InputFilter {
    private int maxBytes = 0;

    public ByteLengthInputFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // 获取当前已输入内容的字节长度
        int destLeft = 0;
        int sourceCut = 0;
        try {
            destLeft = dest.toString().getBytes("").length;
            if (destLeft + source.toString().getBytes("").length <= maxBytes) {
                sourceCut = source.length();
            } else {
                // Grows the kept prefix one character at a time, re-encoding it on each pass, and
                // stops at the first length that would overflow. For example, with 8 of 10 bytes
                // used and one byte per character, a 3-character insert keeps 2.
                for (int i = 0; i < source.length(); i++) {
                    int bytes = source.subSequence(0, i + 1).toString()
                            .getBytes("").length;
                    if (destLeft + bytes > maxBytes) {
                        break;
                    }
                    sourceCut = i + 1;
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returning an empty string rejects the insertion, and an encoding exception leaves
        // sourceCut at 0, which rejects it too.
        return sourceCut <= 0 ? ""
                : source.subSequence(start, start + sourceCut);

    }
}
