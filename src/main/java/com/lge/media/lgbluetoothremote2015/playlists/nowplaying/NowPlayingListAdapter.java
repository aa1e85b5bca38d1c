/*
 * Backs the now-playing list view: each row shows a track from the player service's shared
 * now-playing list, with a checkbox and drag handle in action mode or a duration and overflow
 * button otherwise. Cover art given as a content URI is resolved off the UI thread by
 * GetAlbumArtTask threads keyed by row position and tracked in a map under a class-level lock.
 * Each result reaches mHandler, which caches it in the activity's album-art map and queues an
 * AlbumArtUpdateViewTask. That task waits out any refresh still pending on isNeedAlbumArtUpdate
 * and then asks the handler to redraw the list. Scroll state gates redraws: while flinging, rows
 * get no cover art.
 */
package com.lge.media.lgbluetoothremote2015.playlists.nowplaying;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.ActionModeAdapter;
import com.lge.media.lgbluetoothremote2015.HighlightAdapter;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NowPlayingListAdapter extends BaseAdapter implements ActionModeAdapter, HighlightAdapter, AbsListView.OnScrollListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private int mColorHighlight;
	private int mColorNormal;
	private boolean mIsActionMode;
	private MediaFragment mFragment;
	/**
	 * Loader threads keyed by row position; every read and write is done while holding
	 * GetAlbumArtTask.class, which the loader threads also use to count their peers.
	 */
	protected SparseArray<GetAlbumArtTask> mGetAlbumArtTaskMap = new SparseArray<GetAlbumArtTask>();
	/**
	 * True only during a fling; getView then loads no cover art and the handler skips its refresh.
	 */
	protected boolean mBusy = false ;
	private static final String ANDROID_RESOURCE = "android.resource://";
	protected static final int MESSAGE_POST_PROCESS_FOR_ALBUMART = 500;
	protected static final int MESSAGE_REQUEST_ALBUM_ART_TASK_ADD = 501;
	protected static int TASK_WAITING = 0;
	protected static int TASK_RUNNING = 1;
	/**
	 * True while one album-art refresh has been requested but not yet handled; set by timer
	 * threads under the adapter lock and cleared on the handler thread.
	 */
	protected volatile boolean isNeedAlbumArtUpdate = false;
	/**
	 * Pending redraw requests, touched from mHandler; the handler keeps it short by replacing the
	 * sole entry or the second one.
	 */
	protected List<AlbumArtUpdateViewTask> mAlbumArtUpdateViewTaskList = new ArrayList<AlbumArtUpdateViewTask>();

	/**
	 * Highlight and normal title colours are resolved once here and reused for every row.
	 */
	public NowPlayingListAdapter(Context context, MediaFragment fragment) {
		mContext = context;
		mFragment = fragment;
		mInflater = LayoutInflater.from(context);
		mIsActionMode = false;
		Resources resources = context.getResources();
		mColorHighlight = resources.getColor(R.color.playlist_title_highlight);
		mColorNormal = resources.getColor(R.color.playlist_title_normal);
		mGetAlbumArtTaskMap = new SparseArray<GetAlbumArtTask>();
	}

	/**
	 * Loader threads are only dropped from the map, not stopped, so one still resolving will still
	 * post its result.
	 */
	public void clearAlbumArtMap() {
		synchronized (GetAlbumArtTask.class) {
			mGetAlbumArtTaskMap.clear();
		}
	}

	/**
	 * Delays one list redraw for a resolved cover-art URI, so rapid results are merged into fewer
	 * notifyDataSetChanged calls.
	 */
	protected class AlbumArtUpdateViewTask {
		private Uri mUri ;
		private long mAlbumId ;
		private int mPosition ;
		private int status ;
		private Timer albumArtChangeTimer ;

		public AlbumArtUpdateViewTask(Uri album_art_uri, long album_id, int position) {
			this.mUri = album_art_uri;
			this.mAlbumId = album_id ;
			this.mPosition = position ;
			this.status = TASK_WAITING ;
			this.albumArtChangeTimer = new Timer();
		}
		/**
		 * After 200 ms on the Timer thread, polls every 50 ms until no refresh is pending, claims
		 * the flag, then posts MESSAGE_POST_PROCESS_FOR_ALBUMART for the handler to redraw.
		 */
		public void startTimer() {
			if (albumArtChangeTimer != null) {
				albumArtChangeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Marking RUNNING lets startNextAlbumArtUpdateViewTask drop this entry
						// once its refresh has been handled.
						status = TASK_RUNNING ;
						while (true) {
							// The flag is checked and set under one lock, so two update tasks never
							// both post; it is set before posting so the next one waits for this refresh.
							synchronized (NowPlayingListAdapter.this) {
								if (!isNeedAlbumArtUpdate) {
									if (mUri != null && mUri.toString().startsWith("content") == false) {
										isNeedAlbumArtUpdate = true ;
									}
									break ;
								}
							}
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// A URI still in content form claims no flag and posts nothing, so no
						// redraw follows.
						if (mUri != null && mUri.toString().startsWith("content") == false) {
							Message msg = mHandler.obtainMessage (MESSAGE_POST_PROCESS_FOR_ALBUMART);
							msg.arg1 = mPosition;
							Bundle bundle = new Bundle() ;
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
		 * Cancelling also nulls the timer, so later startTimer or stopTimer calls on this entry do
		 * nothing.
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

	/**
	 * Resolves one row's content cover-art URI to a file URI, or to the default drawable, on its
	 * own thread, then reports the result to the handler.
	 */
	protected class GetAlbumArtTask extends Thread {

		private boolean mRunFlag = false ;
		private Context mAppContext ;
		private int mPosition ;
		private long mAlbumId ;
		private Uri mUri ;
		private Handler mHandler ;
		public GetAlbumArtTask(Context appContext, int pos, long album_id, Uri id_uri, Handler handler) {
			mAppContext = appContext ;
			mPosition = pos ;
			mRunFlag = true ;
			mAlbumId = album_id ;
			mUri = id_uri ;
			mHandler = handler ;
		}
		public void stopTask () {
			mRunFlag = false ;
		}
		/**
		 * Counts as active once the worker has cleared its flag to resolve, or after stopTask.
		 */
		public boolean isRun () {
			// reverse flag..
			return this.mRunFlag ? false : true ;
		}
		/**
		 * Waits in 200 ms steps until fewer than six mapped tasks are active, resolves once, then
		 * posts the resulting URI with the album id.
		 */
		public void run() {
			while (mRunFlag) {
				int runCnt = 0 ;
				try {
					synchronized (GetAlbumArtTask.class) {
						for (int i = 0 ; i < mGetAlbumArtTaskMap.size(); i++) {
							if (mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i), null) != null &&
								mGetAlbumArtTaskMap.get(mGetAlbumArtTaskMap.keyAt(i)).isRun()) {
								runCnt++ ;
							}
						}
					}

					// At this point the count is of other tasks that have already cleared their
					// flag; it is taken under the lock, but the flag is cleared after the lock is
					// released.
					if (runCnt < 6) {
						mRunFlag = false ;
						if (mUri != null && mUri.toString().startsWith("content")) {
							Cursor cursor = mAppContext.getContentResolver().query(mUri, null, null, null, null);
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									// Takes the file path from the first row's "_data" column; an
									// empty cursor or a null cursor gives the default art instead.
									mUri = new Uri.Builder().scheme("file").path(cursor.getString(cursor.getColumnIndex("_data"))).build();
								} else {
									mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
								}
								cursor.close();
							} else {
								mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
							}
						} else {
							mUri = resIdToUri(mAppContext, R.drawable.ic_album_art_default);
						}
					}
				} catch (Exception e) {
					// The message carries no bundle, so the handler only removes this task from
					// the map.
					e.printStackTrace();
					Message msg = mHandler.obtainMessage (MESSAGE_REQUEST_ALBUM_ART_TASK_ADD);
					msg.arg1 = mPosition;
					mHandler.sendMessage(msg);
					return ;
				}
				try {
					// The loop exits after this sleep because the flag is already false, so a
					// result is posted no sooner than 200 ms after it is resolved.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A task stopped through stopTask still holds its content URI, so it posts nothing.
			if (mUri != null && mUri.toString().startsWith("content") == false) {
				Message msg = mHandler.obtainMessage (MESSAGE_REQUEST_ALBUM_ART_TASK_ADD);
				msg.arg1 = mPosition ;
				Bundle bundle = new Bundle() ;
				bundle.putString("uri",mUri.toString());
				bundle.putLong("album_id", mAlbumId);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Created with no Looper argument, so messages run on the thread that built the adapter; that
	 * thread alone edits the redraw list.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_POST_PROCESS_FOR_ALBUMART:
					// The pending flag is cleared even when the redraw is skipped during a fling
					// or while the app is hidden, so the next queued update can proceed.
					if (mBusy == false) {
						if (MediaApplication.isVisible()) {
							notifyDataSetChanged();
						}
					}
					isNeedAlbumArtUpdate = false ;
					startNextAlbumArtUpdateViewTask () ;
					break ;
				case MESSAGE_REQUEST_ALBUM_ART_TASK_ADD:
					// A missing bundle or URI means the load failed or was cancelled; only the map
					// entry is dropped.
					if (msg.getData() != null && msg.getData().getString("uri") != null) {
						MediaActivity.putAlbumArtMap(msg.getData().getLong("album_id"), Uri.parse(msg.getData().getString("uri")));
						synchronized (GetAlbumArtTask.class) {
							mGetAlbumArtTaskMap.remove(msg.arg1);
						}
						// Empty list: this result becomes the first entry and its timer starts at
						// once.
						if (mAlbumArtUpdateViewTaskList.size() == 0) {
							mAlbumArtUpdateViewTaskList.add(new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")),
									msg.getData().getLong("album_id"), msg.arg1));
							startNextAlbumArtUpdateViewTask();
						} else if (mAlbumArtUpdateViewTaskList.size() == 1) {
							mAlbumArtUpdateViewTaskList.get(0).stopTimer();
							mAlbumArtUpdateViewTaskList.remove(0) ;
							mAlbumArtUpdateViewTaskList.add(new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")),
									msg.getData().getLong("album_id"), msg.arg1)) ;
							startNextAlbumArtUpdateViewTask () ;
						} else {
							if (mAlbumArtUpdateViewTaskList.get(1).getStatus() == TASK_WAITING) {
								mAlbumArtUpdateViewTaskList.get(1).stopTimer();
							}
							mAlbumArtUpdateViewTaskList.remove(1) ;
							mAlbumArtUpdateViewTaskList.add(1, new AlbumArtUpdateViewTask(Uri.parse(msg.getData().getString("uri")),
									msg.getData().getLong("album_id"), msg.arg1)) ;
						}
					} else {
						synchronized (GetAlbumArtTask.class) {
							mGetAlbumArtTaskMap.remove(msg.arg1);
						}
					}
					break ;
			}
		}
	} ;

	@Override
	public int getCount() {
		// Count and items come straight from the service's static list, so the adapter holds no
		// copy.
		return MediaPlayService.getNowPlayingList().size();
	}

	@Override
	public Track getItem(int position) {
		return MediaPlayService.getNowPlayingList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when rows are reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final List<Track> nowPlayingList = MediaPlayService.getNowPlayingList();
		final Track track = nowPlayingList.get(position);
		View v = null ;
		// From Lollipop on, action mode always inflates a fresh row instead of reusing
		// convertView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (convertView != null) {
				v = convertView ;
			} else {
				v = mInflater.inflate(R.layout.item_media_list, parent, false);
			}
		} else {
			if (mIsActionMode) {
				v = mInflater.inflate(R.layout.item_media_list, parent, false);
			} else {
				if (convertView != null) {
					v = convertView ;
				} else {
					v = mInflater.inflate(R.layout.item_media_list, parent, false);
				}
			}
		}

		CheckBox checkBox = (CheckBox) v.findViewById(R.id.list_item_check_box);
		ImageView imgVwCoverArt = (ImageView) v.findViewById(R.id.list_item_cover_art);
		TextView tvTitle = (TextView) v.findViewById(R.id.list_item_title);
		TextView tvArtist = (TextView) v.findViewById(R.id.list_item_subtitle);
		TextView tvDuration = (TextView) v.findViewById(R.id.list_item_desc);
		ImageButton btnOverflow = (ImageButton) v.findViewById(R.id.list_item_overflow_menu);
		ImageView dragSortHandle = (ImageView) v.findViewById(R.id.list_item_drag_sort_handle);
		setHighlightView(tvTitle, position);
		if (mIsActionMode) {
			checkBox.setVisibility(View.VISIBLE);
			tvDuration.setVisibility(View.GONE);
			dragSortHandle.setVisibility(View.VISIBLE);
			btnOverflow.setVisibility(View.GONE);
			checkBox.setFocusable(false);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the flag on the shared Track object, so the checked state survives
					// row recycling and is read back below.
					nowPlayingList.get(position).mIsChecked = !nowPlayingList.get(position).mIsChecked;
				}
			});
			checkBox.setChecked(nowPlayingList.get(position).mIsChecked);
		} else {
			checkBox.setVisibility(View.GONE);
			tvDuration.setVisibility(View.VISIBLE);
			dragSortHandle.setVisibility(View.GONE);
			long duration = track.getDuration();
			tvDuration.setText(Utils.toTimedString(duration));
			btnOverflow.setVisibility(View.VISIBLE);
			btnOverflow.setFocusable(false);
			// The fragment, as the click listener, reads the row position from this tag.
			btnOverflow.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
			if (mFragment != null) {
				btnOverflow.setOnClickListener(mFragment);
			}
		}

		Uri cover_art_uri = track.getCoverArt();
		if (cover_art_uri != null) {
			// Only content URIs need resolving; any other cover-art URI is shown as given.
			if (cover_art_uri.toString().startsWith("content")) {
				int first_visible_position = ((ListView)parent).getFirstVisiblePosition();
				int last_visible_position = ((ListView)parent).getLastVisiblePosition();
				synchronized (GetAlbumArtTask.class) {
					// Walks every position, stopping and unmapping loaders for rows now off
					// screen, so threads serve only visible rows.
					for (int i = 0 ; i < getCount(); i ++) {
						/* Cancel image loader task for outside of the visible range - Start */
						if (mGetAlbumArtTaskMap.get(i, null) != null) {
							if (i < first_visible_position || i > last_visible_position) {
								mGetAlbumArtTaskMap.get(i, null).stopTask();
								mGetAlbumArtTaskMap.remove(i);
							}
						}
						/* Cancel image loader task for outside of the visible range - End */
					}
				}
				/* Update cover art image for current view ITEM using album art Map information - Start */
				if (MediaActivity.getAlbumArtMap(track.getAlbumId()) == null) {
					// At most one loader is started per position; until it finishes, the row shows
					// no art.
					synchronized (GetAlbumArtTask.class) {
						if (mGetAlbumArtTaskMap.get(position, null) == null) {
							GetAlbumArtTask getAlbumArtTask = new GetAlbumArtTask(mContext, position, track.getAlbumId(),
									cover_art_uri, mHandler);
							mGetAlbumArtTaskMap.put(position, getAlbumArtTask);
							getAlbumArtTask.start();
						}
					}
					cover_art_uri = null;
				} else {
					cover_art_uri = MediaActivity.getAlbumArtMap(track.getAlbumId());
				}
				/* Update cover art image for current view ITEM using album art Map information - End */
			}
		}

		// During a fling, null is passed so no art is loaded while scrolling fast.
		if ( this.mBusy ) {
			CoverArt.loadCoverArt(mContext, imgVwCoverArt, null);
		} else {
			CoverArt.loadCoverArt(mContext, imgVwCoverArt, cover_art_uri);
		}
		tvTitle.setText(track.getTitle());
		String artist = track.getArtist();
		// A missing artist or the MediaStore unknown marker shows the localised "unknown artist"
		// text.
		if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING))
			artist = mContext.getResources().getString(R.string.artist_unknown);
		tvArtist.setText(artist);
		return v;
	}

	@Override
	public void setActionMode(boolean isActionMode) {
		// Redraw right away so every row switches between checkbox mode and overflow mode.
		mIsActionMode = isActionMode;
		notifyDataSetChanged();
	}

	@Override
	public void setHighlight(int position) {
	}

	@Override
	public void setHighlightView(TextView tvTitle, int position) {
		// The row whose position equals the service's current track index gets the highlight
		// colour; all other rows get the normal colour.
		int nowPlayingIndex = MediaPlayService.getCurrentTrackIndex();
		if (position == nowPlayingIndex) {
			tvTitle.setTextColor(mColorHighlight);
		} else
			tvTitle.setTextColor(mColorNormal);

	}
	/**
	 * Builds an android.resource URI of the form package name, then a slash, then the numeric
	 * resource id.
	 */
	protected static Uri resIdToUri(Context appContext, int id) {
		return Uri.parse(ANDROID_RESOURCE+ appContext.getPackageName()+"/"+id);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and touch scrolling both end busy mode; the redraw runs only when no album-art
		// refresh is pending, so it does not compete with one.
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				mBusy = false;
				if (isNeedAlbumArtUpdate == false) {
					if (MediaApplication.isVisible()) {
						notifyDataSetChanged();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
				mBusy = true;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}


	/**
	 * Runs on the handler thread when a result arrives or a refresh has been handled, moving the
	 * queue on by one step.
	 */
	public void startNextAlbumArtUpdateViewTask () {
		if (mAlbumArtUpdateViewTaskList.size() > 2) {
			for (int i = 2 ; i < mAlbumArtUpdateViewTaskList.size() ; i++) {
				mAlbumArtUpdateViewTaskList.get(i).stopTimer();
				mAlbumArtUpdateViewTaskList.remove(i) ;
			}
		}
		// The head entry is dropped only once its refresh has run; the next entry then starts if
		// it is still waiting.
		if (mAlbumArtUpdateViewTaskList.size() > 1) {
			if (mAlbumArtUpdateViewTaskList.get(0).getStatus() != TASK_RUNNING) {
				return ;
			}
			mAlbumArtUpdateViewTaskList.get(0).stopTimer();
			mAlbumArtUpdateViewTaskList.remove(0);

			if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
				mAlbumArtUpdateViewTaskList.get(0).startTimer();
			}
		} else if (mAlbumArtUpdateViewTaskList.size() == 1) {
			// A single waiting entry is started; a single running entry has finished its refresh
			// and is removed.
			if (mAlbumArtUpdateViewTaskList.get(0).getStatus() == TASK_WAITING) {
				mAlbumArtUpdateViewTaskList.get(0).startTimer();
			} else {
				mAlbumArtUpdateViewTaskList.get(0).stopTimer();
				mAlbumArtUpdateViewTaskList.remove(0);
			}
		}
	}
}
