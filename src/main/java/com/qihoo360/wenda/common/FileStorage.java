/*
 * Reads and writes whole text files in the app's private internal storage through the Context
 * given at construction; both methods swallow I/O errors and report them only through their return
 * value.
 */
package com.qihoo360.wenda.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStorage {
	private Context context;

	public FileStorage(Context c) {
		this.context = c;
	}

	public final boolean writeFile(String fileName, String content) {
		boolean result = false;

		try {
			// MODE_PRIVATE replaces any existing file; the bytes use the platform default charset,
			// which readFile's toString also uses.
			FileOutputStream out = this.context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out.write(content.getBytes());
			out.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final String readFile(String fileName) {
		String res = "";

		try {
			FileInputStream fin = this.context.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int len = -1;

			while ((len = fin.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}

			bos.close();
			fin.close();
			return bos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ignored) {
		}

		// A missing or unreadable file yields an empty string, the same result as an empty file.
		return res;
	}
}
