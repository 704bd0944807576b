/*
 * Extracts every entry of a zip archive into a folder, recreating each entry's path below it.
 */
package com.cylefen.nes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 将zip包解压到目标目录
	 * @param zipPath zip文件路径
	 * @param destDir 目标目录
	 * @throws IOException
	 */
	public static void unZipFiles(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		// The return value of mkdirs is ignored, so a folder that already exists is fine.
		dest.mkdirs();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made for each file because an archive may list a file before
				// its folder entry, or without one at all.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int numread;
				// read returns -1 at the end of the entry, which ends the copy; each pass moves up
				// to 1024 bytes.
				while ((numread = in.read(buffer)) > 0) {
					out.write(buffer, 0, numread);
				}
				out.close();
				in.close();
			}
		} finally {
			// The archive is closed even when extraction throws.
			zip.close();
		}
	}

}
