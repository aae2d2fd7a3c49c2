package org.syrelio.imageloader.core.model;

/**
 * One image request: its cache key, its source (a URL or local path, or JPEG bytes already in
 * hand) and, for downloads, where to save it.
 */
public class UriInfo {
	private String key;
	private String url;
	private String savePath;
	private byte[] jpeg;
	private int duration;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public byte[] getJpeg() {
		return jpeg;
	}

	public void setJpeg(byte[] jpeg) {
		this.jpeg = jpeg;
	}

	/** Video length in seconds, set when a video thumbnail is read. */
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
