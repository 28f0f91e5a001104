/*
 * Thin java.io.File helpers: an existence check that is also true for directories, and directory
 * creation that counts an already existing directory as success.
 */
package com.albetia.hhbaseutils;

import java.io.File;

/**
 * 文件和文件夹
 */
public class FileUtils {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Creates the directory and any missing parents. Returns true when it exists afterwards.
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// Checked first because mkdirs returns false for a directory that already exists; a plain
		// file at path still gives false.
		if (dir.isDirectory()) {
			return true;
		}
		return dir.mkdirs();
	}
}
