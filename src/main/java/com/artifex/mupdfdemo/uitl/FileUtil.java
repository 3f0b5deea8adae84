/*
 * Builds the listing of one directory for display. It reads the entries, drops hidden ones, and
 * sorts the rest with folders first and names compared without regard to case.
 */
package com.artifex.mupdfdemo.uitl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件列表工具
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 列出目录中的文件: 不含隐藏文件，目录在前，再按名称排序（不分大小写）
	 *
	 * @param dirPath 目录
	 * @throws IOException 目录不存在或不能读
	 */
	public static List<File> getFileListByPath(String dirPath) throws IOException {
		File[] files = new File(dirPath).listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read, so that
		// case becomes an exception instead of an empty list.
		if (files == null) {
			throw new IOException("无法读取目录 " + dirPath);
		}
		List<File> list = new ArrayList<File>();
		for (File file : files) {
			if (!file.isHidden()) {
				list.add(file);
			}
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Example: the folder "docs" sorts before the file "A.pdf" even though 'A' comes
				// before 'd', because the folder check runs before the name comparison.
				if (f1.isDirectory() != f2.isDirectory()) {
					return f1.isDirectory() ? -1 : 1;
				}
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		return list;
	}
}
