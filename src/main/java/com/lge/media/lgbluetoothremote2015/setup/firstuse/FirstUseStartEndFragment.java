/*
 * Renders either the opening or the closing page of the first-use flow from one class, chosen by
 * the KEY_START argument that onCreate reads. On the opening page, Prev finishes the activity; if
 * the curation manager has not initialized, it first marks curation as unused. Next goes to
 * FirstUseGenreFragment only when mobile or Wi-Fi is connected and enough external storage is
 * free; otherwise it shows a dialog explaining which check failed. On the closing page, Prev is
 * hidden and Next simply finishes the activity.
 */
package com.lge.media.lgbluetoothremote2015.setup.firstuse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.MemoryStatus;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;

public class FirstUseStartEndFragment extends MediaFragment {

    public static final String KEY_START = "start";
    public static final String KEY_WIZARD = "wizard";

    public boolean mIsStart = false;
    public boolean mIsWizard = false;

    /**
     * The flags travel only through the arguments Bundle, so instances must come from here;
     * onCreate calls getArguments, which would be null for an instance built another way.
     */
    public static FirstUseStartEndFragment newInstance(boolean start,
	    boolean isWizard) {
	FirstUseStartEndFragment fragment = new FirstUseStartEndFragment();

	Bundle args = new Bundle();
	args.putBoolean(KEY_START, start);
	args.putBoolean(KEY_WIZARD, isWizard);
	fragment.setArguments(args);

	return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Either flag reads as false if its key is absent.
	mIsStart = getArguments().getBoolean(KEY_START);
	mIsWizard = getArguments().getBoolean(KEY_WIZARD);
    }

    protected String getTitle() {
	return mActivityReference.get().getResources()
		.getString(R.string.first_use);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View rootView;
	if (mIsStart) {
	    rootView = inflater.inflate(R.layout.fragment_first_use, container,
		    false);
	} else {
	    rootView = inflater.inflate(R.layout.fragment_first_use_end,
		    container, false);
	}

	Button prevButton = (Button) rootView.findViewById(android.R.id.button1);
	Button nextButton = (Button) rootView.findViewById(android.R.id.button2);

	prevButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		if (mIsStart) {
		    // Declining before the manager is initialized records the choice in the manager and in
		    // preferences, then notifies its handler. commit writes the preference before the
		    // activity finishes.
		    if (!MusicCurationManager.checkInit()) {
			mMusicCurationManager.setNotUse(true);
			mPreferences.edit()
				.putBoolean("is_gn_not_use", true)
				.commit();

			// 208: tells the curation handler that Gracenote is not used
			Message msg = mMusicCurationManager.getHandler()
				.obtainMessage(208);
			mMusicCurationManager.getHandler().sendMessage(msg);
		    }

		    ((MediaActivity) mActivityReference.get()).finish();
		} else {
		    ((MediaActivity) mActivityReference.get()).finish();
		}
	    }
	});

	if (mIsStart) {
	    prevButton.setVisibility(View.VISIBLE);
	    nextButton.setBackgroundResource(R.drawable.setup_bottom_btn2);
	} else {
	    prevButton.setVisibility(View.GONE);
	    nextButton.setBackgroundResource(R.drawable.setup_bottom_btn1);
	}

	nextButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		FragmentManager fragmentManager = ((MediaActivity) mActivityReference
			.get()).getSupportFragmentManager();

		if (mIsStart) {
		    ConnectivityManager cManager = ((ConnectivityManager) ((MediaActivity) mActivityReference
			    .get()).getSystemService(Context.CONNECTIVITY_SERVICE));

		    // getNetworkInfo can return null for a network type the device lacks, hence the null
		    // checks; either connection is enough to continue.
		    NetworkInfo mobile = cManager
			    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    NetworkInfo wifi = cManager
			    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		    if ((mobile != null && mobile.isConnected())
			    || (wifi != null && wifi.isConnected())) {
			// at least 30 MB of free external storage is required
			if (MemoryStatus.externalMemoryAvailable()
				&& MemoryStatus.getAvailableExternalMemorySize() >= 31457280L) {
			    fragmentManager
			    .beginTransaction()
			    .replace(R.id.container,
				    FirstUseGenreFragment
				    .newInstance())
				    .addToBackStack(null).commitAllowingStateLoss();
			} else {
			    showGnMemoryCheckDialog();
			}
		    } else {
			showNetworkNotConnectDialog();
		    }
		} else {
		    ((MediaActivity) mActivityReference.get()).finish();
		}
	    }
	});

	if (mIsStart) {
	    TextView textView = (TextView) rootView.findViewById(android.R.id.text2);
	    if (mMusicCurationManager == null || !MusicCurationManager.checkInit())
		textView.setVisibility(View.VISIBLE);
	    else
		textView.setVisibility(View.GONE);
	}

	setActionBarTitle(getTitle());

	return rootView;
    }

    /**
     * Cancelable and closed by OK, leaving the user on the opening page to press Next again after
     * connecting.
     */
    private void showNetworkNotConnectDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(
		mActivityReference.get());
	builder.setTitle(getString(R.string.network_check))
		.setMessage(getString(R.string.network_confirm))
		.setCancelable(true)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});

	AlertDialog dialog = builder.create();
	dialog.show();
    }

    /**
     * Unlike the network dialog, this one cannot be cancelled; only OK closes it, and the user
     * stays on the opening page.
     */
    private void showGnMemoryCheckDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(
		mActivityReference.get());
	builder.setTitle(getString(R.string.memory_check_dialog_title))
		.setMessage(
			getString(R.string.memory_check_dialog_content)
			+ "\n\n"
			+ getString(R.string.gn_memory_check_dialog_space))
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			    }
			});
	AlertDialog dialog = builder.create();
	dialog.show();
    }
}
