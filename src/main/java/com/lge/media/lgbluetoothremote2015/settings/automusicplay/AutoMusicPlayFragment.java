/*
 * Shows a two-choice setting that turns automatic music play on or off, stored in the shared
 * preferences under KEY_SEAMLESS_PLAY_ENABLED. When the view is built, the radio pair reflects the
 * stored flag. Each row click updates the radios, sets the flag on PlaybackService, commits the
 * preference and sends a local start or stop broadcast. The fragment also fills a custom action
 * bar header and adds an info menu item that opens the help screen.
 */
package com.lge.media.lgbluetoothremote2015.settings.automusicplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.settings.automusicplay.help.AutoMusicPlayHelpActivity;

public class AutoMusicPlayFragment extends MediaFragment {

    public static final String TAG = AutoMusicPlayFragment.class.getSimpleName();

    /**
     * Preference key for the on/off flag, always read with a default of false, so Off is selected
     * until a value is stored; ModelInfoListFragment reads and writes the same key.
     */
    public static final String KEY_SEAMLESS_PLAY_ENABLED = "seamless_play.enabled";

    public static AutoMusicPlayFragment newInstance() {
        AutoMusicPlayFragment fragment = new AutoMusicPlayFragment();
        return fragment;
    }

    private LinearLayout mItemAutoMusicPlayOnLayout;
    private LinearLayout mItemAutoMusicPlayOffLayout;
    private RadioButton mItemAutoMusicPlayOnButton;
    private RadioButton mItemAutoMusicPlayOffButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the framework would not call onCreateOptionsMenu, and the info item would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_automusicplay, container, false);
        if (rootView != null) {
            mItemAutoMusicPlayOnLayout = (LinearLayout) rootView.findViewById(R.id.automusicplay_on_layout);
            mItemAutoMusicPlayOffLayout = (LinearLayout) rootView.findViewById(R.id.automusicplay_off_layout);
            mItemAutoMusicPlayOnButton = (RadioButton) rootView.findViewById(R.id.automusicplay_on_radio_button);
            mItemAutoMusicPlayOffButton = (RadioButton) rootView.findViewById(R.id.automusicplay_off_radio_button);

            // Both buttons are set explicitly, so exactly one of the two starts checked whatever
            // state the views held before.
            if (mPreferences.getBoolean(KEY_SEAMLESS_PLAY_ENABLED, false)) {
                mItemAutoMusicPlayOnButton.setChecked(true);
                mItemAutoMusicPlayOffButton.setChecked(false);
            } else {
                mItemAutoMusicPlayOnButton.setChecked(false);
                mItemAutoMusicPlayOffButton.setChecked(true);
            }

            mItemAutoMusicPlayOnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemAutoMusicPlayOnButton.setChecked(true);
                    mItemAutoMusicPlayOffButton.setChecked(false);

                    // Order is service flag, then preference, then broadcast; commit writes
                    // synchronously, so a receiver of the start broadcast that reads
                    // KEY_SEAMLESS_PLAY_ENABLED already sees true.
                    PlaybackService.setBleSeamlessPlayServiceEnabled(true);

                    mPreferences.edit()
                            .putBoolean(KEY_SEAMLESS_PLAY_ENABLED, true)
                            .commit();

                    LocalBroadcastManager.getInstance(mActivityReference.get())
                            .sendBroadcast(new Intent("com.lge.media.musicflow.seamless.start"));
                }
            });

            mItemAutoMusicPlayOffLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemAutoMusicPlayOnButton.setChecked(false);
                    mItemAutoMusicPlayOffButton.setChecked(true);

                    // Mirror of the On handler; tapping an already selected row repeats every step
                    // instead of returning early.
                    PlaybackService.setBleSeamlessPlayServiceEnabled(false);

                    mPreferences.edit()
                            .putBoolean(KEY_SEAMLESS_PLAY_ENABLED, false)
                            .commit();

                    LocalBroadcastManager.getInstance(mActivityReference.get())
                            .sendBroadcast(new Intent("com.lge.media.musicflow.seamless.stop"));
                }
            });
        }

        // The header is only built when the activity has a support action bar; the title TextView
        // is then looked up through the activity, since the custom view belongs to the action bar
        // rather than this fragment's layout.
        ActionBar actionBar = mActivityReference.get().getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater inflaterActionBar = mActivityReference.get().getLayoutInflater();
            View customNav = inflaterActionBar.inflate(R.layout.header_double_line_actionbar, null);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customNav);


            String title = getString(R.string.auto_music_play);
            // Long titles are shrunk to fit: above 25 characters the whole string is drawn at 80%
            // size, from 21 to 25 at 90%, otherwise at full size; a 23-character title gets the
            // 0.9 span.
            if(title.length() > 25) {

                SpannableStringBuilder str = new SpannableStringBuilder(title);
                str.setSpan(new RelativeSizeSpan(0.8F), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView)mActivityReference.get().findViewById(R.id.setup_title)).setText(str);

            } else if(title.length() > 20){

                SpannableStringBuilder str = new SpannableStringBuilder(title);
                str.setSpan(new RelativeSizeSpan(0.9F), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView)mActivityReference.get().findViewById(R.id.setup_title)).setText(str);

            } else {

                ((TextView)mActivityReference.get().findViewById(R.id.setup_title)).setText(title);

            }
        }
        // An empty string is passed because the visible title text has already been placed in the
        // custom header view.
        setActionBarTitle("");


        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ab_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_info) {

            Intent i = new Intent(getActivity(), AutoMusicPlayHelpActivity.class);
            // Started through the activity with request code 23, so any result reaches the
            // activity's onActivityResult rather than this fragment's.
            getActivity().startActivityForResult(i, 23);
        }
        // Returns true for every item, including ones other than menu_info, so no selection is
        // reported as unhandled.
        return true;
    }

}
