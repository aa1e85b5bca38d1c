/*
 * Stand-in for the support library's android.support.v7.media.MediaItemStatus (mediarouter-v7),
 * which no registry serves at the version the code calls. Only the members PlaybackService and
 * MediaPlayService use: the playback states and a Builder carrying state, position and duration.
 */
package android.support.v7.media;

public final class MediaItemStatus {
    public static final int PLAYBACK_STATE_PENDING = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_BUFFERING = 3;
    public static final int PLAYBACK_STATE_FINISHED = 4;
    public static final int PLAYBACK_STATE_CANCELED = 5;
    public static final int PLAYBACK_STATE_INVALIDATED = 6;
    public static final int PLAYBACK_STATE_ERROR = 7;

    private final int mPlaybackState;
    private final long mContentPosition;
    private final long mContentDuration;

    private MediaItemStatus(Builder builder) {
        mPlaybackState = builder.mPlaybackState;
        mContentPosition = builder.mContentPosition;
        mContentDuration = builder.mContentDuration;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }

    public long getContentPosition() {
        return mContentPosition;
    }

    public long getContentDuration() {
        return mContentDuration;
    }

    public static final class Builder {
        private final int mPlaybackState;
        private long mContentPosition = -1;
        private long mContentDuration = -1;

        /**
         * Only the state is kept here; the support library's Builder also stamps the status with
         * the current elapsed-realtime clock, which this stub does not record.
         */
        public Builder(int playbackState) {
            mPlaybackState = playbackState;
        }

        public Builder setContentPosition(long position) {
            mContentPosition = position;
            return this;
        }

        public Builder setContentDuration(long duration) {
            mContentDuration = duration;
            return this;
        }

        public MediaItemStatus build() {
            return new MediaItemStatus(this);
        }
    }
}
