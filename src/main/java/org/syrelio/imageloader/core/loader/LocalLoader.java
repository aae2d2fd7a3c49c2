/*
 * Turns a local image URI into a Bitmap. The path is taken from the URI, and video files are sent
 * by type either to an AVI parser that looks for an embedded JPEG thumbnail or to a frame grabber
 * that falls back to a system thumbnail. Other paths are decoded directly with the display
 * options. Both video branches record a duration in seconds on the UriInfo. The retriever field is
 * the only shared state: it is created lazily, then released and cleared at the end of each frame
 * grab.
 */
package org.syrelio.imageloader.core.loader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.syrelio.imageloader.core.LoadingInfo;
import org.syrelio.imageloader.core.model.UriInfo;
import org.syrelio.imageloader.util.FileUtil;
import org.syrelio.imageloader.util.Llog;

/**
 * 显示本地图片
 *
 */
public final class LocalLoader implements ILoader<Bitmap, LoadingInfo> {
	
	private String tag = getClass().getSimpleName();

	/**
	 * Holds no data source between loads, because each frame grab creates it when null and then
	 * releases and nulls it.
	 */
	private MediaMetadataRetriever mediaMetadataRetriever = null;
	
	
	@Override
	public Bitmap loadImage(LoadingInfo loadingInfo) throws IOException {
		String imageUriStr   = loadingInfo.uriInfo.getUrl();
		// Uri.getPath can return null, for example for an opaque URI, and that case yields a null
		// result below.
		String localFilePath = Uri.parse(imageUriStr).getPath();
		
		// 处理视频文件
		if (!TextUtils.isEmpty(localFilePath) && FileUtil.isVideoFile(localFilePath)) {
			if (FileUtil.isAviFile(localFilePath)) {
				return retrieveAviThumb(loadingInfo.uriInfo, localFilePath);
			} else if (FileUtil.isMovFile(localFilePath)) {
				return retrieveVideoFrameFromVideo(loadingInfo.uriInfo, localFilePath);
			} else {
				// After logging, an unsupported video type falls through to
				// BitmapFactory.decodeFile on the same path.
				Llog.e(tag, "Not support yet: " + localFilePath);
			}
		}
		return null != localFilePath ? BitmapFactory.decodeFile(
                                                localFilePath, loadingInfo.displayOption.getBitmapOptions()
                                        ) : null;
	}

	private Bitmap retrieveMovThumb(String pathName) {
		return ThumbnailUtils.createVideoThumbnail(pathName,
				MediaStore.Video.Thumbnails.MINI_KIND);
	}
	
	@SuppressLint("NewApi")
	private Bitmap retrieveVideoFrameFromVideo(UriInfo uriInfo,
			String inPath) {
		if (null == mediaMetadataRetriever) {
			mediaMetadataRetriever = new MediaMetadataRetriever();
		}
		Bitmap bitmap = null;
		try {
			// Any exception here is only printed, which leaves bitmap null so the ThumbnailUtils
			// fallback runs.
			mediaMetadataRetriever.setDataSource(inPath);
			// The time is in microseconds, and OPTION_CLOSEST asks for the frame nearest that time
			// rather than only a sync frame.
			bitmap = mediaMetadataRetriever.getFrameAtTime(
					1, MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		
		if (null == bitmap) {
			bitmap = retrieveMovThumb(inPath);
		}
		
		try {
			String strDuration = mediaMetadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (!TextUtils.isEmpty(strDuration) && TextUtils.isDigitsOnly(strDuration)) {
				// The metadata value is in milliseconds, so 125400 becomes 125 seconds by integer
				// division.
				uriInfo.setDuration(Integer.parseInt(strDuration) / 1000);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (null != mediaMetadataRetriever) {
				try {
					mediaMetadataRetriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// a released retriever cannot be reused; the next call creates a new one
				mediaMetadataRetriever = null;
			}
		}
		return bitmap;
	}
	
	private Bitmap retrieveAviThumb(UriInfo uriInfo, String path) {
		byte[] header = new byte[1024];
		// Accumulates up to the first 300 KB of the file, while header receives each read chunk of
		// at most 1 KB.
		byte[] identity = new byte[1024 * 300];
		byte[] qMicroSec = new byte[4];
		byte[] qTotalFrames = new byte[4];
		byte[] qWidth = new byte[4];
		byte[] qHeight = new byte[4];
		byte[] qThumbSize = new byte[4];

		long totalFrames = 0;
		long nThumbnailSize = 0;
		int nIndexJPEG = -1;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (null == fis) {
			return null;
		}
		int count = 0;
		int bytesread = 0;
		int bytesAllread = 0;
		while (true) {
			try {
				bytesread = fis.read(header);
				if (bytesread == -1)
					break;
			} catch (IOException e) {
				e.printStackTrace();
			}

			bytesAllread += bytesread;
			// Each chunk is placed where the previous total ended; after two full reads the total
			// is 2048 and the second chunk lands at offset 1024.
			if (bytesAllread <= identity.length) {
				System.arraycopy(header, 0, identity,
						bytesAllread - bytesread, bytesread);
			}

			// Near the buffer's capacity, iterations only keep reading, so the loop then ends only
			// at end of file.
			if (bytesAllread >= identity.length - 1024) {
				continue;
			}

			// Header fields are parsed once at least 30 KB is buffered, and the nThumbnailSize
			// guard stops them from being parsed again.
			if ((bytesAllread >= 1024 * 30) && (nThumbnailSize == 0)) {
				System.arraycopy(identity, 0x20, qMicroSec, 0, 4);
				System.arraycopy(identity, 0x30, qTotalFrames, 0, 4);
				System.arraycopy(identity, 0x40, qWidth, 0, 4);
				System.arraycopy(identity, 0x44, qHeight, 0, 4);
				totalFrames = getLong(qTotalFrames, true);
				long microSecond = getLong(qMicroSec, true);
				long thumbWidth = getLong(qWidth, true);
				long thumbHeight = getLong(qHeight, true);
				if (microSecond > 0) {
					// For example, 40000 microseconds per frame gives 25 fps, so 250 frames give a
					// duration of 10 seconds.
					float avgFrameRate = 1000000f / microSecond;
					float duration = totalFrames / avgFrameRate;
					uriInfo.setDuration((int) (long) Math.floor(duration));
				}

				for (int index = 3; index < identity.length; index++) {
					if ((identity[index - 3] == 0x30)
							&& (identity[index - 2] == 0x30)
							&& (identity[index - 1] == 0x64)
							&& (identity[index] == 0x63)) {
						// nIndexJPEG points just past the four-byte marker, where a four-byte
						// little-endian size precedes the image data.
						nIndexJPEG = index + 1;
						break;
					}
				}
				if (-1 != nIndexJPEG) {
					count = 0;
					System.arraycopy(identity, nIndexJPEG, qThumbSize, count, 4);
					nThumbnailSize = getLong(qThumbSize, true);
				}
				// A missing size or a non-positive width or height breaks out of the loop, and the
				// method then closes the file and returns null.
				if (nThumbnailSize == 0 || thumbWidth <= 0 || thumbHeight <= 0) {
					Llog.e(tag, "thumbnail size:" + nThumbnailSize + ", w:"
							+ thumbWidth + ", h:" + thumbHeight + ",\ninPath:"
							+ path);
					break;
				}
			}

			if (nThumbnailSize <= 0) {
				continue;
			}
			// Reading continues until the buffered bytes cover the marker position plus the
			// thumbnail size plus 1024.
			if (bytesAllread < (nIndexJPEG + nThumbnailSize + 1024)) {
				continue;
			}

			Bitmap bmap = null;
			byte[] bJPG = new byte[(int) nThumbnailSize];
			count = 0;

			// The image data starts 4 bytes after nIndexJPEG, past the size field, and the copy
			// happens only if that whole range fits in identity.
			if (nIndexJPEG + nThumbnailSize + 4 <= identity.length) {
				System.arraycopy(identity, nIndexJPEG + 4, bJPG, count,
						bJPG.length);

				InputStream isPic = new ByteArrayInputStream(bJPG);
				bmap = BitmapFactory.decodeStream(isPic);
				try {
					isPic.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Llog.e(tag, "thumbnail data is not enough.");
			}

			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bmap;
		}

		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds an unsigned value from up to 8 bytes; in little-endian mode it starts from the last
	 * byte, so {0x40,0x9C,0,0} gives 0x9C40, which is 40000.
	 */
	private static long getLong(byte[] src, boolean bLittleEndian) {
		if (null == src) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (src.length > 8) {
			throw new IllegalArgumentException("byte array size > 8 !");
		}
		long r = 0;
		if (bLittleEndian) {
			for (int i = src.length - 1; i >= 0; i--) {
				r <<= 8;
				r |= (src[i] & 0x00ff);
			}
		} else {
			for (byte b : src) {
				r <<= 8;
				r |= (b & 0x00ff);
			}
		}
		return r;
	}
}
