/*
 * File helpers for a path string: one checks that the path exists, the other creates the file
 * after making any missing parent folders.
 */
package tools;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	// makes the missing parent folders, then the empty file
	public File creatSDFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// An existing file is left as it is, and the method still returns it.
		file.createNewFile();
		return file;
	}
}
