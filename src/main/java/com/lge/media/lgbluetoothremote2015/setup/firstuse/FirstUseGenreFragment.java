/*
 * Lets the user pick favourite genres from a region-specific list of fixed genre ids, with names
 * supplied by the music curation manager. On resume, an empty list starts curation-manager
 * initialisation and shows a loading dialog. The manager then reports back through mHandler: on
 * message 200 the list is built and the previously saved picks are restored. Toggling grid items
 * updates a counter, and Next is enabled once three or more are checked. Next stores the picks in
 * preferences, flags a rescan and moves on to the mood screen. An initialisation failure deletes a
 * local list database and shows a blocking error dialog.
 */
package com.lge.media.lgbluetoothremote2015.setup.firstuse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gracenote.gnsdk.GnRegion;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.musiccover.recommendation.RecommendGenre;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * First Use Select Genre Fragment is the View to select favorite genre of user
 */
public class FirstUseGenreFragment extends FirstUseGridFragment implements AdapterView.OnItemClickListener {	 
    /**
     * Preference key for how many genres were saved. The ids themselves go under KEY_GENRE_PREFIX
     * plus a zero-based index, from 0 to size minus 1.
     */
    public static final String KEY_GENRE_SIZE = "media_preferences_genre_size";
    public static final String KEY_GENRE_PREFIX = "media_preferences_genre-";

    /**
     * Holds the authoritative checked state. mList in the base class is a copy that is refilled
     * from this list for the adapter after every change.
     */
    private ArrayList<RecommendGenre> mGenreList = new ArrayList<RecommendGenre>();

    private TextView mTextView = null;
    private Button mPrevButton = null;
    private Button mNextButton = null;

    /**
     * Fixed genre ids for each region, turned into list items in updateGenreList. Most regions
     * have ten entries; the India and Latin America sets have twelve.
     */
    private long[] recommendGenreIdGL = {
            25312L, 25313L, 35469L, 35470L, 25316L,
            25317L, 35471L, 25319L, 35472L, 25321L
    };
    private long[] recommendGenreIdUS = {
            27036L, 27037L, 35958L, 35959L, 27040L,
            27043L, 27041L, 35960L, 27045L, 31384L
    };
    private long[] recommendGenreIdEU = {
            40710L, 40711L, 40712L, 40713L, 40714L,
            40715L, 40716L, 40717L, 40718L, 40719L
    };
    private long[] recommendGenreIdKR = {
            70797L, 70798L, 70799L, 38112L, 38113L,
            38114L, 38116L, 38117L, 38120L, 38119L
    };

    private long[] recommendGenreIdCN = {
            37635L, 37636L, 37637L, 37638L, 37639L,
            37640L, 37641L, 37642L, 37643L, 37644L
    };

    private long[] recommendGenreIdTW = {
            37053L, 37054L, 37055L, 37056L, 37057L,
            37058L, 37059L, 37060L, 37061L, 37062L
    };

    private long[] recommendGenreIdJP = {
            35763L, 28759L, 35764L, 35765L, 35766L,
            35767L, 35768L, 28765L, 28766L, 28767L
    };

    private long[] recommendGenreIdIN = {
            81526L, 81527L, 81528L, 81529L, 81530L,
            81531L, 81532L, 81533L, 81534L, 81535L,
            81536L, 81537L
    };
    private long[] recommendGenreIdSCA = {
            71133L, 71134L, 71135L, 71136L, 71137L,
            71138L, 71139L, 71140L, 71141L, 71142L,
            71143L, 71144L
    };

    /**
     * Holds the one initialisation error dialog. It is set back to null once dismissed, so a new
     * dialog can be created on the next failure.
     */
    private AlertDialog mGnIntializeErrorDialog = null;

    public static FirstUseGenreFragment newInstance() {
        return new FirstUseGenreFragment();
    }

    protected String getTitle() {
        return getActivity().getResources().getString(R.string.first_use_genre);
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaActivity mediaActivity = (MediaActivity) getActivity();
        if(mediaActivity != null && mediaActivity.getMusicCurationManager() != null) {
            // An empty list means the genres have not been loaded yet, so initialisation is
            // requested and the handler fills the list later. Otherwise the counter and the Next
            // button are refreshed from the existing checked state.
            if(mGenreList.size() == 0) {
                mediaActivity.performMusicCurationManagerInit();
                mediaActivity.showGnInitLoadingDialog();
            } else {
                if (mTextView != null && mNextButton != null && mGenreList.size() > 0) {
                    int checkedGenreCount = 0;
                    for (RecommendGenre recommendGenre : mGenreList) {
                        if(recommendGenre.isChecked())
                            checkedGenreCount++;
                    }
                    // Next needs at least three picks. With 2 checked it is disabled; with 3 it is
                    // enabled.
                    if (checkedGenreCount > 2) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                    mTextView.setText(String.valueOf(checkedGenreCount));
                }
            }

            // mHandler is registered as the manager's current handler on every resume, so that
            // messages reach this fragment while it is visible.
            mMusicCurationManager.setCurrentHandler(mHandler);
            mMusicCurationManager.setMessageSleepMode(false);
        }
    }

    @Override
    public void onDetach() {
        if(mMusicCurationManager != null) {
            // On detach, mHandler is handed to the manager as its last handler.
            mMusicCurationManager.setLastHandler(mHandler);
        }
        super.onDetach();
    }

    @Override
    public void setInitView(View view) {
        TextView titleText = (TextView)view.findViewById(R.id.setup_title);
        titleText.setText(getActivity().getResources().getString(R.string.first_use));

        // Russian locales use the counter placed on the right. mTextView points at whichever
        // counter is made visible.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            ((LinearLayout)view.findViewById(R.id.right_count_layout)).setVisibility(View.VISIBLE);
            mTextView = (TextView)view.findViewById(R.id.right_count_text);
        } else {
            ((LinearLayout)view.findViewById(R.id.count_layout)).setVisibility(View.VISIBLE);
            mTextView = (TextView)view.findViewById(R.id.count_text);
        }
        mTextView.setText("0");

        TextView title = (TextView)view.findViewById(android.R.id.title);
        title.setText(getResources().getString(R.string.first_use_choose_genre));

        mPrevButton = (Button) view.findViewById(android.R.id.button1);
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prev delegates to the hosting activity's own back handling rather than popping a
                // fragment here.
                MediaActivity mediaActivity = (MediaActivity) mActivityReference.get();
                mediaActivity.onBackPressed();
            }
        });

        mNextButton = (Button)view.findViewById(android.R.id.button2);
        // Next starts disabled until updateGenreList or onItemClick finds at least three genres
        // checked.
        mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedGenreCount = 0;
                for (RecommendGenre recommendGenre : mGenreList) {
                    if(recommendGenre.isChecked())
                        checkedGenreCount++;
                }
                // The count is saved first, then the checked ids in list order under dense
                // indices. For example, if positions 1, 4 and 7 are checked, the size is 3 and
                // genre-0, genre-1 and genre-2 hold those three ids.
                mPreferences.edit().putInt(KEY_GENRE_SIZE, checkedGenreCount).commit();

                int prefsIndex = 0;
                for (int i = 0; i < mGenreList.size(); i++) {
                    if(mGenreList.get(i).isChecked()) {
                        mPreferences.edit().putString(KEY_GENRE_PREFIX + prefsIndex, mGenreList.get(i).getId()).commit();
                        prefsIndex++;
                    }
                }

                // Marks the curation data as needing a rescan after the genre choice changes.
                MediaActivity.setIsNeedGnRescan(true);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The mood screen is pushed so that back returns here. commitAllowingStateLoss
                // lets the commit go through even after the activity state has been saved.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, FirstUseMoodFragment.newInstance())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

            }
        } );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped genre's checked state is toggled, then all items are recounted to update the
        // Next button and the counter.
        mSelectedPosition = position;
        if(mGenreList.get(position).isChecked()) {
            mGenreList.get(position).setChecked(false);
        } else {
            mGenreList.get(position).setChecked(true);
        }

        int checkedGenreCount = 0;
        for (RecommendGenre recommendGenre : mGenreList) {
            if(recommendGenre.isChecked())
                checkedGenreCount++;
        }
        if(checkedGenreCount > 2) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }

        mTextView.setText(String.valueOf(checkedGenreCount));
        // The adapter reads mList rather than mGenreList, so mList is refilled before notifying
        // the adapter.
        mList.clear();
        mList.addAll(mGenreList);
        mAdapter.notifyDataSetChanged();
    }

    private void showGnIntialErrorDialog() {
        // Only one error dialog is shown at a time; a repeated failure while one is already
        // showing is ignored.
        if (mGnIntializeErrorDialog == null || !mGnIntializeErrorDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.first_use))
                    .setMessage(getString(R.string.gn_intialize_error)
                            + "\n" + getString(R.string.network_reconnect))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MediaActivity)getActivity()).closeLoadingDialog();
                                    ((MediaActivity)getActivity()).resetConnectivityReceiver();
                                    // On OK, the fragment backs out of this screen only when there
                                    // is more than one back-stack entry to pop.
                                    if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                    mGnIntializeErrorDialog.dismiss();
                                }
                            });
            mGnIntializeErrorDialog = builder.create();
            mGnIntializeErrorDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Disable usage of Gracenote service
                            mMusicCurationManager.setNotUse(true);
                            // Any dismissal that still has this listener attached turns the
                            // curation service off, both in memory and in the is_gn_not_use
                            // preference.
                            mPreferences.edit().putBoolean("is_gn_not_use", true).commit();

                            mGnIntializeErrorDialog = null;
                        }
                    });
            mGnIntializeErrorDialog.show();
        }
    }

    /**
     * Receives curation-manager messages on the main thread. NullPointerExceptions are caught and
     * logged, for example when getActivity() returns null after the fragment has detached.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 200:
                        if (mGnIntializeErrorDialog != null && mGnIntializeErrorDialog.isShowing()) {
                            // The listener is cleared before dismissing, so a late success does
                            // not trigger the dismiss listener that turns the service off.
                            mGnIntializeErrorDialog.setOnDismissListener(null);
                            mGnIntializeErrorDialog.dismiss();
                            mGnIntializeErrorDialog = null;
                        }

                        updateGenreList();
                        mAdapter.notifyDataSetChanged();

                        // After the list is rebuilt, the message is still passed on to the
                        // activity.
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;

                    // Message 207 is deliberately ignored.
                    case 207:
                        break;

                    case 206:
                        // Remove the local Gracenote list database before reporting the failure
                        File localeFile = new File(getActivity().getFilesDir().getAbsolutePath()
                                .concat("/gn_lists.gdb"));
                        if (localeFile.exists()) {
                            // The local list database file in the app's files directory is deleted
                            // before the error dialog is shown.
                            localeFile.delete();
                        }

                        showGnIntialErrorDialog();
                        break;

                    default:
                        // Any other message is forwarded to the activity through both the
                        // Bluetooth and the curation channels.
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        };
    };

    private void updateGenreList() {
        mGenreList.clear();
        mList.clear();

        long[] recommendGenreId;
        // The id set is chosen by the manager's region; any region not listed falls back to the
        // global set.
        if(mMusicCurationManager.getRegion() == GnRegion.kRegionUS) {
            recommendGenreId = recommendGenreIdUS;
        } else if(mMusicCurationManager.getRegion() == GnRegion.kRegionEurope) {
            recommendGenreId = recommendGenreIdEU;
        } else if(mMusicCurationManager.getRegion() == GnRegion.kRegionKorea) {
            recommendGenreId = recommendGenreIdKR;
        } else if(mMusicCurationManager.getRegion() == GnRegion.kRegionChina) {
            recommendGenreId = recommendGenreIdCN;
        } else if(mMusicCurationManager.getRegion() == GnRegion.kRegionTaiwan) {
            recommendGenreId = recommendGenreIdTW;
        } else if(mMusicCurationManager.getRegion() == GnRegion.kRegionJapan) {
            recommendGenreId = recommendGenreIdJP;
        } else if(mMusicCurationManager.getRegion() == GnRegion.kRegionIndia) {
            recommendGenreId = recommendGenreIdIN;
        } else if(mMusicCurationManager.getRegion() == GnRegion.kRegionLatinAmerica) {
            recommendGenreId = recommendGenreIdSCA;
        } else {    //Global
            recommendGenreId = recommendGenreIdGL;
        }

        // Each id is stored as its decimal string, which is the same form written to and compared
        // against preferences, and it is named through the manager.
        for (long id : recommendGenreId) {
            RecommendGenre recommendGenre = new RecommendGenre(String.valueOf(id), mMusicCurationManager.getGenreName(id));
            mGenreList.add(recommendGenre);
        }

        int prefsIndex = 0;
        int savedGenreSize = mPreferences.getInt(KEY_GENRE_SIZE, 0);
        // Saved ids are expected in list order, as the Next button writes them. Each match moves
        // on to the next saved key, and the loop stops once savedGenreSize ids have been matched.
        for (int i = 0; i < mGenreList.size() && prefsIndex < savedGenreSize; i++) {
            String prefsGenreId = mPreferences.getString(KEY_GENRE_PREFIX + prefsIndex, "");
            if(mGenreList.get(i).getId().equalsIgnoreCase(prefsGenreId)) {
                mGenreList.get(i).setChecked(true);
                prefsIndex++;
            }
        }
        mList.addAll(mGenreList);
        mAdapter.notifyDataSetChanged();

        // The counter and the Next button are recomputed from the restored picks before the
        // loading dialog is closed.
        if (mTextView != null && mNextButton != null && mGenreList.size() > 0) {
            int checkedGenreCount = 0;
            for (RecommendGenre recommendGenre : mGenreList) {
                if (recommendGenre.isChecked())
                    checkedGenreCount++;
            }
            if (checkedGenreCount > 2) {
                mNextButton.setEnabled(true);
            } else {
                mNextButton.setEnabled(false);
            }
            mTextView.setText(String.valueOf(checkedGenreCount));
        }

        ((MediaActivity)getActivity()).closeLoadingDialog();
    }
}
