// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.media.codec.bean;

/** What FrameCodec hands back beside a converted picture; the app reads none of it. */
public class MediaMeta {
}
