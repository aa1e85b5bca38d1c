package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;
import com.lge.media.lgbluetoothremote2015.Utils.MemoryStatus;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.FileSendStatusInfo;
import com.lge.media.lgbluetoothremote2015.device.SendFileInfo;
import com.lge.media.lgbluetoothremote2015.device.contentsharing.ContentSharingDialog;
import com.lge.media.lgbluetoothremote2015.device.soundcapsule.CheapSoundFile;
import com.lge.media.lgbluetoothremote2015.device.soundcapsule.SoundCapsuleDialog;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateDialog;
import com.squareup.seismic.ShakeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class MediaActivity extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, ShakeDetector.Listener {

	protected static BTControllerService mBtControllerService = null;

	protected static Toast mToast = null;

	protected static TaskStackBuilder mTaskStackBuilder = null;
	protected static boolean isNeedMediaChangeUpdateView = false;

	protected static boolean mIsMusicCurationReceiver = false;
	protected static boolean mIsNeedRecPlay = false;

	protected int mMainAppCommandType = -1;

	protected static boolean mCheckedBlePlayResetFlag[] = new boolean[2];
	protected static int mBlePlaySppConnectRetryCount = 0;
	protected static String mBlePlayA2dpConnectAddress = null;

	protected boolean mIsCheckedResumeDialog = false;

	/**
	 * Indices outside 0..1 are ignored.
	 */
	public static void enableBlePlayResetFlag(int index) {
		if (index >= 0 && index < mCheckedBlePlayResetFlag.length)
			mCheckedBlePlayResetFlag[index] = true;
	}

	public static int getBlePlaySppConnectRetryCount() {
		return mBlePlaySppConnectRetryCount;
	}

	public static void setBlePlaySppConnectRetryCount(int value) {
		mBlePlaySppConnectRetryCount = value;
	}

	public static String getBlePlayA2dpConnectAddress() {
		return mBlePlayA2dpConnectAddress;
	}

	public static void setBlePlayA2dpConnectAddress(String address) {
		mBlePlayA2dpConnectAddress = address;
	}

	/**
	 * Copies the saved stack up to and including this activity's intent. Intents without a
	 * component become the launcher intent. When no stack is saved, the builder comes back empty.
	 */
	public TaskStackBuilder getTaskStackBuilder() {
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
		if (mTaskStackBuilder != null) {
			Iterator<Intent> itr = mTaskStackBuilder.getIntents().iterator();
			while (itr.hasNext()) {
				Intent intent = itr.next();
				ComponentName cn = intent.getComponent();
				if (cn != null) {
					if (cn.equals(getComponentName())) {
						// Copies are added so changes by the caller do not reach the shared static
						// stack.
						taskStackBuilder.addNextIntent(new Intent(intent));
						break;
					} else {
						taskStackBuilder.addNextIntent(new Intent(intent));
					}
				} else {
					taskStackBuilder.addNextIntent(getMainIntent());
				}
			}
		}

		return taskStackBuilder;
	}

	/**
	 * Trims the shared stack after this activity's entry. If no entry is found, the current intent
	 * is appended, and an ACTION_VIEW intent is replaced by the launcher intent.
	 */
	public void putIntentToTaskStackBuilder() {
		boolean findThisActivityIntent = false;

		if (mTaskStackBuilder != null) {
			if (mTaskStackBuilder.getIntentCount() > 0) {
				TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());

				Iterator<Intent> itr = mTaskStackBuilder.getIntents().iterator();
				while (itr.hasNext()) {
					Intent intent = itr.next();
					ComponentName cn = intent.getComponent();
					if (cn != null) {
						taskStackBuilder.addNextIntent(intent);
						if (cn.equals(getComponentName())) {
							findThisActivityIntent = true;
							break;
						}
					} else {
						taskStackBuilder.addNextIntent(getMainIntent());
					}
				}

				mTaskStackBuilder = taskStackBuilder;
			}
		} else {
			// First call: starts an empty stack, which the block below fills.
			mTaskStackBuilder = TaskStackBuilder.create(getApplicationContext());
		}

		if (!findThisActivityIntent) {
			Intent intent = getIntent();
			if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
				mTaskStackBuilder.addNextIntent(intent);
			} else {
				mTaskStackBuilder.addNextIntent(getMainIntent());
			}
		}
	}

	public boolean showPlaybackFragmentOnStartUp() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// CATEGORY_APP_MUSIC needs API 15, hence the version check. Audio VIEW intents and the
		// SHOW_PLAYBACK_ON_STARTUP extra also open playback.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Intent.ACTION_MAIN.equals(action)
				&& intent.hasCategory(Intent.CATEGORY_APP_MUSIC))
				|| MediaStore.INTENT_ACTION_MUSIC_PLAYER.equals(action)
				|| (Intent.ACTION_VIEW.equals(action) && intent.getType() != null && intent.getType().startsWith(
						"audio"))
				|| intent.getBooleanExtra("com.lge.media.lgbluetoothremote2015.SHOW_PLAYBACK_ON_STARTUP", false)) {
			return true;
		}

		return false;
	}

	public Intent getMainIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(this, MainActivity.class));
		return intent;
	}

	public static boolean isNeedMediaChangeUpdateView() {
		return isNeedMediaChangeUpdateView;
	}

	public static void setNeedMediaChangeUpdateView(boolean value) {
		MediaActivity.isNeedMediaChangeUpdateView = value;
	}

	public static void setMusicCurationReceiver(boolean value) {
		mIsMusicCurationReceiver = value;
	}

	public class SettingsContentObserver extends ContentObserver {

		public SettingsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			BTLogcat.getInstance().Log(0, "settings change detected");

			// Local volume is resynced from the music stream only while no device is connected.
			if (mPlaybackFragment != null && (mBtControllerService == null
					|| mBtControllerService.getConnectedDeviceInfo() == null)) {
				AudioManager audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
				MediaPlayService.setLocalVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				mPlaybackFragment.updateVolumeUI();
			}
		}
	}

	private AlertDialog mSoundCapsuleConfirmDialog;
	protected CropSoundFileThread mCropSoundFileThread;
	protected PlaybackFragment mPlaybackFragment;

	public void showSoundCapsuleConfirmDialogByList(final String inFilePath) {
		// Only one confirm dialog at a time; a call while it is showing is ignored.
		if (mSoundCapsuleConfirmDialog == null || !mSoundCapsuleConfirmDialog.isShowing()) {
			BTControllerService btControllerService = getBtControllerService();
			StringBuilder strMassageText = new StringBuilder();

			// Nothing is shown unless a device is connected. Sound capsule state 0 picks the first
			// text and any other value the second.
			if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
				if (btControllerService.getConnectedDeviceInfo().getSoundCapsuleState() == 0)
					strMassageText.append(getString(R.string.soundcapsule_confirm_dialog_text_01));
				else
					strMassageText.append(getString(R.string.soundcapsule_confirm_dialog_text_02));

				File inputFile = new File(inFilePath);
				if (inputFile != null && inputFile.exists()
						&& inputFile.length() > btControllerService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize()) {
					strMassageText.append("\n\n");

					// Rounds the limit to the nearest MiB. For example, 3,145,728 bytes gives 3.0
					// + 0.5, which is 3, and 2,621,440 (2.5 MiB) gives 3.
					double fileSize = 1024.0 * 1024.0;
					strMassageText.append(getString(R.string.soundcapsule_confirm_dialog_text_03,
							(int) (btControllerService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() / fileSize + 0.5)));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.soundcapsule_item_menu_text).setMessage(strMassageText.toString()).setCancelable(true)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								cropMusicFile(inFilePath);
								dialogInterface.dismiss();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});

				mSoundCapsuleConfirmDialog = builder.create();
				mSoundCapsuleConfirmDialog.show();
			}
		}
	}

	public void showSoundCapsuleConfirmDialogByPlayer(final String inFilePath) {
		if (mSoundCapsuleConfirmDialog == null || !mSoundCapsuleConfirmDialog.isShowing()) {
			BTControllerService btControllerService = getBtControllerService();
			StringBuilder strMassageText = new StringBuilder();

			if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
				if (btControllerService.getConnectedDeviceInfo().getSoundCapsuleState() == 0)
					strMassageText.append(getString(R.string.soundcapsule_confirm_dialog_text_04));
				else
					strMassageText.append(getString(R.string.soundcapsule_confirm_dialog_text_05));

				File inputFile = new File(inFilePath);
				if (inputFile != null && inputFile.exists()
						&& inputFile.length() > btControllerService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize()) {
					strMassageText.append("\n\n");

					double fileSize = 1024.0 * 1024.0;
					strMassageText.append(getString(R.string.soundcapsule_confirm_dialog_text_03,
							(int) (btControllerService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() / fileSize + 0.5)));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.soundcapsule_item_menu_text).setMessage(strMassageText.toString()).setCancelable(true)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								cropMusicFile(inFilePath);
								dialogInterface.dismiss();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});

				mSoundCapsuleConfirmDialog = builder.create();
				mSoundCapsuleConfirmDialog.show();
			}
		}
	}

	private void cropMusicFile(String inFilePath) {
		if (inFilePath != null) {
			File inputFile = new File(inFilePath);
			String inputFileName = inputFile.getName();

			StringBuilder strFilePath = new StringBuilder();
			// Output goes to <files dir>/soundcapsule/<input name>. mkdir's result is ignored, so
			// an existing directory is fine.
			strFilePath.append(getFilesDir().getAbsolutePath()).append("/soundcapsule/");
			File directoryFile = new File(strFilePath.toString());
			directoryFile.mkdir();
			strFilePath.append(inputFileName);

			String outFilePath = strFilePath.toString();

			showLoadingDialog();

			// The previous crop is stopped before a new one starts, and stopCrop deletes that
			// crop's output file.
			if (mCropSoundFileThread != null) {
				mCropSoundFileThread.stopCrop();
				mCropSoundFileThread = null;
			}

			mCropSoundFileThread = new CropSoundFileThread(inFilePath, outFilePath);
			mCropSoundFileThread.start();
		}
	}

	class CropSoundFileThread extends Thread {
		private CheapSoundFile mSoundFile;
		private boolean mRunning = false;
		private String mInPath = null;
		private String mOutPath = null;

		public CropSoundFileThread(String inPath, String outPath) {
			// If either path is null, mRunning stays false and run does nothing.
			if (inPath != null && outPath != null) {
				mInPath = inPath;
				mOutPath = outPath;
				mRunning = true;
			}
		}

		public void deleteCropFile() {
			// Deletes only a separate crop output, never the source file itself.
			if (!mInPath.equalsIgnoreCase(mOutPath)) {
				File deleteFile = new File(mOutPath);
				if (deleteFile != null && deleteFile.exists()) {
					deleteFile.delete();
				}
			}
		}

		public void stopCrop() {
			mRunning = false;
			if (mSoundFile != null)
				mSoundFile.setRunningCrop(false);
			deleteCropFile();
		}

		@Override
		public void run() {
			if (mInPath != null && mOutPath != null && mRunning && mBtControllerService != null
					&& mBtControllerService.getConnectedDeviceInfo() != null) {
				File tempOutFile = null;
				try {
					tempOutFile = new File(mOutPath);
					mSoundFile = CheapSoundFile.create(mInPath, null);
					// A null parse or a sample rate below 32000 Hz is treated as failure. It takes
					// the catch path, which deletes any output and shows the crop error toast.
					if (mSoundFile == null || mSoundFile.getSampleRate() < 32000) {
						throw new Exception();
					}

					// mRunning is checked again after the parse, so a stopCrop during parsing
					// skips the write and sends nothing.
					if (mRunning) {
						if (mSoundFile.getFileSizeBytes() > mBtControllerService.getConnectedDeviceInfo()
								.getSoundCapsuleTransferMaxSize()) {
							// Cropping requires external free space of at least the transfer
							// limit. Otherwise the memory dialog is shown and the thread returns
							// without sending.
							if (MemoryStatus.externalMemoryAvailable()
									&& MemoryStatus.getAvailableExternalMemorySize() >= mBtControllerService
											.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize()) {
								mSoundFile.writeCropFile(tempOutFile, mBtControllerService.getConnectedDeviceInfo()
										.getSoundCapsuleTransferMaxSize());
								// If parsing the cropped file throws, the catch block deletes it
								// and shows the crop error.
								CheapSoundFile.create(mOutPath, null);
							} else {
								// Dialog work goes through mHandler rather than running on this
								// worker thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										closeLoadingDialog();
										showContentSharingMemoryCheckDialog(mBtControllerService.getConnectedDeviceInfo()
												.getSoundCapsuleTransferMaxSize());
									}
								});
								if (tempOutFile != null && tempOutFile.exists()) {
									tempOutFile.delete();
								}
								return;
							}
						} else {
							// A file already within the transfer limit is sent as it is. mOutPath
							// is pointed at the input so deleteCropFile's equality check never
							// removes the original.
							tempOutFile = new File(mInPath);
							mOutPath = mInPath;
						}

						final File outFile = tempOutFile;
						mHandler.post(new Runnable() {
							public void run() {
								closeLoadingDialog();

								if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
									final SendFileInfo[] sendFileInfoArray = new SendFileInfo[1];
									sendFileInfoArray[0] = new SendFileInfo(CropSoundFileThread.this.mOutPath,
											(int) outFile.length());

									mBtControllerService.setFileSendStatusInfo(
											new FileSendStatusInfo(0, sendFileInfoArray,
													sendFileInfoArray.length, (int) outFile.length()));

									// With the main app connected, the send dialog is shown and
									// the three-byte message is sent. Otherwise command type 4 is
									// recorded before asking for app connection info.
									if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
										final SoundCapsuleDialog dialog = SoundCapsuleDialog.newInstance();
										dialog.show(getSupportFragmentManager(), "soundcapsule_dialog");
										byte[] message = { 0, 1, 0 };
										mBtControllerService.SendMessage(14, 0, 3, message);
									} else {
										mMainAppCommandType = 4;
										sendMessageForAppConnectInfo();
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (tempOutFile != null && tempOutFile.exists()) {
						tempOutFile.delete();
					}

					mHandler.post(new Runnable() {
						public void run() {
							closeLoadingDialog();
							// mToast is static and must already be created when this runs.
							mToast.setText(R.string.soundcapsule_crop_error);
							mToast.show();
						}
					});
				}
			}
		}
	}

	/**
	 * Re-shows each pending dialog by tag only when it is not already added, so repeated calls do
	 * not stack duplicates. The tags must match those used when the dialogs were first shown.
	 */
	public void checkResumeDialog() {
		if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
			if (mBtControllerService.getConnectedDeviceInfo().isReceivingContent()) {
				ContentSharingDialog receiveDialog = (ContentSharingDialog) getSupportFragmentManager()
						.findFragmentByTag("content_sharing_dialog");

				if (receiveDialog == null || !receiveDialog.isAdded()) {
					receiveDialog = ContentSharingDialog.newInstance();
					receiveDialog.show(getSupportFragmentManager(), "content_sharing_dialog");
				}
			}
		}

		if (mBtControllerService != null && mBtControllerService.getUpdateStatusInfo() != null) {
			UpdateDialog updateDialog = (UpdateDialog) getSupportFragmentManager()
					.findFragmentByTag("update_dialog");
			if (updateDialog == null || !updateDialog.isAdded()) {
				updateDialog = UpdateDialog.newInstance();
				updateDialog.show(getSupportFragmentManager(), "update_dialog");

				// The download thread is given the current activity as its context.
				if (mBtControllerService.getCdnDownloadThread() != null)
					mBtControllerService.getCdnDownloadThread().setContext(getActivity());
			}
		}

		if (mBtControllerService != null && mBtControllerService.getFileSendStatusInfo() != null) {
			SoundCapsuleDialog dialog = (SoundCapsuleDialog) getSupportFragmentManager()
					.findFragmentByTag("soundcapsule_dialog");
			if (dialog == null || !dialog.isAdded()) {
				dialog = SoundCapsuleDialog.newInstance();
				dialog.show(getSupportFragmentManager(), "soundcapsule_dialog");
			}
		}

		mIsCheckedResumeDialog = true;
	}

	public static boolean isNeedRecPlay() {
		return mIsNeedRecPlay;
	}

	public static void setIsNeedRecPlay(boolean value) {
		mIsNeedRecPlay = value;
	}

	protected void sendFirmwareSppTransferReadyMessage() {
		if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null
				&& mBtControllerService.getUpdateStatusInfo() != null) {

			File sendFirmwareFile = new File(mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(
					mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex()).mDownloadPath);

			if (sendFirmwareFile != null && sendFirmwareFile.exists()) {
				int readLength = 0;
				int lastReadLength = 0;
				int index = 0;
				// The file is read in 2 MiB (2,097,152-byte) chunks. The byte sum wraps modulo 256
				// across chunks, and lastReadLength keeps the size of the final chunk so the tail
				// bytes can be taken from it.
				int limitSize = 2 * 1024 * 1024;
				byte[] buffer = new byte[limitSize];

				byte origin_checkSum = 0;
				byte[] myCheckSum = new byte[4];

				try {
					FileInputStream fileInputStream = new FileInputStream(sendFirmwareFile);
					// The loop ends when read returns -1 at end of file, or returns 0.
					while ((readLength = fileInputStream.read(buffer)) > 0) {
						for (byte myBuffer : buffer)
							origin_checkSum += myBuffer;
						lastReadLength = readLength;
					}

					// two's complement of the byte sum
					origin_checkSum = (byte) (origin_checkSum ^ 0xFF);
					// For example, a byte sum of 0x34 becomes 0xCB after the XOR and 0xCC after
					// this add. 0x34 + 0xCC wraps to 0, so the sum and this value add to zero
					// modulo 256.
					origin_checkSum += 1;

					// last four bytes of the file
					for (index = 0; index < myCheckSum.length; index++)
						myCheckSum[index] = (byte) buffer[lastReadLength - myCheckSum.length + index];

				} catch (FileNotFoundException e) {
					BTLogcat.getInstance().Log(1, e.getMessage());
					// Any open or read failure reports 88 to the main handler, and no header is
					// sent.
					sendToMainHandler(88, 0, 0, null);
					return;
				} catch (IOException e) {
					BTLogcat.getInstance().Log(1, e.getMessage());
					sendToMainHandler(88, 0, 0, null);
					return;
				}

				// The 12-byte header is: 2, the firmware type, 0, the file length as four
				// big-endian bytes, the checksum, then the four tail bytes. For example, a length
				// of 0x0012A3F4 becomes 0x00, 0x12, 0xA3, 0xF4. The third argument of SendMessage
				// is 12, the header length, just as the three-byte message below is sent with 3.
				byte firmware_header[] = {
						2,
						(byte) mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(
								mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex()).mFirmwareType,
						(byte) 0x0,
						(byte) ((int) sendFirmwareFile.length() >> 24),
						(byte) ((int) sendFirmwareFile.length() >> 16),
						(byte) ((int) sendFirmwareFile.length() >> 8),
						(byte) ((int) sendFirmwareFile.length() & 0xff),
						origin_checkSum,
						myCheckSum[0],
						myCheckSum[1],
						myCheckSum[2],
						myCheckSum[3] };

				mBtControllerService.SendMessage(12, 2, 12, firmware_header);
			} else {
				BTLogcat.getInstance().Log(1, "CDN download file not found..");
				sendToMainHandler(88, 0, 0, null);
			}
		}
	}
}
