package org.syrelio.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import org.syrelio.imageloader.core.model.UriInfo;

/**
 * Progress of one load or download; every call comes on the main thread.
 */
public interface OnLoadingListener {

	void onLoadingStarted(UriInfo uriInfo, View view);

	void onLoadingFailed(UriInfo uriInfo, View view, String message);

	void onLoadingComplete(UriInfo uriInfo, View view, Bitmap bitmap);
}
