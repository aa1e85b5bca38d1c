/*
 * Fills a sticky-header list of FolderItem rows. getView binds the title, count, path, overflow
 * button and cover art, and the FolderIndexer built in setFolderList supplies the header sections.
 * Cover art stored as a content URI is resolved off the main thread by one GetAlbumArtTask per
 * position, tracked in mGetAlbumArtTaskMap under the GetAlbumArtTask.class lock. Each result goes
 * back through mHandler, which caches it in MediaActivity's album art map and queues an
 * AlbumArtUpdateViewTask. That task waits for isNeedAlbumArtUpdate to clear and then asks mHandler
 * to redraw the list, while scroll state toggles mBusy so flings skip cover art.
 */
package com.lge.media.lgbluetoothremote2015.folders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.widget.FolderIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FoldersAdapter extends BaseAdapter implements
        StickyListHeadersAdapter,
        AbsListView.OnScrollListener {

    private ArrayList<FolderItem> mFolderList;
    private Activity mContext;
    private FolderIndexer mFolderIndexer;
    /**
     * Message codes for mHandler: 500 asks for a list redraw after an art update; 501 reports a
     * finished GetAlbumArtTask, with the resolved uri and album id in its bundle, or with no
     * bundle after a failure.
     */
    protected static final int MESSAGE_POST_PROCESS_FOR_ALBUMART = 500;
    protected static final int MESSAGE_REQUEST_ALBUM_ART_TASK_ADD = 501;
    /**
     * Status values for AlbumArtUpdateViewTask: waiting until its timer fires, running once it has
     * fired.
     */
    protected static int TASK_WAITING = 0;
    protected static int TASK_RUNNING = 1;
    /**
     * Album art threads keyed by list position; each access below takes the GetAlbumArtTask.class
     * lock because worker threads scan this map too.
     */
    protected SparseArray<GetAlbumArtTask> mGetAlbumArtTaskMap = new SparseArray<GetAlbumArtTask>();
    /**
     * True while the list flings; getView then loads no cover art and mHandler skips redraws.
     */
    protected boolean mBusy = false;
    /**
     * Set by a timer thread when it claims the pending redraw and cleared by mHandler once that
     * redraw is handled, so timer threads queue redraws one at a time.
     */
    protected volatile boolean isNeedAlbumArtUpdate = false;
    private MediaFragment mFragment;
    private static final String ANDROID_RESOURCE = "android.resource://";
    /**
     * Redraw queue: index 0 is the current task and index 1 the newest pending one; once two
     * entries exist, mHandler replaces index 1 instead of appending.
     */
    protected List<AlbumArtUpdateViewTask> mAlbumArtUpdateViewTaskList = new ArrayList<AlbumArtUpdateViewTask>();

    public FoldersAdapter(Activity context, MediaFragment fragment) {
        mContext = context;
        mFragment = fragment;
        mGetAlbumArtTaskMap = new SparseArray<GetAlbumArtTask>();
    }

    public void setFolderList(ArrayList<FolderItem> list) {
        mFolderList = list;
        // getHeaderView and getHeaderId read sections from this indexer, so they need
        // setFolderList to have run first.
        mFolderIndexer = new FolderIndexer(list);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Keeps header sections in step with the list after its contents change; it is skipped
        // before setFolderList has built the indexer.
        if (mFolderIndexer != null) {
            mFolderIndexer.setFolderList(mFolderList);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        // Before setFolderList the list is null, and the caught exception leaves the count at 0.
        try {
            count = mFolderList.size();
        } catch (NullPointerException e) {}
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mFolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled: only a null convertView is inflated, and each field below is rebound
        // so nothing from the previous row remains.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media_folder_list, viewGroup, false);
        }

        //title
        TextView title = (TextView) convertView.findViewById(R.id.list_item_title);
        title.setText(mFolderList.get(position).getDirName());

        //count
        TextView count = (TextView) convertView.findViewById(R.id.list_item_count);
        count.setText("(" + mFolderList.get(position).getCount() + ")");

        //subtitle
        TextView subTitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
        subTitle.setText(mFolderList.get(position).getFilePath());

        ImageButton overflowMenu = (ImageButton) convertView
                .findViewById(R.id.list_item_overflow_menu);
        setOverflowButton(overflowMenu, position);

        long albumId = mFolderList.get(position).getAlbumId();
        ImageView imageView = (ImageView) convertView.findViewById(R.id.list_item_cover_art);

        //cover art
        String albumArtPath = mFolderList.get(position).getCoverArtPath();
        Uri albumArtUri = Uri.parse(albumArtPath);
        // Only content URIs need resolving; any other path goes straight to CoverArt.loadCoverArt.
        if (albumArtUri != null && albumArtUri.toString().startsWith("content")) {
            // mFragment must be a FoldersFragment here; the visible range of its list decides
            // which art threads are kept.
            int firstVisible = ((FoldersFragment) mFragment).mListView.getFirstVisiblePosition();
            int lastVisible = ((FoldersFragment) mFragment).mListView.getLastVisiblePosition();
            // Stops and drops threads for positions out of view. For example, with rows 10 to 20
            // visible, the thread for row 3 is stopped; if it is stopped before its next check, it
            // leaves its loop and posts nothing.
            synchronized (GetAlbumArtTask.class) {
                for (int i = 0; i < mFolderList.size(); i++) {
                    if (mGetAlbumArtTaskMap.get(i, null) != null) {
                        if (i < firstVisible || i > lastVisible) {
                            mGetAlbumArtTaskMap.get(i, null).stopTask();
                            mGetAlbumArtTaskMap.remove(i);
                        }
                    }
                }
            }
            // On a cache miss, the map check keeps rebinding from starting a second thread for the
            // same position. The row gets a null uri until mHandler caches the result and redraws.
            if (MediaActivity.getAlbumArtMap(albumId) == null) {
                synchronized (GetAlbumArtTask.class) {
                    if (mGetAlbumArtTaskMap.get(position, null) == null) {
                        GetAlbumArtTask task = new GetAlbumArtTask(mContext.getApplicationContext(),
                                position,
                                albumId,
                                albumArtUri, mHandler
                        );
                        mGetAlbumArtTaskMap.put(position, task);
                        task.start();
                    }
                }
                albumArtUri = null;
            } else {
                // On a cache hit, the content URI is swapped for the file URI resolved earlier.
                albumArtUri = MediaActivity.getAlbumArtMap(albumId);
            }
        }

        // During a fling no art is loaded; the redraw in onScrollStateChanged fills it in once the
        // fling ends.
        if (mBusy) {
            CoverArt.loadCoverArt(mContext, imageView, null);
        } else {
            CoverArt.loadCoverArt(mContext, imageView, albumArtUri);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.header_sticky_header_list,
                    parent, false);
            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The row's section index picks its title from the indexer's section array.
        holder.text.setText((CharSequence) mFolderIndexer
                .getSections()[mFolderIndexer.getSectionForPosition(position)]);

        return convertView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows in the same section return the same id, so the sticky list shows one header for
        // them.
        return mFolderIndexer.getSectionForPosition(position);
    }

    private void setOverflowButton(ImageButton overflowMenu, int position) {
        // The button is not focusable so the row can still take clicks. The position tag lets the
        // fragment's click handler tell which row was tapped.
        overflowMenu.setVisibility(View.VISIBLE);
        overflowMenu.setFocusable(false);
        overflowMenu.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
        if (mFragment != null) {
            overflowMenu.setOnClickListener(mFragment);
        }
    }

    public void clearAlbumArtMap() {
        // Only map entries are dropped; threads already started keep running, and their later
        // messages remove keys that are already gone.
        synchronized (GetAlbumArtTask.class) {
            mGetAlbumArtTaskMap.clear();
        }
    }

    protected static Uri resIdToUri(Context context, int resid) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + "/" + resid);
    }

    /**
     * Each thread polls every 200 ms until fewer than six tracked threads have left their waiting
     * state. It then resolves its content URI once and reports the result to mHandler.
     */
    protected class GetAlbumArtTask extends Thread {
        /**
         * Set true by the constructor and cleared when resolving begins or when stopTask is
         * called; either way the loop in run ends.
         */
        private boolean mRunFlag = false;
        private Uri mUri;
        private Context mAppContext;
        private int mPosition;
        private Handler mHandler;
        private long mAlbumId;

        public GetAlbumArtTask(Context context, int position, long albumId,
                               Uri uri, Handler handler) {
            mAppContext = context;
            mPosition = position;
            mRunFlag = true;
            mAlbumId = albumId;
            mUri = uri;
            mHandler = handler;
        }

        public void stopTask() {
            mRunFlag = false;
        }

        /**
         * True once the flag is cleared, so run counts both resolving and stopped threads as
         * running.
         */
        public boolean isRun() {
            return !mRunFlag;
        }

        @Override
        public void run() {
            while (mRunFlag) {
                int runningTaskSize = 0;
                try {
                    synchronized (GetAlbumArtTask.class) {
                        // Counts tracked threads past their waiting stage. For example, with six
                        // such entries this thread sleeps 200 ms and checks again.
                        for (int i = 0; i < mGetAlbumArtTaskMap.size(); i++) {
                            if (mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i), null) != null) {
                                if (mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i)).isRun()) {
                                    runningTaskSize++;
                                }
                            }
                        }
                    }

                    if (runningTaskSize < 6) {
                        // Clearing the flag first ends the loop after this pass and makes this
                        // thread count as running for the others.
                        mRunFlag = false;
                        if (mUri != null && mUri.toString().startsWith("content")) {
                            Cursor cursor = mAppContext.getContentResolver()
                                    .query(mUri,
                                            null,
                                            null,
                                            null,
                                            null);
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst()) {
                                        mUri = new Uri.Builder().scheme("file").path(cursor.getString(
                                                cursor.getColumnIndex("_data"))).build();
                                    } else {
                                        mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            } else {
                                mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                            }
                        } else {
                            mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception ends the thread; a redraw is requested for its position so
                    // that isNeedAlbumArtUpdate is cleared and the queue advances.
                    Message message = mHandler.obtainMessage(MESSAGE_POST_PROCESS_FOR_ALBUMART);
                    message.arg1 = mPosition;
                    mHandler.sendMessage(message);
                    // Frees the slot so it no longer counts as running.
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REQUEST_ALBUM_ART_TASK_ADD, mPosition, 0));
                    return;
                }

                try {
                    // Also runs after a successful pass, which delays the report by 200 ms.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A thread that left the loop without resolving still holds its content URI and
            // reports nothing. A resolved thread sends its file or resource URI and album id for
            // mHandler to cache.
            if (mUri != null && !mUri.toString().startsWith("content")) {
                Message message = mHandler.obtainMessage(MESSAGE_REQUEST_ALBUM_ART_TASK_ADD);
                message.arg1 = mPosition;
                Bundle data = new Bundle();
                data.putString("uri", mUri.toString());
                data.putLong("album_id", mAlbumId);
                message.setData(data);
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds the adapter, so these messages, the
     * redraws and the queue changes all run there.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_POST_PROCESS_FOR_ALBUMART:
                    // The redraw is skipped during a fling or while the app is not visible; the
                    // flag and the queue advance either way.
                    if (!mBusy) {
                        if (MediaApplication.isVisible()) {
                            notifyDataSetChanged();
                        }
                    }
                    isNeedAlbumArtUpdate = false;
                    startNextAlbumArtUpdateViewTask();
                    break;

                case MESSAGE_REQUEST_ALBUM_ART_TASK_ADD:
                    // A bundle with a uri means success: the art is cached by album id and the
                    // thread's slot is freed before a redraw is queued.
                    if (msg.getData() != null &&
                            msg.getData().getString("uri") != null) {
                        MediaActivity.putAlbumArtMap(msg.getData().getLong("album_id"),
                                Uri.parse(msg.getData().getString("uri")));

                        synchronized (GetAlbumArtTask.class) {
                            mGetAlbumArtTaskMap.remove(msg.arg1);
                        }
                        // Empty queue: the new task starts at once. One entry: it is replaced and
                        // the new task started. Otherwise only index 1 is replaced, so a burst of
                        // results leaves one pending redraw behind the current one.
                        if (mAlbumArtUpdateViewTaskList.size() == 0) {
                            mAlbumArtUpdateViewTaskList.add(new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")),
                                    msg.getData().getLong("album_id"), msg.arg1));
                            startNextAlbumArtUpdateViewTask();
                        } else if (mAlbumArtUpdateViewTaskList.size() == 1) {
                            mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                            mAlbumArtUpdateViewTaskList.remove(0);
                            mAlbumArtUpdateViewTaskList.add(new AlbumArtUpdateViewTask
                                    (Uri.parse(msg.getData().getString("uri")),
                                            msg.getData().getLong("album_id"), msg.arg1));
                            startNextAlbumArtUpdateViewTask();
                        } else {
                            if (mAlbumArtUpdateViewTaskList.get(1).getStatus() == TASK_WAITING) {
                                mAlbumArtUpdateViewTaskList.get(1).stopTimer();
                            }
                            mAlbumArtUpdateViewTaskList.remove(1);
                            mAlbumArtUpdateViewTaskList.add(1, new AlbumArtUpdateViewTask
                                    (Uri.parse(msg.getData().getString("uri")),
                                            msg.getData().getLong("album_id"), msg.arg1));
                        }
                    } else {
                        // No uri means the thread failed, so only its slot is freed.
                        synchronized (GetAlbumArtTask.class) {
                            mGetAlbumArtTaskMap.remove(msg.arg1);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling suspends cover art; 0 and 1 are SCROLL_STATE_IDLE and SCROLL_STATE_TOUCH_SCROLL,
        // and either one ends it.
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                mBusy = true;
                break;
            case 0:
            case 1:
                mBusy = false;
                // When a redraw is already claimed, its message will refresh the list, so no
                // second redraw is made here.
                if (!isNeedAlbumArtUpdate) {
                    if (MediaApplication.isVisible()) {
                        notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * One queued list redraw: its Timer fires once after 200 ms and, on the Timer's thread, waits
     * for the pending redraw to clear before claiming it and posting the redraw message.
     */
    protected class AlbumArtUpdateViewTask {
        private Uri mUri;
        private long mAlbumId;
        private int mPosition;
        private int status;
        private Timer albumArtChangeTimer;

        public AlbumArtUpdateViewTask(Uri uri, long albumId, int position) {
            this.mUri = uri;
            this.mAlbumId = albumId;
            this.mPosition = position;
            this.status = TASK_WAITING;
            this.albumArtChangeTimer = new Timer();
        }

        public void startTimer() {
            if (albumArtChangeTimer != null) {
                albumArtChangeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Marks the task as running, so startNextAlbumArtUpdateViewTask will treat
                        // it as done and drop it.
                        status = TASK_RUNNING;
                        while (true) {
                            // The adapter lock makes the check and the claim one step across timer
                            // threads, re-polled every 50 ms. A content uri leaves the loop
                            // without claiming.
                            synchronized (FoldersAdapter.this) {
                                if (!isNeedAlbumArtUpdate) {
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
                            Message message = mHandler.obtainMessage(MESSAGE_POST_PROCESS_FOR_ALBUMART);
                            message.arg1 = mPosition;
                            Bundle data = new Bundle();
                            data.putString("uri", mUri.toString());
                            data.putLong("album_id", mAlbumId);
                            message.setData(data);
                            mHandler.sendMessage(message);
                        }
                    }
                }, 200);
            }
        }

        /**
         * Cancelling stops a run that has not begun, and the null Timer makes any later startTimer
         * do nothing.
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

    public void startNextAlbumArtUpdateViewTask() {
        // Runs on mHandler's thread after each redraw and each new result. It trims entries from
        // index 2 onward, then drops a finished head and starts the next task if that task is
        // still waiting.
        if (mAlbumArtUpdateViewTaskList.size() > 2) {
            for (int i = 2; i < mAlbumArtUpdateViewTaskList.size(); i++) {
                mAlbumArtUpdateViewTaskList.get(i).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(i);
            }
        }

        if (mAlbumArtUpdateViewTaskList.size() > 1) {
            // For example, [A running, B waiting] becomes [B] with B's timer started; a waiting
            // head leaves the queue unchanged until it runs.
            if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_RUNNING) {
                mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(0);
                if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
                    mAlbumArtUpdateViewTaskList.get(0).startTimer();
                }
            }
        } else if (mAlbumArtUpdateViewTaskList.size() == 1) {
            // A lone waiting task is started; a lone running task has already claimed its redraw,
            // so it is removed and the queue is left empty.
            if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
                mAlbumArtUpdateViewTaskList.get(0).startTimer();
            } else {
                mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(0);
            }
        }
    }
}
