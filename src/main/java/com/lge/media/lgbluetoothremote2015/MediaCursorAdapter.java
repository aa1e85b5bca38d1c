/*
 * Base CursorAdapter for the media lists. It inflates one row layout, colours the highlighted
 * row's title, and tags each overflow button with its row position so the owning fragment can
 * handle the click. It also tracks fling scrolling so redraws can wait until the fling ends. Album
 * art moves through a pipeline: a GetAlbumArtTask thread resolves a cover URI and posts
 * MESSAGE_REQUEST_ALBUM_ART_TASK_ADD to mHandler, which records the URI with MediaActivity and
 * queues an AlbumArtUpdateViewTask. That task's timer thread waits until the shared
 * isNeedAlbumArtUpdate flag is free, takes it, and posts MESSAGE_POST_PROCESS_FOR_ALBUMART, whose
 * handling refreshes the list, frees the flag and starts the next queued task.
 */
package com.lge.media.lgbluetoothremote2015;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MediaCursorAdapter extends CursorAdapter implements ActionModeAdapter,HighlightAdapter,AbsListView.OnScrollListener{

    protected static final boolean SHOW_TRACK_NUMBER = false;

    /**
     * Row position whose title uses mColorHighlight; -1 matches no row because list positions
     * start at 0.
     */
    protected int mHighlightPosition = -1;
    protected int mColorHighlight;
    protected int mColorNormal;
    protected MediaFragment mFragment;
    protected boolean mIsActionMode = false;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected static final int MESSAGE_POST_PROCESS_FOR_ALBUMART = 500;
    protected static final int MESSAGE_REQUEST_ALBUM_ART_TASK_ADD = 501;
    /**
     * Values for AlbumArtUpdateViewTask.status: WAITING until its timer fires, RUNNING from then
     * on.
     */
    protected static int TASK_WAITING=0;
    protected static int TASK_RUNNING=1;
    private static final String ANDROID_RESOURCE = "android.resource://";
    /**
     * Album-art lookups keyed by list position. Every access locks on GetAlbumArtTask.class,
     * because lookup threads scan the map while the handler thread removes finished entries.
     */
    protected SparseArray<GetAlbumArtTask> mGetAlbumArtTaskMap=new SparseArray<GetAlbumArtTask>();
    /**
     * True only while the list is flinging; MESSAGE_POST_PROCESS_FOR_ALBUMART then skips its
     * redraw, and onScrollStateChanged redraws once the fling ends.
     */
    protected boolean mBusy=false;

    /**
     * Token shared by the AlbumArtUpdateViewTask timer threads and the handler. A timer thread
     * sets it before posting a refresh, and only the handler's MESSAGE_POST_PROCESS_FOR_ALBUMART
     * case clears it, so the next timer thread waits until that refresh is handled.
     */
    protected volatile boolean isNeedAlbumArtUpdate=false;

    /**
     * Only this constructor sets the inflater, fragment, context and title colours that newView,
     * setOverflowButton and setHighlightView read; autoRequery is always true here.
     */
    public MediaCursorAdapter(Context context, Cursor cursor, MediaFragment fragment) {
        super(context, cursor, true);
        mInflater = LayoutInflater.from(context);
        mFragment = fragment;
        mContext = context;

        Resources res = context.getResources();
        mColorHighlight = res.getColor(R.color.playlist_title_highlight);
        mColorNormal = res.getColor(R.color.playlist_title_normal);
        mGetAlbumArtTaskMap=new SparseArray<GetAlbumArtTask>();
    }

    /**
     * Forwards to CursorAdapter alone, leaving mInflater, mFragment, mContext and the colours
     * unset.
     */
    public MediaCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * Passes a null fragment, so setOverflowButton shows buttons without attaching a click
     * listener.
     */
    public MediaCursorAdapter(Context context, Cursor cursor){
        this(context, cursor, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_media_list, parent, false);
    }

    @Override
    public void setActionMode(boolean isActionMode) {
        mIsActionMode = isActionMode;
        this.notifyDataSetChanged();
    }

    protected void loadCoverArt(Context context, ImageView albumArt, Uri uri) {
        CoverArt.loadCoverArt(context, albumArt, uri);
    }
    
    /**
     * Runs a count(*) query on uri, limited to rows whose IS_MUSIC column is not 0, and returns
     * that single value, or 0 when the provider returns no cursor.
     */
    protected int getMembersCount(ContentResolver cr, Uri uri) {
        int count = 0;
        String[] projection = new String[] {"count(*)"};
        String selection = MediaStore.Audio.Media.IS_MUSIC + " <>?";
        String[] selectionArgs = new String[] {"0"};
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
        if(cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        
        return count;
    }

    /**
     * MediaCursorFragment.onClick reads the position tag back to know which row its popup acts on.
     * Making the button non-focusable keeps row clicks reaching the list.
     */
    protected void setOverflowButton(ImageButton button, int position) {
        button.setVisibility(View.VISIBLE);
        button.setFocusable(false);
        button.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
        if (mFragment != null)  button.setOnClickListener(mFragment);
    }

    @Override
    public void setHighlight(int position) {
        mHighlightPosition = position;
    }

    @Override
    public void setHighlightView(TextView textView, int position) {
        if (position == mHighlightPosition) {
            textView.setTextColor(mColorHighlight);
        }else {
            textView.setTextColor(mColorNormal);
        }
    }
    
    protected static Uri resIdToUri(Context context, int resId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + "/" + resId);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and touch scrolling both clear mBusy and redraw when the app is visible, so art
        // that arrived during a fling is shown; only a fling sets mBusy.
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
        case SCROLL_STATE_TOUCH_SCROLL:
            mBusy = false;
            if(MediaApplication.isVisible()) {
                this.notifyDataSetChanged();
            }
            break;
        case SCROLL_STATE_FLING:
            mBusy = true;
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
           int visibleItemCount, int totalItemCount) {
     }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the adapter.
     */
    protected Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case MESSAGE_REQUEST_ALBUM_ART_TASK_ADD:
                // A lookup finished with a URI: it is cached under the album id, the lookup leaves
                // the task map, and a view update is queued.
                if (msg.getData()!= null && msg.getData().getString("uri") != null) {
                    MediaActivity.putAlbumArtMap(msg.getData().getLong("album_id"), Uri.parse(msg.getData().getString("uri")));
                    synchronized (GetAlbumArtTask.class) {
                        mGetAlbumArtTaskMap.remove(msg.arg1);
                    }

                    // Empty queue: the new task becomes the head and starts at once.
                    if(mAlbumArtUpdateViewTaskList.size()==0) {
                        AlbumArtUpdateViewTask albumArtUpdateViewTask=new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")),msg.getData().getLong("album_id"),msg.arg1);
                        mAlbumArtUpdateViewTaskList.add(albumArtUpdateViewTask);
                        startNextAlbumArtUpdateViewTask();
                    } else if(mAlbumArtUpdateViewTaskList.size()==1) {
                        mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                        mAlbumArtUpdateViewTaskList.remove(0);
                        AlbumArtUpdateViewTask albumArtUpdateViewTask=new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")),msg.getData().getLong("album_id"),msg.arg1);
                        mAlbumArtUpdateViewTaskList.add(albumArtUpdateViewTask);
                        startNextAlbumArtUpdateViewTask();
                    } else {  
                        if(mAlbumArtUpdateViewTaskList.get(1).getStatus()==TASK_WAITING) {
                            mAlbumArtUpdateViewTaskList.get(1).stopTimer();
                        }
                        mAlbumArtUpdateViewTaskList.remove(1);
                        AlbumArtUpdateViewTask albumArtUpdateViewTask=new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")),msg.getData().getLong("album_id"),msg.arg1);
                        mAlbumArtUpdateViewTaskList.add(1,albumArtUpdateViewTask);                                            
                    }
                } else {
                    // A lookup that ended without a URI only frees its slot in the task map.
                    synchronized (GetAlbumArtTask.class) {
                        mGetAlbumArtTaskMap.remove(msg.arg1);
                    }
                }
                break;
            case MESSAGE_POST_PROCESS_FOR_ALBUMART:
                // The redraw is skipped during a fling or while the app is hidden. The flag is
                // still cleared and the queue advanced, so a waiting timer thread does not keep
                // polling.
                if (!mBusy && MediaApplication.isVisible()) {
                    MediaCursorAdapter.this.notifyDataSetChanged();
                }
                isNeedAlbumArtUpdate=false;
                startNextAlbumArtUpdateViewTask();
                break;
            }
        }
    }; 
    
    protected List<AlbumArtUpdateViewTask> mAlbumArtUpdateViewTaskList=new ArrayList<AlbumArtUpdateViewTask>();

    /**
     * One deferred list refresh for an album's art. startTimer fires it after 200 ms; after
     * stopTimer, startTimer does nothing because the timer is null.
     */
    protected class AlbumArtUpdateViewTask {
        private Uri mUri;
        private long mAlbumId;
        private int mPosition;
        private Timer albumArtChangeTimer;
        private int status;

        public AlbumArtUpdateViewTask(Uri uri, long albumId, int position) {
            this.mUri=uri;
            this.mAlbumId=albumId;
            this.mPosition=position;
            this.status=TASK_WAITING;
            albumArtChangeTimer=new Timer();
        }

        public void startTimer() {
            if(albumArtChangeTimer !=null){
                albumArtChangeTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Status flips to RUNNING as soon as the timer fires, which
                            // startNextAlbumArtUpdateViewTask reads as "head is done". The thread
                            // polls every 50 ms under the adapter lock until no refresh is
                            // pending, and for a non-content URI it claims the flag inside that
                            // lock so two timer threads cannot both take it.
                            status=TASK_RUNNING;
                            while(true) {
                                synchronized (MediaCursorAdapter.this) {
                                    if(!isNeedAlbumArtUpdate) {
                                        if(mUri != null && !mUri.toString().startsWith("content")) {
                                            isNeedAlbumArtUpdate=true;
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
                            // Content URIs end here without posting a refresh.
                            if(mUri != null && !mUri.toString().startsWith("content")) {
                                isNeedAlbumArtUpdate=true;
                                // The handler's POST_PROCESS case reads neither arg1 nor the
                                // bundle; it only redraws, clears the flag and advances the queue.
                                Message msg = mHandler.obtainMessage(MESSAGE_POST_PROCESS_FOR_ALBUMART);
                                msg.arg1 = mPosition;    

                                Bundle data = new Bundle();
                                data.putString("uri", mUri.toString());
                                data.putLong("album_id", mAlbumId);
                                msg.setData(data);
    
                                mHandler.sendMessage(msg);
                            }

                        }
                    }, 200);
            }
        }

        public void stopTimer() {
            if(albumArtChangeTimer !=null){
                albumArtChangeTimer.cancel();
                albumArtChangeTimer=null;
            }
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }



    }

    /**
     * Empties the lookup map under the lock the lookup threads use; threads already started keep
     * running and still post their results.
     */
    public void clearAlbumArtMap() {
        synchronized (GetAlbumArtTask.class) {
            mGetAlbumArtTaskMap.clear();
        }
    }

    /**
     * Background lookup that turns an album-art source URI into a file or resource URI. It then
     * posts MESSAGE_REQUEST_ALBUM_ART_TASK_ADD with the position in arg1 and uri and album_id in a
     * bundle.
     */
    protected class GetAlbumArtTask extends Thread {
        private boolean mRunFlag=false;
        private Context mAppContext;
        private Uri mUri;
        private int mPosition;
        private Handler mHandler;
        private ImageView mAlbumArtView;
        private long mAlbumId;

        public GetAlbumArtTask(Context context, int postion, long albumId, Uri uri, ImageView albumArtView, Handler handler) {
            this.mAppContext=context;
            this.mPosition=postion;
            mRunFlag=true;
            mAlbumId=albumId;
            mUri=uri;
            mAlbumArtView=albumArtView;
            mHandler=handler;
        }

        public void stopTask() {
            mRunFlag=false;
        }

        /**
         * True once mRunFlag is cleared, that is after this lookup took its turn in run or after
         * stopTask.
         */
        public boolean isRun() {
            return !mRunFlag;
        }

        @Override
        public void run() {
            // Each pass counts map entries whose isRun() is true and proceeds only when that count
            // is under 6; otherwise it sleeps 200 ms and counts again. stopTask ends the loop with
            // mUri left as given.
            while(mRunFlag) {
                int runningTaskSize = 0;
                try{
                    synchronized (GetAlbumArtTask.class) {
                        for(int i = 0; i < mGetAlbumArtTaskMap.size(); i++) {
                            if(mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i),null)!=null) {
                                if(mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i)).isRun())                                    
                                    runningTaskSize++;
                            }
                        }                         
                    }

                    // A content URI is queried, and its DATA column becomes a file-scheme URI. An
                    // empty cursor, a null cursor or any other scheme, including a file URI, gives
                    // the default album-art drawable.
                    if(runningTaskSize < 6) {
                        mRunFlag=false;
                        if(mUri != null && mUri.toString().startsWith("content")) {
                            Cursor cs = mAppContext.getContentResolver().query(
                                            mUri, null, null, null, null);
                            if(cs != null) {
                                try {
                                if(cs.moveToFirst()) {
                                    mUri = new Uri.Builder().scheme("file").path(cs.getString(cs.getColumnIndex(MediaStore.Audio.Media.DATA))).build();
                                } else {
                                    mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                                }
                                } finally {
                                cs.close();
                                }
                            } else {
                                mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                            }
    
                        } else {
                            mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
                        }
                    }
                }catch (Exception e) {        
                    // A failed query asks the handler for a refresh, then ends the thread without
                    // the normal result message.
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(MESSAGE_POST_PROCESS_FOR_ALBUMART);
                    msg.obj = mAlbumArtView;
                    msg.arg1 = mPosition;    
                    mHandler.sendMessage(msg);
                    // Frees the slot so it no longer counts as running.
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_REQUEST_ALBUM_ART_TASK_ADD, mPosition, 0));
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // After the lookup, mUri is a file or resource URI, so this is skipped only when
            // stopTask ended the loop with a content or null URI still in place.
            if(mUri!=null && !mUri.toString().startsWith("content")) {
                Message msg = mHandler.obtainMessage(MESSAGE_REQUEST_ALBUM_ART_TASK_ADD);
                msg.obj = mAlbumArtView;
                msg.arg1 = mPosition;    

                Bundle data = new Bundle();
                data.putString("uri", mUri.toString());
                data.putLong("album_id", mAlbumId);
                msg.setData(data);

                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Called from the handler after each refresh, and after a task is queued into an empty or
     * single-entry list.
     */
    public void startNextAlbumArtUpdateViewTask() {
        if (mAlbumArtUpdateViewTaskList.size() > 2) {
            for (int i = 2; i < mAlbumArtUpdateViewTaskList.size(); i++) {
                mAlbumArtUpdateViewTaskList.get(i).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(i);
            }
        }
        // A head that has already fired is dropped, and the next task is started if its timer has
        // not fired. Example: [A running, B waiting] becomes [B] with B started. A lone waiting
        // head is started; a lone head that has fired is dropped, leaving the queue empty.
        if (mAlbumArtUpdateViewTaskList.size() > 1) {
            if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_RUNNING) {
                mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(0);
                if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
                    mAlbumArtUpdateViewTaskList.get(0).startTimer();
                }
            }
        } else if (mAlbumArtUpdateViewTaskList.size() == 1) {
            if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
                mAlbumArtUpdateViewTaskList.get(0).startTimer();
            } else {
                mAlbumArtUpdateViewTaskList.get(0).stopTimer();
                mAlbumArtUpdateViewTaskList.remove(0);
            }
        }
    }
}
