/*
 * File helpers rooted on external storage. writeFile is what AppHelper.log uses for debug.log, and
 * its errors go to AppHelper.logError, so failures never reach the caller. createDir works only
 * when external storage is mounted writable, and clearFiles empties a folder of its plain files.
 */
package valmefen.babystory.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

	public static final String rootPath = Environment
			.getExternalStorageDirectory() + "/";

	/**
	 * to write file content
	 * 
	 * @param filePath
	 *            filePath
	 * @param data
	 *            file content
	 * @param append
	 *            if true, content will be append to the end of file;otherwise
	 *            overwrite.
	 */
	public static void writeFile(String filePath, String data, boolean append) {
		FileWriter fw = null;
		try {
			// With append true the data goes to the end of the file; with false the file is
			// truncated first. A missing file is created, but its folder must already exist.
			fw = new FileWriter(filePath, append);
			fw.write(data);
			fw.flush();
		} catch (IOException e) {
			AppHelper.logError(e);
		} finally {
			try {
				// close runs even after a failed write, and its own error is logged separately.
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				AppHelper.logError(e);
			}
		}
	}

	/**
	 * to check if Storage is mounted
	 * 
	 * @return boolean
	 */
	public static boolean isSdCardMounted() {

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * create directories
	 * 
	 * @param dirPath
	 *            directory path
	 * @return true if directory created successful
	 */
	public static boolean createDir(String dirPath) {
		// Without writable external storage it returns false without checking the path, even if
		// the folder already exists.
		if (isSdCardMounted()) {
			File file = new File(dirPath);
			if (file.exists()) {
				return true;
			}
			try {
				// mkdirs also creates any missing parents and returns false when nothing could be
				// created.
				return file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static String getFileName(String path) {
		File file = new File(path);
		return file.getName();

	}

	/**
	 * delete files under given directory
	 * 
	 * @param path
	 *            directory path
	 */
	public static void clearFiles(String path) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Only files directly inside the folder are deleted; subfolders and their contents
				// remain.
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
	}

}
