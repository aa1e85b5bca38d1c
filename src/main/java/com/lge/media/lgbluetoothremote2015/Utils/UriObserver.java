package com.lge.media.lgbluetoothremote2015.Utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches one content URI and its descendants and passes each change to a listener on the main
 * thread. One observer is registered at a time: getInstance returns it until stop unregisters it.
 */
public class UriObserver extends ContentObserver {

	public interface OnChangeListener {
		void onChange();
	}

	private static UriObserver sInstance = null;

	private final ContentResolver mResolver;
	private final OnChangeListener mListener;

	private UriObserver(ContentResolver resolver, OnChangeListener listener) {
		super(new Handler(Looper.getMainLooper()));
		mResolver = resolver;
		mListener = listener;
	}

	public static synchronized UriObserver getInstance(ContentResolver resolver, Uri uri, OnChangeListener listener) {
		if (sInstance == null) {
			sInstance = new UriObserver(resolver, listener);
			resolver.registerContentObserver(uri, true, sInstance);
		}
		return sInstance;
	}

	public void stop() {
		mResolver.unregisterContentObserver(this);
		synchronized (UriObserver.class) {
			if (sInstance == this)
				sInstance = null;
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		mListener.onChange();
	}
}
