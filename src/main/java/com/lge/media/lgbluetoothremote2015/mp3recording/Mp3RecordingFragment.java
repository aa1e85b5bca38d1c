/*
 * Shows the MP3 recordings kept in one folder on external storage, records new ones from the
 * microphone, and plays them back with one MediaPlayer. A CursorLoader queries the media store for
 * files under that folder and fills mTrackList, which the adapter draws; row taps and the row's
 * play button go through playTrack, play, pause and stop, while mPollHandler reads the player
 * position every mPollInterval ms to refresh the row's seek bar and time. RecMicToMp3 does the
 * recording and reports through mRecUiHandler, which runs a ticking thread for the elapsed time
 * and, when a take ends, has the media scanner index the file and offers a rename dialog. Renames
 * and deletes change the file first, then rescan or prune stale media-store rows. The player is
 * created in onResume and released in onPause, so calls made between those points see a null
 * player.
 */
package com.lge.media.lgbluetoothremote2015.mp3recording;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaAlertDialog;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as its own list-click, loader and audio-focus listener, and as the click and menu handler
 * for each row's overflow button (onClick and onMenuItemClick).
 */
public class Mp3RecordingFragment extends MediaFragment implements
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        AudioManager.OnAudioFocusChangeListener {
    public static final String TAG = "Mp3RecordingFragment";
    /**
     * Sample rate in samples per second, passed to RecMicToMp3 for every new recording.
     */
    public static final int REC_SAMPLATE = 44100;
    public static final String REC_FIRST_DIRPATH = "/LG Audio bluetooth/";
    /**
     * Intent action broadcast by bluetoothNotifyChange on each play or pause, carrying the current
     * track's metadata as extras.
     */
    private static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    /**
     * Appended to the external storage root in onCreate; REC_FIRST_DIRPATH is its parent folder,
     * which onCreate must create first.
     */
    public static final String REC_DIRPATH = REC_FIRST_DIRPATH + "recordings/";

    /**
     * getTrack(Cursor) finds each column by name, so the order here does not matter;
     * deleteFromMediaScanner uses its own two-column projection read by position.
     */
    protected static final String[] SONGS_PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE
    };
    /**
     * Bound to "0" and "%" + mDirPath + "%", so a row matches when IS_MUSIC is not 0 and its path
     * contains the recording folder anywhere. The loader and deleteFromMediaScanner share this
     * filter, so both see the same set of rows.
     */
    static final String WHERE_QUERY = MediaStore.Audio.Media.IS_MUSIC + " <>?"
            + " AND " + MediaStore.Audio.Media.DATA + " like ?"; // always exclude ringtones

    /**
     * Static, so every instance of this fragment shares one flag; startPolling sets it and
     * stopPolling clears it while holding its monitor.
     */
    protected static AtomicBoolean mIsPolling = new AtomicBoolean(false);

    private ListView mListView;
    private Mp3RecordingAdapter mAdapter = null;
    private List<Track> mTrackList;
    /**
     * Index into mTrackList of the row whose popup menu was opened last, read from the clicked
     * view's tag in onClick; -1 means no row, and onMenuItemClick then falls through to the
     * superclass.
     */
    private int mPopupCursorPosition = -1;
    private int mPopupMenuRes = R.menu.item_mp3rec;

    private TextView mRecFileNameView;
    private TextView mRecTimeView;
    private Button mRecButton;
    /**
     * Absolute path of the current or most recent recording. It is set before RecMicToMp3 starts
     * and is read again by updateView and every mRecUiHandler case, so it must stay unchanged
     * until the finish or error message arrives.
     */
    private String mRecFilePath = "";
    /**
     * Milliseconds since the current recording began, written every 250 ms by
     * RecDurationUpdateThread and reset to 0 by stopThread.
     */
    private long mRecDuration = 0;

    private RecMicToMp3 mRecMicToMp3;
    private String mDirPath;

    private MediaPlayer mMediaPlayer;
    /**
     * True only from onPrepared until stop, fullStop, onPause or the next play() resets it. It
     * guards seekTo, stop and pause, which MediaPlayer rejects in the idle or preparing states.
     */
    private boolean mIsPrepared = false;
    private AudioManager mAudioManager;

    private MediaAlertDialog mCreateNameDialog;

    private Track mCurrentTrack;
    /**
     * Playback position in milliseconds. play() seeks here once the player is prepared, so it also
     * serves as the resume point after a pause and as a pending seek target before preparation.
     */
    private long mCurrentPosition;
    /**
     * These three views belong to the list row of mCurrentTrack. The adapter hands them in through
     * the setters below; fullStop drops them so that later updates do not touch rows now showing
     * other tracks.
     */
    private ImageButton mCurrentTrackPlayButton;
    private SeekBar mCurrentTrackSeekBar;
    private TextView mCurrentTrackTimeView;

    public static Mp3RecordingFragment newInstance() {
        Mp3RecordingFragment fragment = new Mp3RecordingFragment();
        return fragment;
    }

    /**
     * A new player is created here, and again in play() when onPause has released the old one;
     * each one gets the completion listener.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
    }

    public Mp3RecordingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MediaActivity) getActivity()).onSectionAttached(105);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTrackList = new ArrayList<Track>();

        // For example, a storage root of /sdcard gives /sdcard/LG Audio bluetooth/recordings/. The
        // trailing slash matters because file names are appended directly to mDirPath.
        mDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + REC_DIRPATH;
        File recDir = new File(mDirPath);
        if (!recDir.exists()) {
            // mkdir creates only the last path element, so the parent folder has to exist before
            // recDir.mkdir() can succeed.
            File recFirstDir = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + REC_FIRST_DIRPATH);
            if (!recFirstDir.exists()) {
                recFirstDir.mkdir();
            }
            recDir.mkdir();
        }

        // Kept for the audio-focus request in play() and the release in stop and fullStop.
        mAudioManager = (AudioManager) mActivityReference.get()
                .getSystemService(Context.AUDIO_SERVICE);

        // Remove media store entries whose files no longer exist
        if (mActivityReference != null && mActivityReference.get() != null) {
            // Clears media-store rows left behind by recordings deleted or renamed outside the
            // app, before the loader first queries.
            deleteFromMediaScanner();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mp3recording, container, false);

        // The adapter gets the same list object, so later changes to mTrackList show up after
        // notifyDataSetChanged without handing over a new list.
        mAdapter = new Mp3RecordingAdapter(mActivityReference.get(), mTrackList, this);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mRecFileNameView = (TextView) view.findViewById(R.id.mp3recording_rec_filename);
        mRecTimeView = (TextView) view.findViewById(R.id.mp3recording_rec_time);
        mRecButton = (Button) view.findViewById(R.id.mp3recording_rec_button);
        mRecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: with no active recorder it starts a new take, otherwise it
                // stops the current one.
                if ((mRecMicToMp3 == null) || (mRecMicToMp3.isRecording() == false)) {
                    // Stops playback and gives up audio focus, so the player is not running while
                    // the microphone records.
                    fullStop();

                    Date date = new Date(System.currentTimeMillis());
                    // Six-digit year-month-day stamp placed in the file name.
                    SimpleDateFormat curDateFormat = new SimpleDateFormat("yyMMdd");
                    String strCurDate = curDateFormat.format(date);

                    // Picks the lowest unused index for today. If "<name> <yyMMdd>_1.mp3" and
                    // "_2.mp3" already exist, the loop tests 1, then 2, then stops at 3 because
                    // that file does not exist.
                    int recIndex = 0;
                    do {
                        recIndex++;
                        mRecFilePath = mDirPath
                                + getString(R.string.mp3recording_default_filename)
                                + " "
                                + strCurDate
                                + "_"
                                + String.valueOf(recIndex) + ".mp3";

                        File file = new File(mRecFilePath);
                        if (file == null) {
                            break;
                        } else if (file.exists() == false) {
                            break;
                        }
                    } while (true);

                    // The recorder writes straight to mRecFilePath. Start, finish and error
                    // reports come back as messages on mRecUiHandler, which updates the UI.
                    mRecMicToMp3 = new RecMicToMp3(mRecFilePath,
                            REC_SAMPLATE);
                    mRecMicToMp3.setHandle(mRecUiHandler);
                    mRecMicToMp3.start();
                } else {
                    // Only the recorder is stopped here; the finish message (what == 0 for start,
                    // 1 for finish) then stops the timer thread, refreshes the view and offers the
                    // rename dialog.
                    mRecMicToMp3.stop();
                    mRecMicToMp3 = null;
                }
            }
        });

        // The title comes from getTitle(), which subclasses can override.
        setActionBarTitle(getTitle());

        return view;
    }

    protected String getTitle() {
        return getActivity().getResources().getString(R.string.navigation_mp3recording);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; onCreateLoader builds the query from mDirPath, so
        // onCreate must have set it before this runs.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Runs the same filter as deleteFromMediaScanner, newest first by DATE_ADDED, so the list
        // shows the latest recording at the top.
        CursorLoader query = new CursorLoader(mActivityReference.get(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONGS_PROJECTION,
                WHERE_QUERY,
                new String[]{
                        "0",
                        "%" + mDirPath + "%",
                },
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        return query;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Any non-null result replaces the list, so an empty cursor empties it.
        if (data != null) {
            mTrackList.clear();
            // The file path column is looked up once, outside the loop, and used on every row.
            int filePathIndex = data.getColumnIndex(
                    MediaStore.Audio.Media.DATA);
            if (data.getCount() > 0) {
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    String filePath = data.getString(filePathIndex);
                    // Takes the part of the path after the recording folder. For mDirPath
                    // ".../recordings/", the path ".../recordings/a.mp3" gives "a.mp3", while
                    // ".../recordings/old/b.mp3" gives "old/b.mp3".
                    String extFilePath = filePath.substring(filePath.indexOf(mDirPath) + mDirPath.length());
                    // Keeps only files that sit directly in the folder; anything in a subfolder
                    // still has a "/" left and is skipped, even though the LIKE filter matched it.
                    if (extFilePath.indexOf("/") == -1) {
                        mTrackList.add(getTrack(data));
                    }
                    data.moveToNext();
                }
            }
        }

        // Runs even when data is null, so the view matches whatever the list holds at that point.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are ignored while a recording is in progress.
        if ((mRecMicToMp3 == null) || (mRecMicToMp3.isRecording() == false)) {
            // A tap on the track that is already current (compareTo returns 0) stops it and clears
            // the selection; any other row starts playing from the beginning.
            if (mCurrentTrack != null
                    && mCurrentTrack.compareTo(mTrackList.get(position)) == 0) {
                fullStop();
            } else {
                mCurrentTrack = mTrackList.get(position);
                mCurrentPosition = 0;
                playTrack();

                if (mAdapter != null) {
                    // Redraws the rows so the adapter can show which one is now current.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only the upper bound is checked; callers pass mPopupCursorPosition, which onMenuItemClick
     * has already confirmed is not negative. The result is a new Track built from the stored
     * entry.
     */
    private Track getTrack(int position) {
        return (mTrackList == null || position >= mTrackList.size()) ? null
                : new Track(mTrackList.get(position));
    }

    /**
     * Builds a Track from the cursor's current row. Columns are found by name, and the DATA path
     * string becomes the Track's data path through Uri.parse, so callers must leave the cursor on
     * a valid row.
     */
    protected Track getTrack(final Cursor cursor) {
        final int mediaIdIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
        final int titleIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        final int artistIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
        final int albumTitleIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
        final int durationIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
        final int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
        final int dataIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        final int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
        final int mimeIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE);

        final long mediaId = cursor.getLong(mediaIdIndex);
        final String title = cursor.getString(titleIndex);
        final String albumTitle = cursor.getString(albumTitleIndex);
        final String artist = cursor.getString(artistIndex);
        final long duration = cursor.getLong(durationIndex);
        final long albumId = cursor.getLong(albumIdIndex);
        final Uri dataPath = Uri.parse(cursor.getString(dataIndex));
        final long size = cursor.getLong(sizeIndex);
        final String mimeType = cursor.getString(mimeIndex);

        final Track track = new Track(
                mediaId, title, albumTitle, null, artist, duration, albumId, dataPath, size, mimeType);

        return track;
    }

    protected List<Track> getTrackList() {
        return mTrackList;
    }

    /**
     * Removes list entries whose files no longer exist on disk, without querying the media store
     * again. After a removal, i-- makes the next pass look at the element that moved into slot i;
     * with entries [a, b(missing), c], b is removed and c is then checked at index 1.
     */
    protected void restartLoader() {
        for (int i = 0; i < mTrackList.size(); i++) {
            File file = new File(mTrackList.get(i).getDataPathStr());
            if (file.exists() == false) {
                mTrackList.remove(i);
                i--;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // mPopupCursorPosition is set in onClick when the popup opens; -1 means the clicked view
        // had no position tag.
        if (mPopupCursorPosition >= 0) {
            final Track track = getTrack(mPopupCursorPosition);
            if (track != null) {
                switch (item.getItemId()) {
                    case R.id.send_file_to_speaker:
                        // Hands the file path to the activity's confirm dialog. This item appears
                        // only when onClick left it in the menu.
                        mActivityReference.get().showSoundCapsuleConfirmDialogByList(track.getDataPathStr());
                        return true;
                    case R.id.delete:

                        showRecFileDeleteDialog(track.getDataPathStr());
                        return true;
                    case R.id.change_name:
                        // Strips the folder and the four-character ".mp3" suffix;
                        // "/x/recordings/take_1.mp3" gives "take_1", which the rename dialog shows
                        // and later turns back into a path.
                        String recFileName = track.getDataPathStr().substring(
                                track.getDataPathStr().lastIndexOf("/") + 1,
                                track.getDataPathStr().length() - 4);
                        showRecFileNameChangeDialog(recFileName);
                        return true;
                }
            }
        }
        // Unhandled items, or a missing position or track, go to the superclass handler.
        return super.onMenuItemClick(item);
    }

    @Override
    public void onClick(View v) {
        // A new popup is built for every click so the send item can be removed or kept according
        // to the current connection and locale.
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);

        popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(mPopupMenuRes, popupMenu.getMenu());

        BTControllerService mBtControllerService = MediaActivity.getBtControllerService();
        String language = Locale.getDefault().getLanguage();
        // The send item stays only when a controller service is running, a device is connected,
        // that device reports support mode 9, and the default locale language is Korean; if any
        // check fails it is removed.
        if ((mBtControllerService == null) ||
                (mBtControllerService.getConnectedDeviceInfo() == null) ||
                !mBtControllerService.getConnectedDeviceInfo().getSupportMode(9)
                || (!language.equalsIgnoreCase(Locale.KOREAN.getLanguage()))) {
            popupMenu.getMenu().removeItem(R.id.send_file_to_speaker);
        }

        // The adapter tags each row's button with its list position under TAG_MEDIA_LIST_POSITION;
        // a button without the tag gives -1.
        Object mPosObj = v.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        mPopupCursorPosition = (mPosObj != null ? ((Integer) mPosObj).intValue() : -1);
        popupMenu.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes a post-recording rename dialog left open when the fragment was paused; its
        // dismiss listener then clears mCreateNameDialog.
        if (mCreateNameDialog != null && mCreateNameDialog.isShowing()) {
            mCreateNameDialog.dismiss();
        }

        // onPause released the previous player, so a new one is needed before any playback.
        initMediaPlayer();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A recording never outlives the paused fragment. It is stopped here, and the timer thread
        // is stopped directly because the finish message may not arrive in time to do it.
        if (mRecMicToMp3 != null) {
            if (mRecMicToMp3.isRecording()) {
                mRecMicToMp3.stop();
                mRecMicToMp3 = null;

                if (mRecDurationUpdateThread != null) {
                    mRecDurationUpdateThread.stopThread();
                    mRecDurationUpdateThread = null;
                }
            }
        }

        // Cleared before release so no guarded seek, stop or pause reaches the released player.
        mIsPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void updateView() {
        // The header shows the file name, the stop-style button and the elapsed time only while a
        // recorder reports it is recording; otherwise it shows a blank name and "00:00:00".
        if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
            mRecFileNameView.setVisibility(View.VISIBLE);
            // Same name extraction as in onMenuItemClick: folder and the ".mp3" suffix removed.
            String recFileName = mRecFilePath.substring(
                    mRecFilePath.lastIndexOf("/") + 1,
                    mRecFilePath.length() - 4);
            mRecFileNameView.setText(recFileName);
            mRecButton.setBackgroundResource(R.drawable.sound_capsule_rec_off);
            mRecTimeView.setText(toTimedString(mRecDuration));
        } else {
            mRecFileNameView.setVisibility(View.INVISIBLE);
            mRecFileNameView.setText("");
            mRecButton.setBackgroundResource(R.drawable.sound_capsule_rec_on);
            mRecTimeView.setText("00:00:00");
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Also refreshes the current row's time, seek bar and play icon, since updateView runs
        // every 250 ms during a recording.
        updateCurrentTrackPlayerView();
    }

    /**
     * Asks for confirmation before deleting a recording. On yes, the file is deleted and the media
     * store is pruned, which drops the now-missing row.
     */
    private void showRecFileDeleteDialog(final String deleteFilePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.mp3recording_list_title))
                .setMessage(getString(R.string.mp3recording_delete_dialog_text))
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (deleteFilePath != null && !deleteFilePath.isEmpty()) {
                            // Pauses first because the file being deleted may be the one the
                            // player has open.
                            pause();

                            File file = new File(deleteFilePath);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            if (mActivityReference != null && mActivityReference.get() != null) {
                                // deleteFromMediaScanner removes every media-store row under the
                                // folder whose file is gone, including this one.
                                deleteFromMediaScanner();
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offered when a recording finishes. Save renames the new file, the negative button labelled
     * delete discards it, and the null/isShowing guard stops a second dialog from stacking on the
     * first.
     */
    private void showRecFileCreateNameDialog(final String recFileName) {
        if (mCreateNameDialog == null || !mCreateNameDialog.isShowing()) {
            mCreateNameDialog = new MediaAlertDialog(getActivity());

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_rec_file,
                    null);
            final EditText nameEdit = (EditText) dialogView.findViewById(
                    R.id.new_recfile_name);

            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs validation on every edit, including the text placed in onShow.
                    checkSamePlaylistName(s);
                }

                // Enables Save only for a non-empty name that is not an existing file (other than
                // the recording's own name), contains none of the listed characters, and does not
                // start with a dot.
                private void checkSamePlaylistName(CharSequence name) {
                    if (name.length() == 0) {
                        mCreateNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        String filePath = mDirPath + name + ".mp3";
                        File file = new File(filePath);

                        boolean result = true;

                        // Keeping the original name, in any letter case, is allowed even though
                        // that file exists.
                        if (!recFileName.equalsIgnoreCase(name.toString())) {
                            if (file != null && file.exists()) {
                                result = false;
                            }
                        }

                        if (name.toString().contains("<")
                                || name.toString().contains(">")
                                || name.toString().contains(":")
                                || name.toString().contains("\"")
                                || name.toString().contains("/")
                                || name.toString().contains("\\")
                                || name.toString().contains("|")
                                || name.toString().contains("?")
                                || name.toString().contains("*")
                                || name.toString().contains("'")) {
                            result = false;
                        }

                        // charAt(0) is safe here because the empty case was handled above.
                        if (name.charAt(0) == '.') {
                            result = false;
                        }

                        mCreateNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(result);
                    }
                }
            });

            mCreateNameDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String newFileName = nameEdit.getText().toString();
                            if (newFileName != null && !newFileName.isEmpty()) {
                                // Paths are rebuilt from mDirPath and the shown base name, so the
                                // rename stays inside the recording folder.
                                String filePath = mDirPath + recFileName + ".mp3";
                                String newFilePath = mDirPath + newFileName + ".mp3";
                                // A name that differs only in letter case leaves the file
                                // untouched, because the paths compare equal ignoring case.
                                if (!filePath.equalsIgnoreCase(newFilePath)) {
                                    File srcFile = new File(filePath);
                                    File targetFile = new File(newFilePath);
                                    if (targetFile != null && srcFile != null && srcFile.exists()) {
                                        srcFile.renameTo(targetFile);
                                    }

                                    if (mActivityReference != null && mActivityReference.get() != null) {
                                        // Indexes the new path, then deleteFromMediaScanner drops
                                        // the row for the old path, whose file no longer exists
                                        // after the rename.
                                        MediaScannerConnection.scanFile(mActivityReference.get().getApplicationContext(),
                                                new String[]{newFilePath}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        BTLogcat.getInstance().Log(0,
                                                                String.format("Scanned path %s -> URI = %s",
                                                                        path, uri.toString()));
                                                    }
                                                });
                                        deleteFromMediaScanner();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }
                    });

            // Discards the recording that just finished; cancel() still runs the dismiss listener,
            // so mCreateNameDialog is cleared.
            mCreateNameDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String filePath = mDirPath + recFileName + ".mp3";
                            File srcFile = new File(filePath);
                            if (srcFile != null && srcFile.exists()) {
                                srcFile.delete();
                            }
                            if (mActivityReference != null && mActivityReference.get() != null) {
                                deleteFromMediaScanner();
                            }

                            dialog.cancel();
                        }
                    });

            mCreateNameDialog.setTitle(R.string.mp3recording_list_title);
            mCreateNameDialog.setView(dialogView);
            // The text is placed in onShow, after the dialog has created its buttons;
            // AlertDialog.getButton returns null before that, and setting text earlier would
            // trigger the watcher before the Save button exists.
            mCreateNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    nameEdit.setText(recFileName);
                    nameEdit.setSelection(nameEdit.length());
                }
            });
            // Clearing the field lets the guard above open a new dialog after the next recording.
            mCreateNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mCreateNameDialog = null;
                }
            });
            mCreateNameDialog.show();
        }
    }

    /**
     * Renames a recording chosen from the row's popup menu. It uses the same validation as the
     * post-recording dialog, but builds a new dialog each time with no guard and offers cancel
     * instead of delete.
     */
    private void showRecFileNameChangeDialog(final String recFileName) {
        final MediaAlertDialog nameDialog = new MediaAlertDialog(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_rec_file,
                null);
        final EditText nameEdit = (EditText) dialogView.findViewById(
                R.id.new_recfile_name);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSamePlaylistName(s);
            }

            private void checkSamePlaylistName(CharSequence name) {
                if (name.length() == 0) {
                    nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    String filePath = mDirPath + name + ".mp3";
                    File file = new File(filePath);

                    boolean result = true;

                    if (!recFileName.equalsIgnoreCase(name.toString())) {
                        if (file != null && file.exists()) {
                            result = false;
                        }
                    }

                    if (name.toString().contains("<")
                            || name.toString().contains(">")
                            || name.toString().contains(":")
                            || name.toString().contains("\"")
                            || name.toString().contains("/")
                            || name.toString().contains("\\")
                            || name.toString().contains("|")
                            || name.toString().contains("?")
                            || name.toString().contains("*")
                            || name.toString().contains("'")) {
                        result = false;
                    }

                    if (name.charAt(0) == '.') {
                        result = false;
                    }

                    nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(result);
                }
            }
        });

        nameDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String newFileName = nameEdit.getText().toString();
                        if (newFileName != null && !newFileName.isEmpty()) {
                            // Pauses first because the file being renamed may be the one currently
                            // playing.
                            pause();

                            String filePath = mDirPath + recFileName + ".mp3";
                            String newFilePath = mDirPath + newFileName + ".mp3";
                            if (!filePath.equalsIgnoreCase(newFilePath)) {
                                File srcFile = new File(filePath);
                                File targetFile = new File(newFilePath);
                                if (targetFile != null && srcFile != null && srcFile.exists()) {
                                    srcFile.renameTo(targetFile);
                                }

                                // Indexes the new path, then prunes the old row whose file no
                                // longer exists.
                                if (mActivityReference != null && mActivityReference.get() != null) {
                                    MediaScannerConnection.scanFile(mActivityReference.get().getApplicationContext(),
                                            new String[]{newFilePath}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    BTLogcat.getInstance().Log(0,
                                                            String.format("Scanned path %s -> URI = %s",
                                                                    path, uri.toString()));
                                                }
                                            });
                                    deleteFromMediaScanner();
                                }
                            }
                            dialog.dismiss();
                        }
                    }
                });

        nameDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        nameDialog.setTitle(R.string.mp3recording_list_title);
        nameDialog.setView(dialogView);
        nameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                nameEdit.setText(recFileName);
                nameEdit.setSelection(nameEdit.length());
            }
        });
        nameDialog.show();
    }

    /**
     * Plays locally when there is no controller service or connected device, or when the device's
     * current function major type is already 7. Otherwise it sends the device a request and sets
     * the need-rec-play flag instead of playing, so playback does not start here.
     */
    public void playTrack() {
        BTControllerService mBtControllerService = MediaActivity.getBtControllerService();
        if (mCurrentTrack != null) {
            if ((mBtControllerService == null) ||
                    (mBtControllerService.getConnectedDeviceInfo() == null) ||
                    (mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7)) {
                MediaActivity.setIsNeedRecPlay(false);
                play();
            } else {
                // The message sent depends on whether the connected device reports isMainApp; in
                // the other case, command and target values are set on the activity before the
                // app-connect info message goes out.
                if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
                    mBtControllerService.SendMessage(0, 1, 7);
                } else {
                    mActivityReference.get().setMainAppCommandType(2);
                    mActivityReference.get().setChangeTargetFunction((byte) 7);
                    sendMessageForAppConnectInfo();
                }
                MediaActivity.setIsNeedRecPlay(true);
            }
        }
    }

    /**
     * Starts playback of mCurrentTrack from mCurrentPosition. If audio focus is refused or there
     * is no current track, it does nothing and shows no message.
     */
    private void play() {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }

        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (mCurrentTrack != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            String filePath = mCurrentTrack.getDataPath().toString();
            // A file that has vanished since the list was loaded gets the playback-error toast
            // instead of a player error.
            if (new File(filePath).exists()) {
                try {
                    // Reset the media player to get ready to prepare the media player with
                    // a data source.
                    mIsPrepared = false;
                    // reset() puts the player back in its idle state, which setDataSource requires
                    // whatever state the last track left it in.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(filePath);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // configures an listener for end of prepared state
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mIsPrepared = true;

                            // Starts playback from a particular position
                            mMediaPlayer.seekTo((int) mCurrentPosition);

                            mMediaPlayer.start();
                            onPlaybackStatusStarted();
                            poll();
                        }
                    });

                    // Preparation runs asynchronously; mIsPrepared stays false until onPrepared
                    // runs, so pause, seek and stop called before then touch only the saved state.
                    mMediaPlayer.prepareAsync();

                } catch (IOException e) {
                    e.printStackTrace();

                    MediaActivity.getToast().setText(getString(R.string.media_playback_error));
                    MediaActivity.getToast().show();
                }
            } else {
                MediaActivity.getToast().setText(getString(R.string.media_playback_error));
                MediaActivity.getToast().show();
            }
        }
    }

    /**
     * Deletes media-store rows under the recording folder whose files no longer exist on disk, so
     * removed or renamed recordings stop appearing once the list is queried again.
     */
    private void deleteFromMediaScanner() {
        Cursor c = mActivityReference.get().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"},
                Mp3RecordingFragment.WHERE_QUERY,
                new String[]{
                        "0",
                        "%" + mDirPath + "%",
                }, null);
        if (c != null && (c.getCount() > 0)) {
            while (c.moveToNext()) {
                // Columns are read by position from the two-column projection: 0 is _id and 1 is
                // _data.
                int id = c.getInt(0);
                String data = c.getString(1);
                File checkFile = new File(data);
                if (checkFile == null || !checkFile.exists()) {
                    // Builds the row's content URI from its id for the delete call.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    mActivityReference.get().getContentResolver().delete(uri, null, null);
                }
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Stops playback but keeps mCurrentTrack and its row views, resetting the position to 0; the
     * completion listener uses this, so a finished track stays selected with a play icon.
     */
    public void stop() {
        stopPolling();
        MediaActivity.setIsNeedRecPlay(false);
        if (mIsPrepared) {
            // Seeking to 0 before stop() means a later prepare and onPrepared start from the
            // beginning, matching mCurrentPosition = 0.
            mMediaPlayer.seekTo(0);
            mMediaPlayer.stop();
            mIsPrepared = false;
        }
        mAudioManager.abandonAudioFocus(this);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mCurrentPosition = 0;
        updateCurrentTrackPlayerView();
    }

    /**
     * Like stop(), but also clears the current track and its row views, so nothing is selected
     * afterwards; used before recording and when the current row is tapped again.
     */
    public void fullStop() {
        stopPolling();
        MediaActivity.setIsNeedRecPlay(false);
        if (mIsPrepared) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.stop();
            mIsPrepared = false;
        }
        mAudioManager.abandonAudioFocus(this);

        mCurrentTrack = null;
        mCurrentPosition = 0;
        mCurrentTrackPlayButton = null;
        mCurrentTrackSeekBar = null;
        mCurrentTrackTimeView = null;

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pauses only a prepared player, keeping mCurrentPosition as the resume point for play(). The
     * flag is cleared and the views refreshed in every case, and the method always returns true.
     */
    public boolean pause() {
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.pause();
            stopPolling();
            onPlaybackStatusPaused();
        }
        MediaActivity.setIsNeedRecPlay(false);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        updateCurrentTrackPlayerView();

        return true;
    }

    /**
     * Formats milliseconds as hh:mm:ss with each part padded to two digits; 3,725,000 ms gives 1
     * h, 2 min, 5 s, so "01:02:05". Hours are not wrapped, so 100 hours or more print three
     * digits.
     */
    public String toTimedString(long time) {
        final int seconds = (int) (time / 1000) % 60;
        final int minutes = (int) ((time / (1000 * 60)) % 60);
        final int hours = (int) (time / (1000 * 60 * 60));

        StringBuilder durationString = new StringBuilder();
        if (hours < 10) {
            durationString.append("0");
        }
        durationString.append(hours);
        durationString.append(":");
        if (minutes < 10) {
            durationString.append("0");
        }
        durationString.append(minutes);
        durationString.append(":");
        if (seconds < 10) {
            durationString.append("0");
        }
        durationString.append(seconds);

        return durationString.toString();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both kinds of focus loss pause and keep the player; focus gain and ducking changes are
        // ignored, so playback does not resume on its own.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                pause();
                break;
        }
    }

    public Track getCurrentTrack() {
        return mCurrentTrack;
    }

    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    public boolean isPlaying() {
        return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
    }

    public boolean isRecording() {
        return (mRecMicToMp3 != null) ? mRecMicToMp3.isRecording() : false;
    }

    /**
     * Before preparation only the target is stored, and onPrepared applies it.
     */
    public void seek(long whereto) {
        if (mIsPrepared) {
            mMediaPlayer.seekTo((int) whereto);
        }
        mCurrentPosition = whereto;
    }

    /**
     * Posted by startPolling; each run polls once.
     */
    private Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    /**
     * Reads the position and refreshes the row while the player is playing, then schedules itself
     * again; once playback stops the chain ends with no further post.
     */
    public void poll() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            updateCurrentTrackPlayerView();

            // Schedule the next poll
            startPolling();
        }
    }

    /**
     * Removing the pending runnable before posting keeps at most one poll queued, however often
     * this is called.
     */
    protected synchronized void startPolling() {
        synchronized (mIsPolling) {
            mIsPolling.set(true);
            mPollHandler.removeCallbacks(mPollRunnable);
            mPollHandler.postDelayed(mPollRunnable, mPollInterval);
        }
    }

    /**
     * Cancels any queued poll; pause, stop and fullStop call this.
     */
    protected synchronized void stopPolling() {
        synchronized (mIsPolling) {
            mIsPolling.set(false);
            mPollHandler.removeCallbacks(mPollRunnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listens for database update broadcasts
        final IntentFilter filter = new IntentFilter();
        // This action is sent through LocalBroadcastManager; the receiver is active only between
        // onStart and onStop.
        filter.addAction("action_update_all");
        LocalBroadcastManager.getInstance(mActivityReference.get())
                .registerReceiver(mDatabaseUpdateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops listening for changes in the database
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(
                mDatabaseUpdateReceiver);
    }

    /**
     * The adapter hands in the current row's play button. The icon is set from the live player
     * state, and clicks toggle between pause() and playTrack().
     */
    public void setCurrentTrackPlayButton(ImageButton imageButton) {
        mCurrentTrackPlayButton = imageButton;
        if (mCurrentTrackPlayButton != null) {
            if (isPlaying()) {
                mCurrentTrackPlayButton.setImageResource(R.drawable.global_mini_player_pause);
            } else {
                mCurrentTrackPlayButton.setImageResource(R.drawable.global_mini_player_play);
            }

            mCurrentTrackPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is flipped at once, before playback has actually started or paused.
                    if (isPlaying()) {
                        ((ImageButton) v).setImageResource(R.drawable.global_mini_player_play);
                        pause();
                    } else {
                        ((ImageButton) v).setImageResource(R.drawable.global_mini_player_pause);
                        playTrack();
                    }
                }
            });
        }
    }

    public ImageButton getCurrentTrackPlayButton() {
        return mCurrentTrackPlayButton;
    }

    /**
     * Uses Utils.toTimedString, not this class's own formatter.
     */
    public void setCurrentTrackTimeView(TextView textView) {
        mCurrentTrackTimeView = textView;
        if (mCurrentTrackTimeView != null) {
            mCurrentTrackTimeView.setText(Utils.toTimedString(mCurrentPosition));
        }
    }

    public TextView getCurrentTrackTimeView() {
        return mCurrentTrackTimeView;
    }

    /**
     * Uses mCurrentTrack's duration as the maximum, so a current track must be set before the
     * adapter calls this.
     */
    public void setCurrentTrackSeekBar(SeekBar seekBar) {
        mCurrentTrackSeekBar = seekBar;
        if (mCurrentTrackSeekBar != null) {
            mCurrentTrackSeekBar.setMax((int) mCurrentTrack.getDuration());
            mCurrentTrackSeekBar.setProgress((int) mCurrentPosition);

            // Seeking is applied only when the user lets go of the bar; see mOnSeekListener.
            mCurrentTrackSeekBar.setOnSeekBarChangeListener(mOnSeekListener);
        }
    }

    public SeekBar getCurrentTrackSeekBar() {
        return mCurrentTrackSeekBar;
    }

    /**
     * Called from poll every mPollInterval ms during playback; each view is skipped when the row
     * has not handed it in or fullStop has cleared it.
     */
    private void updateCurrentTrackPlayerView() {
        if (mCurrentTrackTimeView != null) {
            mCurrentTrackTimeView.setText(Utils.toTimedString(mCurrentPosition));
        }

        if (mCurrentTrackSeekBar != null) {
            mCurrentTrackSeekBar.setProgress((int) mCurrentPosition);
        }

        if (mCurrentTrackPlayButton != null) {
            if (isPlaying()) {
                mCurrentTrackPlayButton.setImageResource(R.drawable.global_mini_player_pause);
            } else {
                mCurrentTrackPlayButton.setImageResource(R.drawable.global_mini_player_play);
            }
        }
    }

    /**
     * Runs on the UI thread; the broadcast goes out only when playback is local (no service, no
     * device, or function major type 7), and the device message only when a device is also
     * connected.
     */
    public void onPlaybackStatusStarted() {
        if (mActivityReference != null && mActivityReference.get() != null) {
            mActivityReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BTControllerService mBtControllerService = MediaActivity.getBtControllerService();
                    if ((mBtControllerService == null) ||
                            (mBtControllerService.getConnectedDeviceInfo() == null) ||
                            (mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7)) {
                        bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
                        if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
                            // Same conditions as the started case; only the second argument
                            // differs (10 here, 11 below).
                            mBtControllerService.SendMessage(7, 10);
                        }
                    }
                }
            });
        }
    }

    public void onPlaybackStatusPaused() {
        if (mActivityReference != null && mActivityReference.get() != null) {
            mActivityReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BTControllerService mBtControllerService = MediaActivity.getBtControllerService();
                    if ((mBtControllerService == null) ||
                            (mBtControllerService.getConnectedDeviceInfo() == null) ||
                            (mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7)) {
                        bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
                        if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
                            mBtControllerService.SendMessage(7, 11);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a broadcast with the given action and the current track's id, artist, album, title,
     * playing state, duration and position. Nothing is sent when there is no current track or no
     * activity.
     */
    private void bluetoothNotifyChange(String what) {

        Intent intent = new Intent(what);

        if (mCurrentTrack != null && mActivityReference != null && mActivityReference.get() != null) {
            intent.putExtra("id", Long.valueOf(mCurrentTrack.getMediaId()));
            intent.putExtra("artist", mCurrentTrack.getArtist());
            intent.putExtra("album", mCurrentTrack.getAlbumTitle());
            intent.putExtra("track", mCurrentTrack.getTitle());
            intent.putExtra("playing", isPlaying());
            intent.putExtra("duration", mCurrentTrack.getDuration());
            intent.putExtra("position", (long) mCurrentPosition);

            mActivityReference.get().sendBroadcast(intent);
        }
    }

    /**
     * Updates the elapsed recording time on the handler's thread roughly every 250 ms until
     * stopThread is called. Elapsed time is measured from when this object was created, not from
     * when the thread started.
     */
    class RecDurationUpdateThread extends Thread {
        /**
         * volatile so the loop in run() sees the false written by stopThread from another thread.
         */
        private volatile boolean mRunning;
        private long mRecStartTime;

        public RecDurationUpdateThread() {
            mRunning = true;
            mRecStartTime = System.currentTimeMillis();
        }

        public void stopThread() {
            mRunning = false;
            // Resetting the duration and refreshing are posted after the loop's updates, so the
            // header ends at "00:00:00" and is not overwritten by a late tick.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecDuration = 0;
                    updateView();
                }
            });
        }

        @Override
        public void run() {
            while (mRunning) {
                try {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Computed when the posted task runs, so a delayed task still shows
                            // the current elapsed time.
                            mRecDuration = System.currentTimeMillis() - mRecStartTime;
                            updateView();
                        }
                    });
                    // Sets the tick rate; an interrupt only prints its trace, and the loop
                    // continues while mRunning is true.
                    Thread.sleep(250);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs when a prepared track reaches its end; stop() keeps the track selected but rewinds it
     * to 0.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mIsPrepared) {
                stop();
            }
        }
    };

    /**
     * At most one timer thread is active: every start, error and finish path stops the old one and
     * clears this field.
     */
    private RecDurationUpdateThread mRecDurationUpdateThread;

    /**
     * Receives RecMicToMp3's status codes on the looper of the thread that created the fragment.
     * Each case stops or replaces the timer thread before refreshing the view.
     */
    private Handler mRecUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Recording started
                case 0:
                    // Stops any timer left from an earlier take so two threads never update
                    // mRecDuration.
                    if (mRecDurationUpdateThread != null) {
                        mRecDurationUpdateThread.stopThread();

                        mRecDurationUpdateThread = null;
                    }
                    mRecDurationUpdateThread = new RecDurationUpdateThread();
                    mRecDurationUpdateThread.start();

                    if (mAdapter != null) {
                        mAdapter.setIsNeedUpdateView(true);
                    }

                    updateView();

                    // Keeps the screen on for the length of the recording; the finish case clears
                    // the flag.
                    if (mActivityReference != null && mActivityReference.get() != null)
                        ((MediaActivity) mActivityReference.get()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                // Recording errors
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (MediaActivity.getToast() != null) {
                        MediaActivity.getToast().setText(R.string.mp3recording_error);
                        MediaActivity.getToast().show();
                    }

                    if (mRecDurationUpdateThread != null) {
                        mRecDurationUpdateThread.stopThread();

                        mRecDurationUpdateThread = null;
                    }

                    updateView();

                    // A partly written file may still be on disk after an error; scanning it makes
                    // it appear in the media store and so in the list.
                    if (mActivityReference != null && mActivityReference.get() != null
                            && mRecFilePath != null && !mRecFilePath.isEmpty()) {
                        File recFile = new File(mRecFilePath);
                        if (recFile != null && recFile.exists()) {
                            MediaScannerConnection.scanFile(mActivityReference.get().getApplicationContext(),
                                    new String[]{mRecFilePath}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            BTLogcat.getInstance().Log(0,
                                                    String.format("Scanned path %s -> URI = %s",
                                                            path, uri.toString()));
                                        }
                                    });
                        }
                    }
                    break;
                // Insufficient storage space
                case 9:
                    if (MediaActivity.getToast() != null) {
                        MediaActivity.getToast().setText(R.string.mp3recording_insufficient_space);
                        MediaActivity.getToast().show();
                    }

                    if (mRecDurationUpdateThread != null) {
                        mRecDurationUpdateThread.stopThread();

                        mRecDurationUpdateThread = null;
                    }

                    updateView();

                    if (mActivityReference != null && mActivityReference.get() != null
                            && mRecFilePath != null && !mRecFilePath.isEmpty()) {
                        File recFile = new File(mRecFilePath);
                        if (recFile != null && recFile.exists()) {
                            MediaScannerConnection.scanFile(mActivityReference.get().getApplicationContext(),
                                    new String[]{mRecFilePath}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            BTLogcat.getInstance().Log(0,
                                                    String.format("Scanned path %s -> URI = %s",
                                                            path, uri.toString()));
                                        }
                                    });
                        }
                    }
                    break;
                // Recording finished
                case 1:
                    if (mRecDurationUpdateThread != null) {
                        mRecDurationUpdateThread.stopThread();

                        mRecDurationUpdateThread = null;
                    }

                    updateView();

                    if (mActivityReference != null && mActivityReference.get() != null)
                        ((MediaActivity) mActivityReference.get()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    if (mActivityReference != null && mActivityReference.get() != null) {
                        // Indexes the finished file; when the scan completes, the list can pick up
                        // the new row through the loader.
                        MediaScannerConnection.scanFile(mActivityReference.get().getApplicationContext(),
                                new String[]{mRecFilePath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        BTLogcat.getInstance().Log(0,
                                                String.format("Scanned path %s -> URI = %s",
                                                        path, uri.toString()));
                                    }
                                });
                    }

                    // The rename dialog opens only if this fragment's activity is the one in
                    // front, so no dialog is shown over another screen.
                    if ((MediaActivity.getCurrentResumeActivity() != null)
                            && (MediaActivity.getCurrentResumeActivity() == Mp3RecordingFragment.this.getActivity())) {
                        String recFileName = mRecFilePath.substring(
                                mRecFilePath.lastIndexOf("/") + 1,
                                mRecFilePath.length() - 4);
                        showRecFileCreateNameDialog(recFileName);
                    }
                    break;
            }
        }
    };

    /**
     * Only the end of a drag has an effect, so playback does not jump while the thumb moves.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar's progress is in milliseconds, because its maximum is the track duration.
            long whereto = seekBar.getProgress();
            seek(whereto);
            updateCurrentTrackPlayerView();
        }
    };

    /**
     * Created with the default constructor, so it runs its posts on the looper of the thread that
     * constructed the fragment.
     */
    private Handler mPollHandler = new Handler();
    /**
     * Milliseconds between position polls during playback.
     */
    protected int mPollInterval = 250;

    /**
     * Registered in onStart and unregistered in onStop. On "action_update_all" it prunes list
     * entries whose files have gone, without a new media-store query.
     */
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase("action_update_all")) {
                restartLoader();
            }
        }
    };
}
