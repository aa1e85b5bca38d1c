/*
 * A DrawerLayout with no behaviour of its own: each constructor passes its arguments straight to
 * DrawerLayout, so the layout can be named in XML under this type.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class MediaDrawerLayout extends DrawerLayout {

	public MediaDrawerLayout(Context context) {
		super(context);
	}

	public MediaDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
