/*
 * Stand-in for tv.danmaku.ijk.media.player.IMediaPlayer, the player interface of ijkplayer
 * (bilibili). A plain stand-in: only the two listener interfaces the app implements, plus the info
 * codes that the GiraffePlayer stand-in reports. Nothing here plays media.
 */
package tv.danmaku.ijk.media.player;

/**
 * Player handed to the listeners. The GiraffePlayer stand-in passes an empty instance.
 */
public interface IMediaPlayer {

    /** First video frame rendered. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    /** Buffering ended, playback goes on. */
    int MEDIA_INFO_BUFFERING_END = 702;

    /** Video rotation known; ijkplayer reports it once while the stream opens. */
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
