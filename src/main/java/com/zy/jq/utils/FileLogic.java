/*
 * Manages files under a chuizi folder on external storage: per-account cache folders, timestamped
 * temporary image files, recursive deletion and file copying. FileType pairs a subfolder with a
 * file suffix, and its single constant IMAGE maps to image and .jpg.
 */
package com.zy.jq.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FileLogic {
	public static String UJB_DOWN_DIR = "LlDownload";
	private static String UJB_DIR = "chuizi";
	private static String IMG_DIR = "image";
	private static String TEMP_DIR = "temp";
	
	
	public enum FileType {
		IMAGE(IMG_DIR, ".jpg");
		private String dir;
		private String suffix;

		private FileType(String dir, String suffix) {
			this.dir = dir;
			this.suffix = suffix;
		}

		public String getDir() {
			return dir;
		}

		public String getSuffix() {
			return suffix;
		}
		
	}
	
	/**
	 * Returns the path <external storage>/chuizi/<type dir>/<accid>, creating missing folders;
	 * IMAGE with accid 42 gives .../chuizi/image/42, and the path is returned even if mkdirs
	 * fails.
	 */
	public String getCacheDir(FileType type,String accid) {
		File sdcard = Environment.getExternalStorageDirectory();
		String dir = UJB_DIR + File.separator + type.dir+File.separator+accid;
		File dirs = new File(sdcard, dir);
		if(!dirs.exists())
			dirs.mkdirs();
		return dirs.getAbsolutePath();
	}
	
	/**
	 * Only builds the File object without creating the file; the name is the current time in
	 * milliseconds plus the suffix, so two calls in the same millisecond return the same path.
	 */
	public File getTempFile(FileType type) {
		File sdcard = Environment.getExternalStorageDirectory();
		File dir = new File(sdcard, UJB_DIR + File.separator + type.getDir());
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, Calendar.getInstance().getTimeInMillis() + type.getSuffix());
	}
	
	public void cleraCache(String fname) {
		File file = new File(fname);
		clearCache(file);
	}
	
	/**
	 * Deletes depth-first, because a directory can only be removed once it is empty; listFiles
	 * returns null for an unreadable directory, and that case is handled like an empty one.
	 */
	public void clearCache(File file) {
		if (file != null) {
			if(file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for(File f : childFile) {
					clearCache(f);
				}
				file.delete();
			}
		}
	}
	/**
	 * copy File
	 * @param fromFileUrl
	 * @param toFileUrl
	 * @return boolean
	 */
	public boolean copyFile(String fromFileUrl, String toFileUrl) {	
		File fromFile =null, toFile =null;
		// new File throws NullPointerException for a null path, so a null argument makes the
		// method return false here.
		try{
			fromFile = new File(fromFileUrl);
			toFile = new File(toFileUrl);
			}catch (Exception e) {
				return false;
			}

		if (fromFile.exists() && fromFile.isFile()
				&& fromFile.canRead()) {
			
			if (!toFile.getParentFile().exists()) {
				toFile.getParentFile().mkdirs();
			}
			// An existing target is deleted and recreated empty, so the copy always replaces its
			// old content.
			if (toFile.exists()) {
				toFile.delete();
				try {
					toFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				try {
					toFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			if (toFile.canWrite()) {
				java.io.FileInputStream fosfrom = null;
				java.io.FileOutputStream fosto = null;
				try {
					fosfrom = new java.io.FileInputStream(fromFile);
					fosto = new FileOutputStream(toFile);
					byte bt[] = new byte[1024];
					int c;
					// read returns -1 at end of file, which ends the loop; each pass writes only
					// the c bytes actually read.
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
					fosto.close();
					// True is returned only after every byte is written; any exception during the
					// copy falls through to false after the finally block closes both streams.
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fosfrom != null) {
							fosfrom.close();
						}
						if (fosto != null) {
							fosto.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}
	
}
