package com.zenvovex.jrservlet.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * ファイル操作の共通処理
 */
public class FileUtil {
	private FileUtil() {
	}

	/**
	 * Creates the missing parent folders of a file's path.
	 */
	public static void mkdirParent(String fileName) {
		File parent = new File(fileName).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	/**
	 * Replaces an existing target; throws IOException when the move fails.
	 */
	public static void rename(String from, String to) throws IOException {
		Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void delete(String fileName) {
		new File(fileName).delete();
	}
}
