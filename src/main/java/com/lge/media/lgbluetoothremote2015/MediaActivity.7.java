package com.lge.media.lgbluetoothremote2015;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Window;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.djmode.DjModeMixOnActivity;
import com.lge.media.lgbluetoothremote2015.media.Album;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.seismic.ShakeDetector;
import java.util.List;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class MediaActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ShakeDetector.Listener {

    private AlertDialog mConnectionFailDialog;
    private AlertDialog mSleepPowerOffDialog;
    private Dialog mLoadingDialog;
    private Dialog mGnInitLoadingDialog;
    protected static boolean isAppFunction = true;
    protected static boolean isDependentFunction = false;
    private static MediaActivity mCurrentResumeActivity = null;
    
	protected SharedPreferences mPreferences = null;

    protected SlidingUpPanelLayout mSlidingUpPanelLayout;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;
    protected PlaybackFragment mPlaybackFragment;
    protected static BTControllerService mBtControllerService;

    protected void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
			// The action bar hides only while the sliding panel is expanded. In every other state
			// it is shown again, except in DjModeMixOnActivity.
			if (mSlidingUpPanelLayout != null && !mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN) && mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
				if(actionBar.isShowing())
					actionBar.hide();
            } else {
				if(!actionBar.isShowing() && !(this instanceof DjModeMixOnActivity))
					getSupportActionBar().show();
            }
        }
    }
    
    public void setCurrentTrackInfo() {
    	if (mPlaybackFragment != null) {
            mPlaybackFragment.setCurrentTrackInfo();
        }
    }
    
    public void playTrack(Album album, int currentTrack) {
        if (mPlaybackFragment != null) {
            mPlaybackFragment.playTrack(album.getTrackList(), currentTrack);
        }
        // The panel expands even when the playback fragment is missing and nothing was queued.
        expandSlidingUpPane();
    }

    public void playTrack(List<Track> trackList, int currentTrack) {
        if (mPlaybackFragment != null) {
            mPlaybackFragment.playTrack(trackList, currentTrack);
        }
        expandSlidingUpPane();
    }
    
    public void playTrack(Track track) {
    	if (mPlaybackFragment != null) {
            mPlaybackFragment.playTrack(track);
        }
    	expandSlidingUpPane();
    }
    
    public void updateNavigationDrawerItems() {
        if(mNavigationDrawerFragment != null) {
        	mNavigationDrawerFragment.updateNavigationDrawerItems();
	        // The spinner is refreshed after the drawer items and then hidden, so it never stays
	        // open over a changed list.
	        updateDeviceListSpinnerItems();
	        mNavigationDrawerFragment.hideDeviceListSpinner();
        }
    }
    
    public void updateDeviceListSpinnerItems() {
        if(mNavigationDrawerFragment == null || mNavigationDrawerFragment.getDeviceListSpinnerAdapter() == null) {
        	return;
        }
		// Only the first "search_speaker_item" entry is removed before a new one is appended. So
		// if at most one existed, exactly one remains, and it sits at the end of the list.
		for (int i = 0; i < mNavigationDrawerFragment.getBtDeviceList().size(); i++) {
    		if(mNavigationDrawerFragment.getBtDeviceList().get(i).getDeviceName() != null
    				&& mNavigationDrawerFragment.getBtDeviceList().get(i).getDeviceName().equalsIgnoreCase("search_speaker_item")) {
    			mNavigationDrawerFragment.getBtDeviceList().remove(i);
    			break;
    		}
    	}
		mNavigationDrawerFragment.getBtDeviceList().add(new BTDeviceInfo("search_speaker_item", null, false));
		mNavigationDrawerFragment.getDeviceListSpinnerAdapter().notifyDataSetChanged();
    }
    
    public void clearLastSelectedDeviceSpinner() {
    	if(mNavigationDrawerFragment != null) {
    		mNavigationDrawerFragment.clearLastSelectedDevice();
    	}
    }
    
    /**
     * This is a no-op when there is no handler. The bundle is attached only when given.
     */
    private void sendToMainHandler(final int what, final int arg1, final int arg2, Bundle bdl) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, arg1, arg2);
            if (bdl != null) {
            	msg.setData(bdl);
            }
            mHandler.sendMessage(msg);
        }
    }

    private void sendToMainHandler(final int what, final int arg1, final int arg2, Object obj, Bundle bdl) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
            if (bdl != null) {
            	msg.setData(bdl);
            }
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Returns false only when a device is connected and its current major type differs from the
     * one mapped to this function. With no service or no connected device, or for an unmapped
     * function such as 3 or 12, it returns true.
     */
    public boolean compareFunction(int function) {
    	boolean result = true;
    	if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
            switch(function){
            case 0:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x07)
            		result = false;
            	break;
            case 1:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x10)
            		result = false;
            	break;
            case 2:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x20)
            		result = false;
            	break;
            case 4:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x40)
            		result = false;
            	break;
            case 5:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x41)
            		result = false;
            	break;
            case 6:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x50)
            		result = false;
            	break;
            case 7:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x51)
            		result = false;
            	break;
            case 8:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x60)
            		result = false;
            	break;
            case 9:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x0A)
            		result = false;
            	break;
            case 10:
            	// Values above 0x7F are cast to byte because the major type is a signed byte: 0x81
            	// arrives as -127, so comparing it with the int 0x81 (129) would never match.
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0x81)
            		result = false;
            	break;
            case 11:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0x82)
            		result = false;
            	break;
            case 13:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0x90)
            		result = false;
            	break;
            case 15:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0xA0)
            		result = false;
            	break;
            case 17:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x52)
            		result = false;
            	break;
            case 18:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0xC0)
            		result = false;
            	break;
            case 19:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0xC1)
            		result = false;
            	break;
            case 20:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0xC2)
            		result = false;
            	break;
            case 21:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0xD0)
            		result = false;
            	break;
            case 22:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0xD1)
            		result = false;
            	break;
            case 23:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != (byte)0xE0)
            		result = false;
            	break;
            case 24:
            	if(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x09)
            		result = false;
            	break;
            default:
            	break;
            }
    	}
    	return result;
    }
    private void requestFolderList() {
    	try {
    		if (mBtControllerService == null || mBtControllerService.getConnectedDeviceInfo() == null 
    				|| !checkFilelistLoadEnable(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType())) {
    			// return for don't do anything about folder
    			return;
    		} else if (mBtControllerService.getConnectedDeviceInfo().isReceivingFileList()) {
    			return;
    		} else {
    			int index = mBtControllerService.getConnectedDeviceInfo().getSavedFolderCount();
    			// A request goes out when nothing is saved yet, when the total is still -1, or
    			// while fewer folders are saved than the total reports.
    			if (index == 0 || mBtControllerService.getConnectedDeviceInfo().getTotalFolderNum() == -1 
    					|| index < mBtControllerService.getConnectedDeviceInfo().getTotalFolderNum()) {
    				// The flag is set before sending, so while it stays set, later calls return at
    				// the isReceivingFileList check and send no second request.
    				mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(true);
        			// The index goes out as two big-endian bytes after the leading 2, which marks
        			// a folder request. For example, index 300 gives {2, 0x01, 0x2C}. Only the low
        			// 16 bits are sent, so indexes above 65535 wrap.
        			byte[] indexArray = new byte[] {
        					2, (byte)(index >> 8), (byte) (index & 0xFF)
        			};
	    			mBtControllerService.SendMessage(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
	    					21, indexArray.length, indexArray);
    			}
    		}
    	} catch (java.lang.NullPointerException ne) {
    		ne.printStackTrace();
    	}
    }
    
    private void requestFileList() {
    	try {
    		if (mBtControllerService == null || mBtControllerService.getConnectedDeviceInfo() == null
    				|| !checkFilelistLoadEnable(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType())) {
    			// return for don't do anything about the file list
    			return;
    		} else if (mBtControllerService.getConnectedDeviceInfo().isReceivingFileList()) {
    			return;
    		} else {
    			int index = mBtControllerService.getConnectedDeviceInfo().getSavedFileCount();
    			// Unlike the folder request, there is no -1 case here: after the first page, a
    			// request goes out only while the saved count is below the total.
    			if (index == 0 || index < mBtControllerService.getConnectedDeviceInfo().getTotalFileNum()) {
    				mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(true);
    				// Same layout as the folder request, but led by 3: index 300 gives {3, 0x01,
    				// 0x2C}.
    				byte[] indexArray = new byte[] {
							3, (byte) (index >> 8), (byte) (index & 0xFF)
						};
						mBtControllerService.SendMessage(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
						21, indexArray.length, indexArray);
    			}
    		}
    	} catch (java.lang.NullPointerException ne) {
    		ne.printStackTrace();
    	}
}
    
    private boolean checkFilelistLoadEnable(byte mFuncMajorType) {
		if(mBtControllerService ==null || mBtControllerService.getConnectedDeviceInfo() == null)
			return false;
		// Lists load only when the storage state for this major type is 2 or 4. With no service or
		// no connected device, the answer is false.
		return ((mBtControllerService.getConnectedDeviceInfo().getStorageState(mFuncMajorType) == 2) || 
			   (mBtControllerService.getConnectedDeviceInfo().getStorageState(mFuncMajorType) == 4)) ? true : false;
    }
    
    public Handler getHandler() {
    	return mHandler;
    }
    
    public Handler getBtHandler() {
    	return btHandler;
    }

    public Handler getGnHandler() {
    	return gnHandler;
    }

	public SocialAuthAdapter getSocialAdapter() {
		return mPlaybackFragment.mSocialAuthAdapter;
	}
    
    protected MusicCurationManager mMusicCurationManager;
    public MusicCurationManager getMusicCurationManager() {
    	return mMusicCurationManager;
    }

	public void setMusicCurationManager(MusicCurationManager mMusicCurationManager) {
		this.mMusicCurationManager = mMusicCurationManager;
	}
	
	public static boolean isDependentFunction() {
		return isDependentFunction;
	}
	
	public static boolean isAppFunction() {
		return isAppFunction;
	}
	
	protected void showConnectFailA2dpDialog(final String deviceName, final String deviceAddress) {
		// Both failure dialogs share this field, so neither variant opens while the other is
		// showing.
		if (mConnectionFailDialog == null || !mConnectionFailDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The name is used only when both name and address were given. Otherwise the last
			// connected name is shown.
			String deviceText = (deviceName != null && deviceAddress != null) ? deviceName : mBtControllerService.getLastConnectedDeviceName();
			builder.setTitle(getResources().getString(R.string.connection_fail_dialog_title))
					.setMessage(
							getResources().getString(R.string.connection_fail_dialog_message1, deviceText) + "\n\n"
							+ getResources().getString(R.string.connection_fail_dialog_message2))
					.setCancelable(true)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(mNavigationDrawerFragment != null) 
								mNavigationDrawerFragment.clearLastSelectedDevice();
							// Cancelling restores the name and address saved in preferences, so
							// the device that just failed is not kept as the last connected one.
							mBtControllerService.setLastConnectedDeviceName(mPreferences.getString("last_devicename", null));
							mBtControllerService.setLastConnectedDeviceAddress(mPreferences.getString("last_deviceaddress", null));
							dialog.dismiss();
						}
					});
			mConnectionFailDialog = builder.create();
			// This runs on every dismissal, including back and outside touches, because the dialog
			// is cancelable.
			mConnectionFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (mNavigationDrawerFragment != null) {
	            		updateNavigationDrawerItems();
	            	}
					if (MediaPlayService.isBleDistanceSetting()) {
						MediaPlayService.startBleSeamlessPlayService();
					}
				}
			});
			mConnectionFailDialog.show();
		}
	}
    
	protected void showConnectFailDialog(final String deviceName, final String deviceAddress) {
		if (mConnectionFailDialog == null || !mConnectionFailDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String deviceText = (deviceName != null && deviceAddress != null) ? deviceName : mBtControllerService.getLastConnectedDeviceName();
			builder.setTitle(getResources().getString(R.string.connection_fail_dialog_title))
					.setMessage(
							getResources().getString(R.string.connection_fail_dialog_message1, deviceText) + "\n\n"
							+ getResources().getString(R.string.connection_fail_dialog_message2))
					.setCancelable(true)
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The SPP client is reset and any running discovery is stopped before
							// the new connect attempt.
							mBtControllerService.getSppClient().init();
							if(mBtControllerService.getBTAdapter().isDiscovering()) {
								mBtControllerService.getBTAdapter().cancelDiscovery();
							}
							String connectName;
							String connectAddr;
							// Only a complete name and address pair replaces the stored target.
							// Otherwise the retry reuses the last connected device.
							if (deviceName != null && deviceAddress != null) {
								connectName = deviceName;
								connectAddr = deviceAddress;
								mBtControllerService.setLastConnectedDeviceName(connectName);
								mBtControllerService.setLastConnectedDeviceAddress(connectAddr);
							} else {
								connectName = mBtControllerService.getLastConnectedDeviceName();
								connectAddr = mBtControllerService.getLastConnectedDeviceAddress();
							}
							mBtControllerService.getSppClient().connect(connectName, connectAddr);
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(mNavigationDrawerFragment != null) 
								mNavigationDrawerFragment.clearLastSelectedDevice();
							mBtControllerService.setLastConnectedDeviceName(mPreferences.getString("last_devicename", null));
							mBtControllerService.setLastConnectedDeviceAddress(mPreferences.getString("last_deviceaddress", null));
							dialog.dismiss();
						}
					});
			mConnectionFailDialog = builder.create();
			mConnectionFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (mNavigationDrawerFragment != null) {
						updateNavigationDrawerItems();
	            	}
					if (MediaPlayService.isBleDistanceSetting()) {
						MediaPlayService.startBleSeamlessPlayService();
					}
				}
			});
			mConnectionFailDialog.show();
		}
	}
    
	@SuppressWarnings("unused")
	private void showSleepOffDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.sleep_timer)).setMessage(getResources().getString(R.string.sleep_poweroff_dialog_text)).setCancelable(true)
    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		mSleepPowerOffDialog = builder.create();
		mSleepPowerOffDialog.show();
	}
    
	@SuppressWarnings("unused")
	private void showBatteryAlertDialog() {
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
    	builder2.setTitle(getResources().getString(R.string.battery_low_alert_dialog_title)).setMessage(getResources().getString(R.string.battery_low_alert_dialog_text)).setCancelable(true)
    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog2 = builder2.create();
		alertDialog2.show();
	}
	
	/**
	 * True only when the dependent-function flag is set and the app-function flag is cleared.
	 */
	public static boolean isMusicCoverView() {
		return isDependentFunction && !isAppFunction;
	}

    public static MediaActivity getCurrentResumeActivity() {
    	return mCurrentResumeActivity;
    }
    
    public void autoLinkByNFC(String macAddr) {
    	// A null or empty address, or a missing service, makes this a no-op.
    	if(macAddr != null && !macAddr.isEmpty() && mBtControllerService != null) {
    		mBtControllerService.setLauncherBTAddress(macAddr);
    		mBtControllerService.setNfcStart(true);
    		// If Bluetooth is off, the user is asked to enable it, with request code 19. Otherwise
    		// the link starts at once.
    		if(!mBtControllerService.getBTAdapter().isEnabled()) {
    			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    			startActivityForResult(enableIntent, 19);
    		} else mBtControllerService.autoBTLink();
    	}
    }
    
    public void showLoadingDialog() {
	   // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
	   if(mLoadingDialog == null || !mLoadingDialog.isShowing()) {
		   mLoadingDialog = new Dialog(MediaActivity.this);
		   mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		   // show() comes before setContentView(), and the no-title feature is requested before
		   // either, because window features must be set before content is added.
		   mLoadingDialog.show();
		   mLoadingDialog.setContentView(R.layout.dialog_loading);
		   mLoadingDialog.setCanceledOnTouchOutside(false);
		   mLoadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Back presses are consumed on key down, so this dialog closes only through
				// closeLoadingDialog.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
					return true;
				return false;
			}
		    
	   });
       }
	}

    public void showGnInitLoadingDialog() {
        if(mGnInitLoadingDialog == null || !mGnInitLoadingDialog.isShowing()) {
            mGnInitLoadingDialog = new Dialog(MediaActivity.this);
            mGnInitLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mGnInitLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mGnInitLoadingDialog.show();
            mGnInitLoadingDialog.setContentView(R.layout.dialog_gn_init_loading);
            mGnInitLoadingDialog.setCanceledOnTouchOutside(false);
            mGnInitLoadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Back presses are consumed on key down, so this dialog closes only through
                    // closeLoadingDialog.
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    return false;
                }

            });
        }
    }
    
    public void closeLoadingDialog() {
		// Either dialog may be open, so both are checked and only the ones showing are dismissed.
		if(mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
        if(mGnInitLoadingDialog != null && mGnInitLoadingDialog.isShowing())
            mGnInitLoadingDialog.dismiss();
    }
}
