package com.lge.media.lgbluetoothremote2015;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.mp3recording.Mp3RecordingActivity;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCoverFragment;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.settings.SettingFragment;
import com.lge.media.lgbluetoothremote2015.settings.SettingsRootActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.seismic.ShakeDetector;

/**
 * Holds the drawer selection, the sliding-up pane and back handling. The mode flags and the
 * service are static, so every instance of this class and its subclasses in the process shares
 * them.
 */
public class MediaActivity extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, ShakeDetector.Listener {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	public NavigationDrawerFragment mNavigationDrawerFragment;

	/* Slide Up Panel */
	protected SlidingUpPanelLayout mSlidingUpPanelLayout;

	protected static boolean isAppFunction = true;		// App Item 일 때
	protected static boolean isDependentFunction = false;
	protected static boolean mIsNeedGoToNaviHome = false;
	protected static boolean mIsGoingToHome = false;

	protected static boolean isNeedReloadMusicCover = false;

	/**
	 * May be null. Every use here checks it and getConnectedDeviceInfo() before calling through.
	 */
	protected static BTControllerService mBtControllerService;

	protected MusicCurationManager mMusicCurationManager;

	protected PlaybackFragment mPlaybackFragment;

	/**
	 * Holds -1 until a drawer item stores a pending change; this class only ever assigns 2.
	 */
	protected int mMainAppCommandType = -1;
	/**
	 * This is a byte, so function codes above 127 are written as negative literals. For example,
	 * -127 has the bit pattern 0x81 and -126 has 0x82.
	 */
	protected byte mChangeTargetFunction;

	public void selectNavigationDrawerItem(int position) {
		Fragment fragment = null;

		// Positions not listed here, such as 3, 12, 14 or 16, do nothing. A listed position also
		// does nothing when the service or device info is null or the device lacks that support
		// mode.
		switch(position) {
			case 0:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(0)) {
					// The cover fragment is chosen only when the previous pick opened SubActivity,
					// leaving the dependent flag set and the app flag clear. Unlike case 2, this
					// case leaves isAppFunction unchanged.
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						// When the device reports itself as main app, the change is sent at once.
						// Otherwise command type 2 and the code are stored first, so both fields
						// hold this item's values when sendMessageForAppConnectInfo() runs.
						mBtControllerService.SendMessage(0, 1, 7);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 7;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 1:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(1)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					// With CLEAR_TOP, an existing SubActivity in the task is reused and everything
					// above it is finished, so copies do not stack up.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Items that open SubActivity set the dependent flag and clear the app flag. A
					// later pick of a main-screen item reads these to decide on returning to
					// MainActivity.
					isAppFunction = false;
					isDependentFunction = true;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 16);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 16;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 2:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(2)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isAppFunction = false;
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 32);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 32;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 4:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(4)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = true;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 64);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 64;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 5:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(5)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = true;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 65);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 65;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 6:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(6)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 80);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 80;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 7:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(7)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 81);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 81;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 8:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(8)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 96);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 96;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 9:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(9)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = true;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 10);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 10;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 10:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(10)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = true;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -127);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -127;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 11:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(11)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = true;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -126);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -126;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 13:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(13)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -112);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -112;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 15:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(15)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -96);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -96;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 17:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(17)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 82);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 82;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 18:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(18)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -64);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -64;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 19:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(19)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -63);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -63;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 20:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(20)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -62);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -62;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 21:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(21)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -48);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -48;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 22:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(22)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -47);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -47;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 23:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(23)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, -32);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = -32;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 24:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportMode(24)) {
					if(isDependentFunction && !isAppFunction) {
						fragment = MusicCoverFragment.newInstance();
					}
					isDependentFunction = false;
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
						mBtControllerService.SendMessage(0, 1, 9);
					} else {
						mMainAppCommandType = 2;
						mChangeTargetFunction = 9;
						sendMessageForAppConnectInfo();
					}
				}
				break;

			case 50:
				// Cases 50 to 52 test a feature of the current function instead of a support mode.
				// They send no function change; they only open SubActivity and clear both flags.
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 20)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = false;
				}
				break;

			case 51:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && mBtControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(6)) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = false;
				}
				break;

			case 52:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && (mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 21)
						|| mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 23)
						|| mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 22)
						|| mBtControllerService.getConnectedDeviceInfo().getSupportExtendedFeature(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 0))) {
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = false;
					isDependentFunction = false;
				}
				break;

			case 101:
				// Home always yields a fragment, so it always goes to MainActivity or sets
				// mIsNeedGoToNaviHome.
				fragment = MusicCoverFragment.newInstance();
				isAppFunction = true;
				isDependentFunction = false;
				// Home resets both flags and drops cached cover info so the cover reloads.
				// mMusicCurationManager may still be null at this point.
				isNeedReloadMusicCover = true;
				mIsGoingToHome = false;
				if(mMusicCurationManager != null) {
					mMusicCurationManager.clearMusicCoverInfo();
				}
				break;

			case 102:
			// The braces scope this intent. Without them it would clash with the intent declared
			// in case 104, which shares the switch block's scope.
			case 103:
				{
					Intent intent = new Intent(MediaActivity.this, SubActivity.class);
					intent.putExtra("navigation_drawer_item_type", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					isAppFunction = true;
					isDependentFunction = false;
				}
				break;

			case 104:
				Intent intent = new Intent(this, SettingsRootActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				isAppFunction = true;
				isDependentFunction = false;
				break;

			case 105:
				Intent mp3Intent = new Intent(this, Mp3RecordingActivity.class);
				// Unlike the other targets, this is started without flags, so it is pushed onto
				// the current task.
				startActivity(mp3Intent);
				isAppFunction = true;
				isDependentFunction = false;
				break;
		}

		// The fragment built above is never attached here. Being non-null only signals that the
		// pick returns to MainActivity.
		if(fragment != null) {
			// When MediaApplication.isVisible() is false, nothing is started and
			// mIsNeedGoToNaviHome records the request instead. A later successful start clears it.
			if(MediaApplication.isVisible()) {
				Intent i = new Intent(this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				mIsNeedGoToNaviHome = false;
			} else {
				mIsNeedGoToNaviHome = true;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// save playback fragment state data
		if(mPlaybackFragment != null) {
			// State is saved on every back press, before deciding what back does. It is kept even
			// when back only collapses the pane or is ignored.
			PlaybackFragment.saveFragmentState(getSupportFragmentManager().saveFragmentInstanceState(mPlaybackFragment));
		}

		// The order sets priority: an expanded pane collapses first, then an open drawer closes.
		// Back is then ignored while connect state is 2 or the SPP server is in its init process.
		// Only after that may the activity be left.
		if(mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
			mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else if(mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && ((mBtControllerService.getConnectState() == 2) || mBtControllerService.getSppServer().isInitProcess())) {
			// do nothing
		} else {
			// navigateUpFromSameTask needs a parent declared for this activity in the manifest.
			// Overriding isUsedGoToParentActivity to return false gives the default back behavior.
			if(isUsedGoToParentActivity()) {
				NavUtils.navigateUpFromSameTask(this);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Override hook; this class always navigates up.
	 */
	protected boolean isUsedGoToParentActivity() {
		return true;
	}

	/**
	 * Reports only whether the pane may be shown, not its current state.
	 */
	public boolean isSlidingUpPaneVisible() {
		return canShowSlidingUpPane();
	}

	public void showSlidingUpPane() {
		if(mSlidingUpPanelLayout != null && canShowSlidingUpPane()) {
			// The pane is not shown while SettingFragment is added. Only a collapsed pane is made
			// visible.
			SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("SettingFragment");
			if(settingFragment == null || !settingFragment.isAdded()) {
				if(mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
					mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					// SlidingUpPanelLayout takes main content and panel as children 0 and 1, so
					// child 1 is the sliding panel view.
					mSlidingUpPanelLayout.getChildAt(1).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void hideSlidingUpPane() {
		if(mSlidingUpPanelLayout != null) {
			mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			// Hiding also sets the panel view to GONE, which showSlidingUpPane reverses with
			// VISIBLE.
			mSlidingUpPanelLayout.getChildAt(1).setVisibility(View.GONE);
		}
	}

	public void expandSlidingUpPane() {
		// Skips when the pane is already expanded or when showing is not allowed.
		if(mSlidingUpPanelLayout != null && canShowSlidingUpPane() && !mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
			mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		}
	}

	public void collapseSlidingUpPane() {
		// Acts only on an expanded pane; collapsed or hidden panes are left as they are.
		if(mSlidingUpPanelLayout != null && !mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN) && mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
			mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	public boolean isSlidingUpPaneExpanded() {
		return mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED);
	}

	/**
	 * Override hook; this class always allows the pane.
	 */
	public boolean canShowSlidingUpPane() {
		return true;
	}
}
