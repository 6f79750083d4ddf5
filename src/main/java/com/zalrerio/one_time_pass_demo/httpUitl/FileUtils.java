package com.zalrerio.one_time_pass_demo.httpUitl;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes downloads to external storage.
 */
public class FileUtils {
	private final String sdPath = Environment.getExternalStorageDirectory() + "";

	/**
	 * Copies input into path + fileName under external storage, making the folder first.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) throws IOException {
		File dir = new File(sdPath + path);
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.flush();
		} finally {
			output.close();
		}
		return file;
	}
}
