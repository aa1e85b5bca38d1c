/*
 * Presents the eight MoodType entries in a grid for a single choice during first use, and saves
 * that choice as the mood's position value under KEY_SELECTED_MOOD. onCreateView builds the
 * adapter over the inherited mList. setInitView then wires the buttons and refills mList from
 * MoodType, restoring any saved choice. onItemClick moves the check mark and refreshes the grid.
 * The Next button is enabled only once a mood is checked; it saves the choice and replaces the
 * container with the closing page of the first-use flow.
 */
package com.lge.media.lgbluetoothremote2015.setup.firstuse;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

import java.util.ArrayList;

public class FirstUseMoodFragment extends FirstUseGridFragment implements
	GridView.OnItemClickListener {

    public static final String KEY_SELECTED_MOOD = "selected_mood";

    private TextView mTextView = null;

    private Button mPrevButton = null;
    private Button mNextButton = null;

    /**
     * Working copy of the moods in grid order, so its index equals the grid position; mList is
     * copied from it after every change.
     */
    private ArrayList<MoodType> mMoodList = new ArrayList<MoodType>();

    public static FirstUseMoodFragment newInstance() {
	FirstUseMoodFragment fragment = new FirstUseMoodFragment();
	return fragment;
    }

    protected String getTitle() {
	return getActivity().getResources().getString(R.string.first_use);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.fragment_first_use_mood_grid,
		container, false);

	((TextView) rootView.findViewById(R.id.setup_title))
		.setText(getActivity().getResources().getString(
			R.string.first_use));

	mAdapter = new FirstUseGridAdapter(getActivity(),
		mList);

	if (rootView != null) {
	    mGridView = (GridView) rootView.findViewById(R.id.mood_grid_view);

	    setInitView(rootView);
	    mGridView.setAdapter(mAdapter);

	    mGridView.setOnItemClickListener(this);

	    // The setup header appears only when the host is FirstUseActivity; any other host hides
	    // it.
	    if (mActivityReference.get() instanceof FirstUseActivity) {
		rootView.findViewById(R.id.layout_header_setup).setVisibility(
			View.VISIBLE);
	    } else {
		rootView.findViewById(R.id.layout_header_setup).setVisibility(
			View.GONE);
	    }
	}

	return rootView;
    }

    @Override
    public void setInitView(View v) {
	((TextView) v.findViewById(R.id.setup_title)).setText(getActivity()
		.getResources().getString(R.string.first_use));

	mTextView = ((TextView) v.findViewById(android.R.id.title));
	mTextView.setText(getResources().getString(R.string.mood_station_message));

	mPrevButton = (Button) v.findViewById(android.R.id.button1);
	mPrevButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		((MediaActivity) mActivityReference.get()).onBackPressed();
	    }
	});

	mNextButton = (Button) v.findViewById(android.R.id.button2);
	mNextButton.setEnabled(false);
	mNextButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Stores the mood's position field rather than the grid index, so choosing the third cell
		// (LIVELY) saves 4. mSelectedPosition is set here because Next is only enabled after a
		// mood is checked.
		mPreferences
			.edit()
			.putInt(KEY_SELECTED_MOOD,
				mMoodList.get(mSelectedPosition).position)
			.commit();

		FragmentManager fragmentManager = getActivity()
			.getSupportFragmentManager();

		// Added to the back stack so Back returns to this grid.
		fragmentManager
			.beginTransaction()
			.replace(
				R.id.container,
				FirstUseStartEndFragment.newInstance(false,
					false)).addToBackStack(null)
			.commitAllowingStateLoss();
	    }
	});

	// isChecked lives on the enum constants, which every user of MoodType shares, so each flag is
	// reset before the saved choice is reapplied.
	mMoodList.clear();
	mList.clear();
	mMoodType = MoodType.values();

	for (MoodType mood : mMoodType) {
	    mood.isChecked = false;
	    mMoodList.add(mood);
	}

	// The saved value is matched against position, not the index: a stored 4 checks LIVELY at
	// index 2. The -1 default, or a value that matches no mood, leaves nothing checked and Next
	// disabled.
	int checkPos = mPreferences.getInt(KEY_SELECTED_MOOD, -1);
	if (checkPos > -1) {
	    for (int i = 0; i < mMoodList.size(); i++) {
		if (checkPos == mMoodList.get(i).position) {
		    mMoodList.get(i).isChecked = true;
		    mSelectedPosition = i;
		} else
		    mMoodList.get(i).isChecked = false;
	    }

	    for (MoodType moodType : mMoodList) {
		if (moodType.isChecked) {
		    mNextButton.setEnabled(true);
		}
	    }
	}
	mList.addAll(mMoodList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// Exactly one mood ends up checked; Next is enabled here and nothing in this class disables it
	// again.
	mSelectedPosition = position;

	for (int i = 0; i < mMoodList.size(); i++) {
	    if (position == i)
		mMoodList.get(i).isChecked = true;
	    else
		mMoodList.get(i).isChecked = false;
	}
	for (MoodType moodType : mMoodList) {
	    if (moodType.isChecked) {
		mNextButton.setEnabled(true);
	    }
	}
	// mList is refilled in place rather than replaced, then the adapter is told to redraw.
	mList.clear();
	mList.addAll(mMoodList);
	mAdapter.notifyDataSetChanged();
    }

    public enum MoodType {
	EASYGOING(0, R.string.mood_easygoing, R.drawable.ic_mood_pleasant, false),
	GENTLE(2, R.string.mood_gentle, R.drawable.ic_mood_comfortable, false),
	LIVELY(4, R.string.mood_lively, R.drawable.ic_mood_excited, false),
	ENERGIZING(6, R.string.mood_energizing, R.drawable.ic_mood_energetic, false),
	CALM(8, R.string.mood_calm, R.drawable.ic_mood_calm, false),
	MELANCHOLY(10, R.string.mood_melancholy, R.drawable.ic_mood_unpleasant, false),
	GLOOMY(12, R.string.mood_gloomy, R.drawable.ic_mood_gloomy, false),
	AGGRESSIVE(14, R.string.mood_aggressive, R.drawable.ic_mood_angry, false);

	/**
	 * Value kept in preferences; the even steps 0 to 14 differ from the enum ordinal.
	 */
	public int position;
	public int nameId;
	public int iconId;
	public boolean isChecked;

	private MoodType(int position, int nameId, int iconId,
		boolean is_checked) {
	    this.position = position;
	    this.nameId = nameId;
	    this.iconId = iconId;
	    this.isChecked = is_checked;
	}
    }
    private MoodType[] mMoodType = null;

}
