/*
 * Shows a progress dialog for an incoming content-sharing transfer, seeded from the connected
 * device's current receive progress and refreshed through updateView. On resume it registers
 * mHandler as the current Bluetooth handler and pushes the activity's handler stack to the
 * service. On detach it records mHandler as the last handler and pushes the stack again. While the
 * dialog is up, mHandler relays every controller message to the activity's handler, so the
 * activity keeps receiving them. Touching outside or pressing back does not close it; only the
 * cancel button or a 105/106 message does.
 */
package com.lge.media.lgbluetoothremote2015.device.contentsharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

public class ContentSharingDialog extends MediaDialogFragment {
	public static final String TAG_CONTENT_SHARING_DIALOG = "content_sharing_dialog";
	
	private Handler mParentHandler;
	
	private Button mNegativeButton = null;
	private TextView mTextView = null;
	private ProgressBar mProgressBar = null;
	
	public static ContentSharingDialog newInstance() {
		ContentSharingDialog dialogFragment = new ContentSharingDialog();
		return dialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps mProgressBar and mHandler across activity recreation.
		setRetainInstance(true);
	}

	@Override
	protected View createDialog(AlertDialog.Builder dialogBuilder) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		dialogBuilder.setTitle(R.string.contentsharing_title);
		
		View messageView = inflater.inflate(R.layout.dialog_contentsharing, null);
		
		// The text and progress views are shown only when a device is connected; otherwise
		// mProgressBar stays null and updateView does nothing.
		if (messageView != null && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			LinearLayout layout = (LinearLayout)messageView.findViewById(R.id.text_layout); 
			layout.setVisibility(View.VISIBLE);
			
			mTextView = (TextView)messageView.findViewById(R.id.contentsharing_text);
			mTextView.setText(R.string.contentsharing_text);
			
			mProgressBar = (ProgressBar)messageView.findViewById(R.id.contentsharing_progressbar);
			mProgressBar.setProgress(btControllerService.getConnectedDeviceInfo().getCurOppReceiveProgress());
		}
		
		// The button always dismisses the dialog, but the cancel request is sent only when a
		// device is known, addressed to its current major function type.
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
					// request 70: cancel the running content sharing transfer
					final byte[] param = {1, 0x00, 0x00};
					// The length argument is taken from param itself, so it stays 3 in step with
					// the three-byte payload.
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 70, param.length, param);	
				}
				dialog.dismiss();
			}
		});
		
		return messageView;
	}
	
	@Override
	protected void setCanceledTouch(Dialog dialog) {
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		final AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.setCancelable(false);
			
			// Buttons are looked up here rather than in createDialog because an AlertDialog's
			// buttons exist only once the dialog has been shown.
			mNegativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The activity's handler is fetched again on each resume, so forwarding targets the
		// current activity instance after recreation.
		mParentHandler = ((MediaActivity)getActivity()).getBtHandler();
		
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// The stack is read only after mHandler is registered, so the service receives whatever
		// stack that registration produced.
		MediaActivity.setCurrentBtHandler(mHandler);

		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
		}
	}
	
	@Override
	public void onDetach() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// This mirrors onResume and runs before super.onDetach, while the fragment is still
		// attached.
		MediaActivity.setLastBtHandler(mHandler);
		
		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
		}
		
		super.onDetach();
	}
	
	// Forwards Bluetooth controller messages to the activity; closes the dialog when sharing ends.
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog dialog = (AlertDialog)getDialog();

			switch (msg.what) {
			case 105 :
			case 106 :
				// A fresh message is obtained from the parent handler and given the same what,
				// args, obj and bundle, because the incoming message cannot be queued a second
				// time.
				sendMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
				dialog.dismiss();
				break;

			default :
				sendMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
				break;
				
			}
		}
	};
	
	private void sendMessageToActivity(int messageWhat, int arg1, int arg2, Object obj, Bundle data) {
		// Before the first onResume there is no parent handler, and messages are dropped.
		if (mParentHandler != null) {
			Message message = mParentHandler.obtainMessage(messageWhat, arg1, arg2, obj);
			if (data != null) {
				message.setData(data);	
			}
			mParentHandler.sendMessage(message);
		}
	}
	
	public void updateView() {
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (mProgressBar != null && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			mProgressBar.setProgress(btControllerService.getConnectedDeviceInfo().getCurOppReceiveProgress());
		}
	}
	
}
