package com.ixterio.android.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

	/**
	 * Writes content to the file as UTF-8, replacing what it held.
	 */
	public static void write2File(String fileName, String content) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
