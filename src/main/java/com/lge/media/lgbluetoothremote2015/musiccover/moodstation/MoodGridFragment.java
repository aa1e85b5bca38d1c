/*
 * Shows mood categories in a grid whose counts and track lists are filled in asynchronously from
 * handler messages sent by the music curation manager. onAttach builds one Emotion per category,
 * onCreate sizes a matching completion flag array, and onResume makes mHandler the manager's
 * current handler and asks it to generate playlists. onDetach hands the handler back as the last
 * handler and puts messages to sleep. Grid clicks stay disabled until every category has reported.
 * A click opens MoodPlaylistActivity directly, or for three positions first shows MoodGridDialog,
 * whose choice comes back through onActivityResult.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.moodstation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCoverFragment;
import com.lge.media.lgbluetoothremote2015.musiccover.moodstation.playlist.MoodGridDialog;
import com.lge.media.lgbluetoothremote2015.musiccover.moodstation.playlist.MoodPlaylistActivity;

import java.util.ArrayList;
import java.util.List;

public class MoodGridFragment extends MediaFragment {

    private MoodGridAdapter mAdapter;
    /**
     * Filled in onAttach and shared by reference with the adapter; the handler updates these
     * entries in place.
     */
    private List<Emotion> emotionList = new ArrayList<Emotion>();

    private GridView mGridView;
    /**
     * Last clicked position, passed on as the playlist index or as the dialog argument.
     */
    private int mSelectedPosition = 0;

    private long updateUiTime = -1;
    /**
     * Time in milliseconds of the last throttled playlist request; -1 means none yet, so the first
     * request always goes out.
     */
    private long updateListTime = -1;

    /**
     * One flag per category, set once that category's playlist has arrived; grid clicks are
     * enabled only when all are true.
     */
    private boolean[] lastProcess;

    public static MoodGridFragment newInstance() {
        MoodGridFragment fragment = new MoodGridFragment();
        return fragment;
    }

    public MoodGridFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreate, so emotionList is already full when lastProcess is sized
        // from it.
        initEmotion(activity, R.array.mood_category_name, R.array.mood_category_icon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow initEmotion; if the list were empty here, the array would be empty and the
        // all-complete loops would report complete at once.
        lastProcess = new boolean[emotionList.size()];

        for (int i = 0; i < lastProcess.length; i++) {
            lastProcess[i] = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mood_grid, container, false);

        mAdapter = new MoodGridAdapter(mActivityReference.get(), emotionList);

        if (rootView != null) {
            mGridView = (GridView) rootView.findViewById(R.id.mood_grid_view);
            mGridView.setAdapter(mAdapter);
            // Clicks stay off until case 202 or 205 sees every category complete.
            mGridView.setOnItemClickListener(null);
        }
        return rootView;
    }

    /**
     * Installed only by the handler, once every category's flag is set.
     */
    private AdapterView.OnItemClickListener mGridViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedPosition = position;

            // Positions 10, 12 and 14 show a two-option dialog first; its pick may redirect to
            // another category index, as MoodGridDialog.onItemClick decides.
            if (position == 10 || position == 12 || position == 14) {
                MoodGridDialog mgd = MoodGridDialog.newInstance(mSelectedPosition);
                mgd.setTargetFragment(MoodGridFragment.this, MoodGridDialog.MOOD_GRID_DIALOG_REQUEST_CODE);
                mgd.show(
                        ((MediaActivity) mActivityReference.get()).getSupportFragmentManager(),
                        MoodGridDialog.TAG_MOOD_GRID_DIALOG);
            } else {
                // The title is looked up by position in the same name array initEmotion used, so
                // grid order and array order must match.
                TypedArray typedValuesStringType = getResources().obtainTypedArray(R.array.mood_category_name);
                Intent intent = new Intent(mActivityReference.get(), MoodPlaylistActivity.class);
                intent.putExtra(MoodPlaylistActivity.TITLE, typedValuesStringType.getString(mSelectedPosition));
                typedValuesStringType.recycle();
                intent.putExtra(MoodPlaylistActivity.MOOD_INDEX, mSelectedPosition);
                // The stored track list must be an ArrayList for this cast to succeed.
                intent.putParcelableArrayListExtra(MoodPlaylistActivity.RESULT_LIST,
                        (ArrayList<? extends Parcelable>) emotionList.get(mSelectedPosition).getTrackList());
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 4);
            }
        }
    };

    /**
     * Called directly by MoodGridDialog with its target request code; an intent without the mood
     * extra yields -1 and nothing opens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MoodGridDialog.MOOD_GRID_DIALOG_REQUEST_CODE) {

            int moodType = data.getIntExtra(MoodGridDialog.KEY_MOOD_TYPE, -1);

            if (moodType != -1) {
                TypedArray typedValuesStringType = getResources().obtainTypedArray(R.array.mood_category_name);

                Intent intent = new Intent(mActivityReference.get(), MoodPlaylistActivity.class);

                intent.putExtra(MoodPlaylistActivity.TITLE, typedValuesStringType.getString(moodType));
                typedValuesStringType.recycle();
                intent.putExtra(MoodPlaylistActivity.MOOD_INDEX, moodType);
                intent.putParcelableArrayListExtra(MoodPlaylistActivity.RESULT_LIST,
                        (ArrayList<? extends Parcelable>) emotionList.get(moodType).getTrackList());

                mActivityReference.get().startActivityForResult(intent, 4);
            }

        }
    }

    @Override
    public void onDetach() {

        // Mirrors onResume: the handler moves from current to last, and message sleep mode is
        // switched on.
        if (mMusicCurationManager != null) {
            mMusicCurationManager.setLastHandler(mHandler);
            mMusicCurationManager.setMessageSleepMode(true);
        }

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mActivityReference != null && mActivityReference.get() != null
                && mActivityReference.get().getMusicCurationManager() != null) {

            // The progress bar is forced on here and turned off again by case 202 or 205 once
            // every category completes.
            setForceProgressBarVisibility(true);
            mMusicCurationManager.setCurrentHandler(mHandler);
            mMusicCurationManager.setMessageSleepMode(false);

            // Subject to the 5-second throttle until the first search completes.
            generateMusicCurationPlayList();
        }
    }

    /**
     * Only messages 201, 202, 203 and 205 are handled here; any other is forwarded to the
     * activity.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 201:
                // Requests a (possibly throttled) regeneration and also passes the message on to
                // the activity.
                generateMusicCurationPlayList();
                sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                break;

            case 202:
                if (msg.arg1 == 1) {

                    // The category index and its tracks arrive in the message's data bundle under
                    // "type" and "result"; an out-of-range type is ignored by
                    // updateMusicCurationPlayList and leaves its flag unset.
                    int type = msg.getData().getInt("type", -1);
                    List<Track> liveStationList = msg.getData()
                            .getParcelableArrayList("result");

                    updateMusicCurationPlayList(type, liveStationList);

                    // The loop checks every flag and does not stop at the first false one.
                    boolean isAllComplete = true;
                    for (boolean process : lastProcess) {
                        if (!process) {
                            isAllComplete = false;
                        }
                    }

                    if (isAllComplete) {
                        // The bar hides only if the first search finished, or no search is running
                        // and the manager's full count is at least 20; with a count of 15 and no
                        // search it stays visible, yet clicks are enabled either way.
                        if (mMusicCurationManager.isCompleteFirstSearching()
                                || (!mMusicCurationManager.isSearching()
                                && mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20)) {
                            setForceProgressBarVisibility(false);
                        }
                        mGridView.setOnItemClickListener(mGridViewItemClickListener);
                    }
                }
                break;

            case 203:
                // Marks the first search done before regenerating, so this call and later ones
                // skip the throttle.
                mMusicCurationManager.setCompleteFirstSearching(true);
                generateMusicCurationPlayList();
                sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                break;

            case 205:
                if (msg.arg1 == 1) {

                    int type = msg.getData().getInt("type", -1);

                    // After the first search, 205 refreshes the grid and marks the category done;
                    // the last one to report makes the grid clickable. Here type must be a valid
                    // category index.
                    if (mMusicCurationManager.isCompleteFirstSearching()) {
                        mAdapter.notifyDataSetChanged();

                        lastProcess[type] = true;
                        boolean isAllComplete = true;
                        for (boolean process : lastProcess) {
                            if (!process) {
                                isAllComplete = false;
                            }
                        }

                        if (isAllComplete) {
                            setForceProgressBarVisibility(false);
                            mGridView.setOnItemClickListener(mGridViewItemClickListener);
                        }
                    }
                }
                break;

            default:
                // forward any other message to the activity
                if (pHandler != null) {
                    // When both handlers are set, both calls run, once through each path.
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                }

                if (pGnHandler != null) {
                    sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                }
                break;
            }
        }
    };

    /**
     * Builds one Emotion per entry of the name array, pairing it by index with the icon array and
     * MusicCoverFragment.EMOTION_PDL_ARRAY, which must have at least as many entries. An entry
     * without an icon resource gets -1.
     */
    protected void initEmotion(Context context, int titleId, int iconId) {

        // Clearing first keeps a second attach from doubling the categories.
        emotionList.clear();

        TypedArray typedValuesStringType = context.getResources().obtainTypedArray(titleId);
        TypedArray typedValuesImageType = context.getResources().obtainTypedArray(iconId);

        for (int i = 0; i < typedValuesStringType.length(); i++) {

            emotionList.add(new Emotion(i, typedValuesStringType.getString(i),
                    typedValuesImageType.getResourceId(i, -1),
                    MusicCoverFragment.EMOTION_PDL_ARRAY[i]));
        }

        // The typed arrays are recycled once read, as the framework requires.
        typedValuesStringType.recycle();
        typedValuesImageType.recycle();
    }

    /**
     * Before the first search completes, a request goes out only if none was sent or more than
     * 5000 ms have passed: calls at 0 ms and 3000 ms send once, and a call at 6000 ms sends again.
     * After the first search, every call goes through and the timestamp is no longer updated.
     */
    protected void generateMusicCurationPlayList() {

        // before the first search completes, regenerate at most every 5 seconds
        if (!mMusicCurationManager.isCompleteFirstSearching() && (updateListTime < 0 ||
                (System.currentTimeMillis() - updateListTime) > 5000)) {
            updateListTime = System.currentTimeMillis();
            mMusicCurationManager.generateEmotionPlayList(1);
        } else if (mMusicCurationManager.isCompleteFirstSearching()) {
            mMusicCurationManager.generateEmotionPlayList(1);
        }
    }

    protected void updateMusicCurationPlayList(int type, List<Track> playList) {

        // Only indices from 0 to size minus 1 are applied; any other type drops the message
        // silently.
        if (type > -1 && type < emotionList.size()) {

            // The count shown in the grid is simply the size of the track list.
            emotionList.get(type).setCount(playList.size());
            emotionList.get(type).setTrackList(playList);
            mAdapter.notifyDataSetChanged();

            lastProcess[type] = true;
        }
    }

}
