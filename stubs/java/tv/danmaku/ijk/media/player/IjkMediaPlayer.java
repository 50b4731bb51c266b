package tv.danmaku.ijk.media.player;

import android.view.Surface;
import java.util.Map;

/**
 * Stand-in for ijkplayer's media player engine (a native, device-side part that no registry here serves), with the
 * members jiecaovideoplayer 4.8.3 calls. It decodes nothing: a source that is set is "prepared" at once, and start/pause
 * move it between playing and paused, so the player UI reaches its playing state.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    private String dataSource;
    private boolean playing;
    private OnPreparedListener onPreparedListener;
    public int getVideoWidth() { return 0; }
    public int getVideoHeight() { return 0; }
    public String getDataSource() { return dataSource; }
    public void setDataSource(String path, Map<String, String> headers) { dataSource = path; }
    public void seekTo(long ms) {}
    public void pause() { playing = false; }
    public void start() { playing = true; }
    public void release() { playing = false; dataSource = null; }
    public void reset() { playing = false; dataSource = null; }
    /**
     * Calls onPrepared at once on the caller's thread, while ijkplayer prepares in the background
     * and reports later.
     */
    public void prepareAsync() {
        if (dataSource != null && onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }
    public boolean isPlaying() { return playing; }
    public long getDuration() { return 0; }
    public long getCurrentPosition() { return 0; }
    public void setSurface(Surface s) {}
    public void setScreenOnWhilePlaying(boolean b) {}
    public void setOption(int category, String name, long value) {}
    public void setLooping(boolean b) {}
    public void setAudioStreamType(int t) {}
    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) {}
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {}
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {}
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {}
    public void setOnErrorListener(OnErrorListener l) {}
    public void setOnInfoListener(OnInfoListener l) {}
}
