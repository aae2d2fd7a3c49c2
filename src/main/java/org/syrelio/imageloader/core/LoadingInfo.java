package org.syrelio.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.syrelio.imageloader.core.model.UriInfo;

/**
 * What a loader gets: the request and how to decode it.
 */
public final class LoadingInfo {
	public final UriInfo uriInfo;
	public final DisplayOption displayOption;

	public LoadingInfo(UriInfo uriInfo, DisplayOption displayOption) {
		this.uriInfo = uriInfo;
		this.displayOption = displayOption;
	}

	/**
	 * Decoding settings; thumbnails are decoded as RGB_565.
	 */
	public static final class DisplayOption {

		/** A fresh Options each call, since decoding writes into it. */
		public BitmapFactory.Options getBitmapOptions() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return options;
		}
	}
}
