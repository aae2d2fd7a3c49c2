/*
 * Classifies paths by a case-insensitive match of their final extension; a video is avi, mov, mp4
 * or 3gp, and a null path matches nothing.
 */
package org.syrelio.imageloader.util;

import java.util.Locale;

/**
 * File kinds by name extension.
 */
public final class FileUtil {

	public static boolean isAviFile(String path) {
		return hasExtension(path, "avi");
	}

	public static boolean isMovFile(String path) {
		return hasExtension(path, "mov");
	}

	public static boolean isVideoFile(String path) {
		return isAviFile(path) || isMovFile(path) || hasExtension(path, "mp4")
				|| hasExtension(path, "3gp");
	}

	private static boolean hasExtension(String path, String extension) {
		// Locale.US keeps the lowercasing independent of the device locale; the added dot makes
		// "clip.MP4" match mp4 but a bare "mp4" not.
		return null != path && path.toLowerCase(Locale.US).endsWith("." + extension);
	}
}
