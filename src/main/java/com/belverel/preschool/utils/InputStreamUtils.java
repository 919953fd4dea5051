/*
 * Reads a stream to its end in 4096-byte chunks and returns all bytes; an empty stream yields an
 * empty array. The passed stream is closed after the last read.
 */
package com.belverel.preschool.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流工具
 */
public class InputStreamUtils {

    /**
     * 读出流中的全部字节
     */
    public byte[] InputStreamTOByte(InputStream in, int type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
