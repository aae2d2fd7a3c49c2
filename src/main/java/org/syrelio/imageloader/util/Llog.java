package org.syrelio.imageloader.util;

import android.util.Log;

/**
 * Log wrapper of the image loader.
 */
public final class Llog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
