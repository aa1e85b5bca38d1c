/*
 * Binds a list of tracks to rows showing a title, artist, duration, an overflow button, an
 * optional checkbox and cover art. Rows whose cover art is a content URI get album art in the
 * background: getView starts one GetAlbumArtTask thread per row position if the album is not yet
 * cached in MediaActivity's album art map. The thread resolves a file URI and posts it to
 * mHandler, which caches it and queues an AlbumArtUpdateViewTask. That task waits on a timer and
 * then asks the handler to redraw the whole list. The map of running tasks is guarded by the
 * GetAlbumArtTask class lock, and redraws are held back while a fling sets mBusy.
 */
package com.lge.media.lgbluetoothremote2015.musiccover;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.ActionModeAdapter;
import com.lge.media.lgbluetoothremote2015.HighlightAdapter;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RemotePlaylistAdapter extends ArrayAdapter<Track> implements ActionModeAdapter, HighlightAdapter,
        AbsListView.OnScrollListener {

    /**
     * Scheme prefix that resIdToUri joins with the package name and a resource id.
     */
    private static final String ANDROID_RESOURCE = "android.resource://";
    private Context mContext;
    private MediaFragment mFragment;
    private LayoutInflater mInflater;
    private int mColorHighlight;
    private int mColorNormal;
    /**
     * -1 matches no row, since positions start at 0, so no title is highlighted until setHighlight
     * is called.
     */
    protected int mHighlightPosition = -1;
    protected boolean mIsActionMode = false;
    //album art
    protected SparseArray<GetAlbumArtTask> mGetAlbumArtTaskMap = new SparseArray<GetAlbumArtTask>();
    /**
     * True only while the list is flinging; getView then passes a null URI to CoverArt so no art
     * is loaded mid-fling.
     */
    protected boolean mBusy = false;
    protected static final int MESSAGE_POST_PROCESS_FOR_ALBUMART = 500;
    protected static final int MESSAGE_REQUEST_ALBUM_ART_TASK_ADD = 501;
    /**
     * Status values for AlbumArtUpdateViewTask: WAITING until its timer fires, RUNNING from then
     * on.
     */
    protected static int TASK_WAITING = 0;
    protected static int TASK_RUNNING = 1;
    /**
     * Set by a timer thread just before it posts a redraw, and cleared by the handler after
     * redrawing, so only one redraw request is in flight at a time.
     */
    protected volatile boolean isNeedAlbumArtUpdate = false;
    /**
     * Pending redraw tasks; the shown code reads and changes this list from the handler and from
     * startNextAlbumArtUpdateViewTask.
     */
    protected List<AlbumArtUpdateViewTask> mAlbumArtUpdateViewTaskList = new ArrayList<AlbumArtUpdateViewTask>();

    /**
     * Both title colours are read once here, so setHighlightView only has to pick between two ints
     * for each row.
     */
    public RemotePlaylistAdapter(Context context, List<Track> tracks, MediaFragment fragment) {
        super(context, R.layout.item_media_list, tracks);
        mContext = context;
        mFragment = fragment;
        mInflater = LayoutInflater.from(context);

        final Resources resources = mContext.getResources();
        mColorHighlight = resources.getColor(R.color.playlist_title_highlight);
        mColorNormal = resources.getColor(R.color.playlist_title_normal);
        //album art
        mGetAlbumArtTaskMap = new SparseArray<GetAlbumArtTask>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Track track = getItem(position);

        // Reuses a recycled row; every branch below resets the visibility, text and art, so
        // nothing left over from the old track stays on screen.
        if (convertView != null) {
            view = convertView;
        } else {
            view = mInflater.inflate(R.layout.item_media_list, parent, false);
        }
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_check_box);
        // In action mode the checkbox is not focusable or clickable, so a tap goes to the list
        // row. The fragment must be a MediaActionModeFragment, because it holds the checked state
        // by position.
        if (mIsActionMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            checkBox.setChecked(((MediaActionModeFragment) mFragment).isTrackChecked(position));
        } else {
            checkBox.setVisibility(View.GONE);
        }

        final TextView title = (TextView) view.findViewById(R.id.list_item_title);
        title.setText(track.getTitle());
        setHighlightView(title, position);

        final TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
        String artist = track.getArtist();
        // A null artist or MediaStore's unknown marker both show the localized "unknown artist"
        // string.
        if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING)) {
            artist = mContext.getResources().getString(R.string.artist_unknown);
        }
        subtitle.setText(artist);

        final long duration = track.getDuration();
        final TextView desc = (TextView) view.findViewById(R.id.list_item_desc);
        desc.setText(Utils.toTimedString(duration));
        //album art
        long albumId = track.getAlbumId();
        final ImageButton overflow = (ImageButton) view.findViewById(R.id.list_item_overflow_menu);
        // The overflow menu is hidden in action mode, since rows are then being selected.
        if (mIsActionMode) {
            overflow.setVisibility(View.GONE);
        } else {
            setOverflowButton(overflow, position);
        }
        Uri coverArtUri2 = null;
        final ImageView coverArt = (ImageView) view.findViewById(R.id.list_item_cover_art);
        final Uri coverArtUri = track.getCoverArt();
        // Only content URIs need a background lookup; any other URI is handed to CoverArt as it
        // is.
        if (coverArtUri != null && coverArtUri.toString().startsWith("content")) {
            // It's from MediaStore, so stop tasks for rows that are no longer visible.
            int firstPositionAlbumArt = ((ListView) parent).getFirstVisiblePosition();
            int lastPositionAlbumArt = ((ListView) parent).getLastVisiblePosition();
            synchronized (GetAlbumArtTask.class) {
                for (int i = 0; i < getCount(); i++) {
                    if (mGetAlbumArtTaskMap.get(i, null) != null) {
                        if (i < firstPositionAlbumArt || i > lastPositionAlbumArt) {
                            mGetAlbumArtTaskMap.get(i, null).stopTask();
                            mGetAlbumArtTaskMap.remove(i);
                        }
                    }
                }
            }

            // The album art cache is keyed by album id, so once one row of an album has been
            // resolved, every row of that album uses the cached URI.
            if (MediaActivity.getAlbumArtMap(albumId) == null) {
                coverArtUri2 = null;
                synchronized (GetAlbumArtTask.class) {
                    // At most one task per position; a later bind of the same row while its task
                    // is still pending does not start a second thread.
                    if (mGetAlbumArtTaskMap.get(position, null) == null) {
                        GetAlbumArtTask getAlbumArtTask = new GetAlbumArtTask(mContext.getApplicationContext(), position,
                                albumId, coverArtUri,mHandler);
                        mGetAlbumArtTaskMap.put(position, getAlbumArtTask);
                        getAlbumArtTask.start();
                    }
                }
            } else {
                coverArtUri2 = MediaActivity.getAlbumArtMap(albumId);
            }
        } else {
            // Non-content URIs skip both the cache and the task map.
            coverArtUri2 = coverArtUri;
        }
        if (mBusy) {
            CoverArt.loadCoverArt(mContext, coverArt, null);
        } else {
            CoverArt.loadCoverArt(mContext, coverArt, coverArtUri2);
        }

        return view;
    }

    /**
     * Stores the row position as a tag, so the fragment's single click listener can tell which
     * row's menu was tapped.
     */
    protected void setOverflowButton(ImageButton overflow, int position) {
        final ImageButton imageButton = overflow;
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setFocusable(false);
        imageButton.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
        if (mFragment != null) {
            imageButton.setOnClickListener(mFragment);
        }
    }

    @Override
    public void setHighlight(int position) {
        mHighlightPosition = position;
    }

    /**
     * Only the row at mHighlightPosition gets the highlight colour; every other row is reset to
     * normal, which matters for recycled views.
     */
    @Override
    public void setHighlightView(TextView textView, int position) {
        if (position == mHighlightPosition) {
            // Highlight when corresponds
            textView.setTextColor(mColorHighlight);
        } else {
            // Normal when doesn't correspond
            textView.setTextColor(mColorNormal);
        }
    }

    /**
     * Redraws the list so getView can show or hide the checkboxes and the overflow buttons.
     */
    @Override
    public void setActionMode(boolean isActionMode) {
        mIsActionMode = isActionMode;
        notifyDataSetChanged();
    }

    protected static Uri resIdToUri(Context context, int resId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + "/" + resId);
    }

    //album art
    protected class GetAlbumArtTask extends Thread {
        private int mPosition;
        private Context mAppContext;
        /**
         * Set to true by the constructor; run keeps polling while it is true, and both stopTask
         * and run itself clear it.
         */
        private boolean mRunFlag = false;
        private long mAlbumId;
        private Uri mUri;
        private Handler mHandler;

        public GetAlbumArtTask(Context context, int position, long albumId, Uri uri ,Handler handler) {
            mAppContext = context;
            mPosition = position;
            mRunFlag = true;
            mAlbumId = albumId;
            mUri = uri;
            mHandler = handler;
        }

        /**
         * If this is called before the thread has finished a polling pass, mUri stays a content
         * URI, so run ends without posting anything.
         */
        public void stopTask() {
            mRunFlag = false;
        }

        /**
         * Reports true once the run flag has been cleared, that is, after stopTask or after this
         * task has started resolving.
         */
        public boolean isRun() {
            if (mRunFlag) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void run() {
            // Each pass counts the tasks in the map and then sleeps 200 ms, so a task keeps
            // waiting until the count allows it to proceed.
            while (mRunFlag) {
                int taskCount = 0;
                try {
                    // count tasks whose isRun() reports true
                    synchronized (GetAlbumArtTask.class) {
                        // Iterates by index and key while holding the same class lock that getView
                        // and the handler use to change the map.
                        for (int i = 0; i < mGetAlbumArtTaskMap.size(); i++) {
                            if (mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i), null) != null) {
                                if (mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i)).isRun()) {
                                    taskCount++;
                                }
                            }
                        }
                    }
                    // With fewer than 6 counted tasks, this task resolves its URI on this pass.
                    // Otherwise it sleeps and checks again.
                    if (taskCount < 6) {
                        // Cleared before the query, so the loop ends after this pass whatever the
                        // query returns.
                        mRunFlag = false;
                        if (mUri != null && mUri.toString().startsWith("content")) {
                            Cursor c = mAppContext.getContentResolver().query(mUri, null,
                                    null, null, null);

                            if (c != null) {
                                if (c.moveToFirst()) {
                                    mUri = new Uri.Builder().scheme("file")
                                            .path(c.getString(c.getColumnIndex("_data"))).build();
                                } else {
                                    // An empty cursor, a null cursor or a URI that is not a
                                    // content URI all fall back to the default album art drawable.
                                    mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                                }
                                c.close();
                                c = null;
                            } else {
                                mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                            }
                        } else {
                            mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                        }
                    }
                } catch (Exception e) {
                    // Any failure posts a message that carries only the position. The handler then
                    // just drops the map entry, and a later getView for that row can start a new
                    // task.
                    e.printStackTrace();

                    Message msg = mHandler.obtainMessage(MESSAGE_REQUEST_ALBUM_ART_TASK_ADD);
                    msg.arg1 = mPosition;
                    mHandler.sendMessage(msg);
                    return;
                }
                try {
                    // The sleep also runs after a successful pass, so each result is posted at
                    // least 200 ms after it was resolved.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }

            // Only a URI that has been resolved to a non-content URI is posted, together with the
            // album id so the handler can cache it.
            if (mUri != null && !mUri.toString().startsWith("content")) {
                Message msg = mHandler.obtainMessage(MESSAGE_REQUEST_ALBUM_ART_TASK_ADD);
                msg.arg1 = mPosition;
                Bundle bundle = new Bundle();
                bundle.putString("uri", mUri.toString());
                bundle.putLong("album_id", mAlbumId);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        }
    }
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * adapter. All redraws and list changes happen there.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Skips the redraw while flinging or while the app is not visible. It still clears
                // the flag and moves the queue forward, so the timer threads do not stay blocked.
                case MESSAGE_POST_PROCESS_FOR_ALBUMART:
                    if (!mBusy && MediaApplication.isVisible()) {
                        notifyDataSetChanged();
                    }
                    isNeedAlbumArtUpdate = false;
                    startNextAlbumArtUpdateViewTask();
                    break;
                case MESSAGE_REQUEST_ALBUM_ART_TASK_ADD:
                    // Caches the art first, so that the coming redraw finds it in getView, and
                    // then frees the position so the task count goes down.
                    if (msg.getData() != null && msg.getData().getString("uri") != null) {
                        MediaActivity.putAlbumArtMap(msg.getData().getLong("album_id"), Uri.parse(msg.getData().getString("uri")));
                        synchronized (GetAlbumArtTask.class) {
                            mGetAlbumArtTaskMap.remove(msg.arg1);
                        }
                        // With an empty queue, the new task starts its 200 ms timer right away.
                        if (mAlbumArtUpdateViewTaskList.size() == 0) {
                            mAlbumArtUpdateViewTaskList.add(new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")), msg.getData().getLong("album_id"), msg.arg1));
                            startNextAlbumArtUpdateViewTask();
                        } else if (mAlbumArtUpdateViewTaskList.size() == 1) {
                            mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                            mAlbumArtUpdateViewTaskList.remove(0);
                            mAlbumArtUpdateViewTaskList.add(new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")), msg.getData().getLong("album_id"), msg.arg1));
                            startNextAlbumArtUpdateViewTask();
                        } else {
                            // With two or more queued, the second slot is replaced with the newest
                            // result, and its timer is stopped only if it has not fired yet.
                            if (mAlbumArtUpdateViewTaskList.get(1).getStatus() == TASK_WAITING) {
                                mAlbumArtUpdateViewTaskList.get(1).stopTimer();
                            }
                            mAlbumArtUpdateViewTaskList.remove(1);
                            mAlbumArtUpdateViewTaskList.add(1, new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")), msg.getData().getLong("album_id"), msg.arg1));

                        }

                    } else {
                        // A failure message has no "uri", so only the task's map entry is removed.
                        synchronized (GetAlbumArtTask.class) {
                            mGetAlbumArtTaskMap.remove(msg.arg1);
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * One delayed redraw request; the handler keeps the queue short and replaces waiting tasks
     * with newer ones.
     */
    protected class AlbumArtUpdateViewTask {
        private Uri mUri;
        private int status;
        private long mAlbumId;
        private int mPosition;
        private Timer albumArtChangeTimer;

        public AlbumArtUpdateViewTask(Uri uri, long albumId, int position) {
            mUri = uri;
            mAlbumId = albumId;
            mPosition = position;
            status = TASK_WAITING;
            albumArtChangeTimer = new Timer();
        }

        /**
         * One-shot timer after 200 ms. Once stopTimer has nulled the timer, this does nothing.
         */
        public void startTimer() {
            if (albumArtChangeTimer != null) {
                albumArtChangeTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Marked RUNNING as soon as the timer fires, so the queue logic knows that
                        // this task can no longer be cancelled before it posts.
                        status = TASK_RUNNING;
                        while (true) {
                            // Checked and set under one lock, so two timers never both post. Set
                            // before posting; the handler clears it after redrawing, which lets
                            // the next timer go ahead.
                            synchronized (RemotePlaylistAdapter.this) {
                                if (!isNeedAlbumArtUpdate) {
                                    // Sets the flag only for a non-content URI. The URIs queued by
                                    // the handler always come from non-content results, so the
                                    // flag is set before the post below.
                                    if (mUri != null && !mUri.toString().startsWith("content")) {
                                        isNeedAlbumArtUpdate = true;
                                    }
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mUri != null && !mUri.toString().startsWith("content")) {

                            Message msg = mHandler.obtainMessage(MESSAGE_POST_PROCESS_FOR_ALBUMART);
                            msg.arg1 = mPosition;
                            Bundle bundle = new Bundle();
                            bundle.putString("uri", mUri.toString());
                            bundle.putLong("album_id", mAlbumId);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }

                    }
                }, 200);

            }
        }

        /**
         * Timer.cancel does not interrupt a task that is already running, so a task that has fired
         * can still post its redraw after this call.
         */
        public void stopTimer() {
            if (albumArtChangeTimer != null) {
                albumArtChangeTimer.cancel();
                albumArtChangeTimer = null;
            }
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Empties the position-to-task map under the tasks' class lock, so getView will start new
     * tasks for rows whose albums are still not cached.
     */
    public void clearAlbumArtMap() {
        synchronized (GetAlbumArtTask.class) {
            mGetAlbumArtTaskMap.clear();
        }
    }

    /**
     * A fling suspends art loading. Idle or touch scrolling ends it and redraws the visible rows
     * with real art, unless a redraw is already pending.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mBusy = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mBusy = false;
                if (!isNeedAlbumArtUpdate && MediaApplication.isVisible()) {
                    notifyDataSetChanged();
                }
                break;


        }
    }

    /**
     * Called after each redraw and each new result to drop finished tasks and start the next
     * waiting one.
     */
    public void startNextAlbumArtUpdateViewTask() {
        // Entries beyond index 1 are stopped and removed, which keeps one current task and one
        // pending task.
        if (mAlbumArtUpdateViewTaskList.size() > 2) {
            for (int i = 2; i < mAlbumArtUpdateViewTaskList.size(); i++) {
                mAlbumArtUpdateViewTaskList.get(i).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(i);
            }
        }

        // With two tasks, the head is dropped only once it has fired, and the next one starts if
        // it is still waiting. A head that is still waiting is left alone.
        if (mAlbumArtUpdateViewTaskList.size() > 1) {
            if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_RUNNING) {

                mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(0);
                if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
                    mAlbumArtUpdateViewTaskList.get(0).startTimer();
                }
            }
        } else if (mAlbumArtUpdateViewTaskList.size() == 1) {
            // A lone waiting task is started. A lone task that has already fired has done its
            // redraw, so it is removed.
            if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
                mAlbumArtUpdateViewTaskList.get(0).startTimer();
            } else {
                mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(0);
            }

        }
    }

}
