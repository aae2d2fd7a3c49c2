// stubs/: stands in for ijkplayer's native library loader type (not served by any registry); written from its callers.
package tv.danmaku.ijk.media.player;

/**
 * Loads a native library by name. The stand-in player has no native libraries, so
 * IjkMediaPlayer.loadLibrariesOnce never calls it.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName);
}
