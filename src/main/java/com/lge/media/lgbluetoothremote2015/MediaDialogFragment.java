/*
 * Abstract base for the app's dialog fragments, with shared request-code constants. On attach it
 * keeps a weak reference to the host activity and opens the "shared_prefs" preferences for
 * subclasses. onCreateDialog builds an AlertDialog around the view returned by the createDialog
 * hook, adds a key listener that never consumes keys, and applies the overridable setCanceledTouch
 * policy. onStart then recolours the platform title text and divider with the app highlight
 * colour.
 */
package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class MediaDialogFragment extends DialogFragment {
	
    /**
     * Each code is a distinct integer between 100 and 118.
     */
    public static final int ALARM_DURATION_DIALOG_REQUEST_CODE = 100;
    public static final int ALARM_PLAYLIST_DIALOG_REQUEST_CODE = 101;
    public static final int ALARM_SETTING_DIALOG_ADD_REQUEST_CODE = 102;
    public static final int ALARM_SETTING_DIALOG_MODIFY_REQUEST_CODE = 103;
    public static final int ALARM_SOUND_DIALOG_REQUEST_CODE = 104;
    public static final int AUTO_UPDATE_REQUEST_CODE = 107;
    public static final int CONTENT_SHARING_FILE_SELECT_DIALOG_REQUEST_CODE = 117;
    public static final int CONTENT_SHARING_FOLDER_SELECT_DIALOG_REQUEST_CODE = 116;
    public static final int CONTENT_SHARING_FUNCTION_SELECT_DIALOG_REQUEST_CODE = 115;
    public static final int DJ_MIX_SELECT_FUNCTION_DIALOG_REQUEST_CODE = 114;
    public static final int INITIALIZE_DIALOG_REQUEST_CODE = 110;
	public static final int PLAYBACK_FUNCTION_SELECT_DIALOG_REQUEST_CODE = 118;
    public static final String REQUEST_MAIN_APP_COMMAND = "request_main_app_command";
    public static final int SELECT_STORAGE_DIALOG_REQUEST_CODE = 113;
    public static final int TIMER_DIALOG_REQUEST_CODE = 106;
    public static final int UPDATE_DIALOG_REQUEST_CODE = 111;
    public static final int USER_EQ_DIALOG_REQUEST_CODE = 112;
    
    /**
     * Weak, so this fragment does not keep the activity reachable; cleared in onDetach.
     */
    protected WeakReference<MediaActivity> mActivityReference;
    /**
     * Stays null until onAttach runs.
     */
    protected SharedPreferences mPreferences = null;
    
	@Override
	public void onStart() {
		
		super.onStart();
		
		// getDialog() may return null here, and the resulting NullPointerException is caught and
		// only logged.
		try {
			
			Resources res = getResources();
			int dialogTitleBackgroundColor = res.getColor(R.color.btremote_highlight);
			
			// Looks up a platform-internal view id by name; if no such id exists the lookup yields
			// 0, findViewById then gives null, and the null check skips recolouring.
			int titleView = res.getIdentifier(
								"alertTitle"
								, "id", "android"
								);
			TextView textView = (TextView) getDialog().findViewById(titleView);
			if (textView != null) {
				textView.setTextColor(dialogTitleBackgroundColor);
			}
			
			int dividerView = res.getIdentifier(
								"titleDivider"
								, "id", "android"
								);
			View divider = getDialog().findViewById(dividerView);
			if (divider != null) {
				divider.setBackgroundColor(dialogTitleBackgroundColor);
			}
			
		} catch(final NullPointerException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
    public void onAttach(final Activity activity) {
		
        super.onAttach(activity);
        
        // The cast throws ClassCastException if the host activity is not a MediaActivity.
        mActivityReference = new WeakReference<>((MediaActivity) activity);
        mPreferences = mActivityReference.get().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        
    }
    
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		
		final Context context = getActivity();
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // createDialog runs before create(); the base version returns null, so the builder gets no
        // custom content.
        dialogBuilder.setView(createDialog(dialogBuilder));
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				
				// The action is read but unused; returning false leaves every key, including Back,
				// to normal dialog handling.
				event.getAction();
				
				return false;
				
			}
			
		});
		
        final Dialog dialog = dialogBuilder.create();        
        // Subclasses may override setCanceledTouch to keep the dialog open on outside taps.
        setCanceledTouch(dialog);
        
        return dialog;
        
	}
	
    protected void setCanceledTouch(final Dialog dialog) {
    	
    	//OutSide Touch event
        dialog.setCanceledOnTouchOutside(true);
        
    }

    protected View createDialog(final AlertDialog.Builder dialogBuilder) {
    	
    	//Build your own view
    	
        return null;
        
    }
    
	@Override
    public void onDetach() {
		
        super.onDetach();
        
        // Only the activity reference is cleared; mPreferences keeps its value.
        mActivityReference.clear();
        
    }

}
