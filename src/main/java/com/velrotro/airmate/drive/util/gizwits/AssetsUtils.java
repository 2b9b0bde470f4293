/*
 * Copies the app's bundled assets into the cache directory with a depth-first walk. A path that
 * lists children is treated as a folder and walked into; one that lists none is copied as a file
 * to the same relative path.
 */
package com.velrotro.airmate.drive.util.gizwits;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资源文件工具类
 *
 */
public class AssetsUtils {

	/** Copies every asset into the cache folder, keeping its relative path. */
	public static void copyAllAssetsToCacheFolder(Context c) throws IOException {
		copyAssets(c.getAssets(), "", c.getCacheDir());
	}

	/**
	 * path is relative to the asset root, which is "", and children are joined with "/", e.g. ""
	 * then "web" then "web/index.html".
	 */
	private static void copyAssets(AssetManager assets, String path, File cacheDir)
			throws IOException {
		String[] names = assets.list(path);
		if (names == null || names.length == 0) {
			// No children: the path is a file (the root is never one).
			if (path.length() > 0) {
				copyFile(assets, path, new File(cacheDir, path));
			}
			return;
		}
		for (String name : names) {
			copyAssets(assets, path.length() == 0 ? name : path + "/" + name, cacheDir);
		}
	}

	private static void copyFile(AssetManager assets, String path, File target)
			throws IOException {
		// Creates the mirrored folders first, so the FileOutputStream can open the target.
		target.getParentFile().mkdirs();
		InputStream in = assets.open(path);
		OutputStream out = new FileOutputStream(target);
		try {
			// Copies in 4096-byte chunks and writes only the bytes each read returned, so the last
			// partial chunk is not padded.
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
