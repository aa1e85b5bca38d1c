/*
 * Stateless UI and media helpers: track-number and duration formatting, dimming whole view trees,
 * decoding byte payloads into strings, finding a file's MediaStore id through a media scan,
 * reading a theme color, and swapping words for icons in text. getMediaIdCallback canonicalizes
 * the path with getCanonicalPath and answers asynchronously through GetMediaCallback.
 */
package com.lge.media.lgbluetoothremote2015.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

    /**
     * An even-length decimal form longer than two digits is split in half and only the second half
     * kept: 1012 gives 12 and 1005 gives 5, while 105 and 12 come back unchanged.
     */
    public static int parseTrackNumber(int trackNumber) {
        String strTrackNumber = Integer.toString(trackNumber);
        int strTrackNumberLen = strTrackNumber.length();

        if (strTrackNumberLen > 2 && ((strTrackNumberLen % 2) == 0)) {
                return Integer.parseInt(strTrackNumber.substring(strTrackNumberLen/2));
        } else {
                return trackNumber;
        }
    }

	/**
	 * Minutes always take two digits and hours appear only when non-zero: 65000 gives "01:05" and
	 * 3725000 gives "1:02:05".
	 */
	public static String toTimedString(long millisecond) {
		int time = (int) (millisecond / 1000);
		final int hours = time / 3600;
		final int min = (time % 3600) / 60;
		final int secs = time % 60;

		final StringBuilder builder = new StringBuilder();
		if (hours > 0) {
			builder.append(hours);
			builder.append(":");
		}
		if (min < 10)
			builder.append("0");
		builder.append(min);
		builder.append(":");
		if (secs < 10)
			builder.append("0");
		builder.append(secs);

		return builder.toString();
	}

	
	/**
	 * Anything Double.parseDouble accepts counts, including signs, exponents, "NaN" and
	 * "Infinity"; a null str throws NullPointerException rather than returning false.
	 */
	public static boolean isNumeric(String str){
		  try {
		    Double.parseDouble(str);
		  } catch(NumberFormatException nfe) {
		    return false;
		  }
		  return true;
	}
	
	/**
	 * Recursion happens only for LinearLayout, RelativeLayout and FrameLayout, whose own enabled
	 * state is left untouched. Every other view, including other ViewGroup types, is toggled
	 * directly as a leaf.
	 */
	public static void setViewEnable( View view, boolean enable ){
		if( Build.VERSION.SDK_INT >= 11){
			if(view instanceof LinearLayout
					|| view instanceof RelativeLayout
					|| view instanceof FrameLayout
					) {
				ViewGroup viewGroup = (ViewGroup)view;
				int childCnt = viewGroup.getChildCount();
				for( int i = 0; i < childCnt ; i++){
					View child = viewGroup.getChildAt(i);
					setViewEnable( child, enable );
				}
			}else {
				// Disabled leaves drop to 30% opacity and return to full opacity when enabled
				// again.
				if( enable ){
					view.setAlpha(1f);
				}else {
					view.setAlpha(.3f);
				}
				view.setEnabled(enable);
			}
		}else {
			// case lower than 3.0
			if(view instanceof LinearLayout
					|| view instanceof RelativeLayout
					|| view instanceof FrameLayout
					){
				ViewGroup viewGroup = (ViewGroup)view;
				int childCnt = viewGroup.getChildCount();
				for( int i = 0; i < childCnt ; i++){
					View child = viewGroup.getChildAt(i);
					setViewEnable( child, enable );
				}
			}else {
				if( enable ){
					view.clearAnimation();
				}else {
					// Before API 11 there is no setAlpha, so a fill-after AlphaAnimation fixed at
					// 0.2 keeps the view dimmed until enabling clears it.
					AlphaAnimation alpha = new AlphaAnimation(0.2f, 0.2f);
					alpha.setFillAfter(true);
					view.startAnimation(alpha);
				}
				view.setEnabled(enable);
			}
		}
	}

    /**
     * Decodes every byte after the first head_length bytes with the charset named "unicode". If
     * that charset is unsupported, the trace is printed and an empty string is returned.
     */
    public static String Unescape(byte[] msg, int head_length) {

        String aux = "";

        // If head_length exceeds msg.length, the size is negative and NegativeArraySizeException
        // is thrown.
        byte[] dst = new byte[msg.length - head_length];
        for (int i = 0; i < msg.length - head_length; i++){
            dst[i] = msg[i + head_length];
        }
        try {
            aux = new String(dst, "unicode");
        } catch(UnsupportedEncodingException uee){
            uee.printStackTrace();
        }
        return aux;
    }
    /**
     * Same decoding for bytes from head_length up to, but excluding, end_length; e.g. head 2 and
     * end 6 take msg[2] to msg[5].
     */
    public static String Unescape(byte[] msg, int head_length, int end_length) {

        String aux = "";

        byte[] dst = new byte[end_length - head_length];
        for (int i = 0; i < end_length - head_length; i++){
            dst[i] = msg[i + head_length];
        }
        try {
            aux = new String(dst, "unicode");
        } catch(UnsupportedEncodingException uee){
            uee.printStackTrace();
        }

        return aux;
    }

	/**
	 * Receives the id found by getMediaIdCallback, and is called only when the scan returns a
	 * non-null URI.
	 */
	public interface GetMediaCallback{
		public void onGetMediaId(long int_id);
	}
	/**
	 * The parent directory is canonicalized first, then the joined path; a file without a parent
	 * is canonicalized as is. An IOException yields an empty string.
	 */
	public static String getCanonicalPath(File file){
		String finalFilePath = "";

		try {
			File tmpPath = file.getParent() == null ? file : new File(file
					.getParentFile().getCanonicalFile(), file.getName());

			finalFilePath = tmpPath.getCanonicalFile().getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return finalFilePath;
	}
	/**
	 * Constructing the anonymous client connects right away from its initializer.
	 * onMediaScannerConnected starts the scan, and onScanCompleted reports the id and disconnects,
	 * so the caller returns before the callback runs.
	 */
	public static void getMediaIdCallback(final Context context, final Uri imageURI, final GetMediaCallback callback) {
		final String finalFilePath = getCanonicalPath(new File(imageURI
				.getPath()));

		new MediaScannerConnection.MediaScannerConnectionClient() {
			private MediaScannerConnection msc = null;
			{
				// The client passes itself as the connection's listener, which is why msc is
				// created inside its own initializer.
				msc = new MediaScannerConnection(context, this);
				msc.connect();
			}

			@Override
			public void onMediaScannerConnected() {
				msc.scanFile(finalFilePath, null);
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {

				// the media id is the last path segment of the content uri
				if (uri != null) {
					// For example, a URI ending in "/42" yields 42; a non-numeric last segment
					// throws NumberFormatException.
					long int_id = Long.parseLong( uri.toString().substring(uri.toString().lastIndexOf('/')+1 ));
					callback.onGetMediaId(int_id);
				}

				msc.disconnect();

			}
		};

	}
	public static final String PREFIX_CONTENT_AUDIO_URI = "content://media/external/audio/media/";
	/**
	 * Only item URIs below the prefix match; the collection URI without the trailing slash does
	 * not.
	 */
	public static boolean isContentAudioUri(Uri uri){
		return uri.toString().startsWith(PREFIX_CONTENT_AUDIO_URI);
	}

	public static boolean isBluetoothLeSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

    /**
     * The attribute is resolved against the application's manifest theme through a package
     * context, not the caller's current theme. defResId is handed to getColor as the fallback
     * color value itself, and 0 is returned if the package lookup fails.
     */
    public static int getAttributeColor(final Context context, final int attr, int defResId)
    {
        int color = 0;

        final String packageName = context.getPackageName();

        try {
            final Context packageContext = context.createPackageContext(packageName, 0);
            final ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(packageName, 0);
            packageContext.setTheme(applicationInfo.theme);
            final Resources.Theme theme = packageContext.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(new int[] {attr});

            color = ta.getColor(0, defResId);
            ta.recycle();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return color;
    }

    /**
     * The text of textRes with each word of wordRes drawn as the icon at the same index.
     */
    public static CharSequence getPictogramText(Context context, Resources res, int textRes, int[] wordRes, int[] iconRes) {
        String text = res.getString(textRes);
        android.text.SpannableString pictogramText = new android.text.SpannableString(text);
        for (int i = 0; i < wordRes.length; i++) {
            String word = res.getString(wordRes[i]);
            // Each non-overlapping occurrence gets its own ImageSpan, and the search resumes after
            // the previous match; in "a b a", "a" is spanned at 0-1 and 4-5. iconRes needs at
            // least as many entries as wordRes.
            for (int at = text.indexOf(word); at >= 0; at = text.indexOf(word, at + word.length())) {
                pictogramText.setSpan(new android.text.style.ImageSpan(context, iconRes[i]), at, at + word.length(),
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return pictogramText;
    }
}
