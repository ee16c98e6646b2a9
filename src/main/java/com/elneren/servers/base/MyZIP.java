/*
 * Decompresses a complete gzip byte array in 512-byte chunks and decodes the whole result as UTF-8
 * text. Corrupt or truncated data raises IOException from GZIPInputStream.
 */
package com.elneren.servers.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Reads a reply sent with Content-Encoding gzip.
 */
public class MyZIP {
	public static String readCompressObject_java(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int num;
		while ((num = in.read(buffer)) != -1) {
			out.write(buffer, 0, num);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
