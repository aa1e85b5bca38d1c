package com.lge.media.lgbluetoothremote2015;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Utility class for displaying a standard {@link AlertDialog}, whose title
 * uses the app's highlight color. It can be also extended to do more
 * customized tasks.
 */
public class MediaAlertDialog extends AlertDialog {

    public MediaAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because super.onCreate builds the views looked up below.
        super.onCreate(savedInstanceState);

        final Resources res = getContext().getResources();
        int themeColor = res.getColor(R.color.btremote_highlight);

        // Set the title color
        int idTitle = res.getIdentifier("alertTitle", "id", "android");
        TextView titleView = (TextView) findViewById(idTitle);
        if (titleView != null) {
            titleView.setTextColor(themeColor);
        }

        // Set color of divider under title
        int idDivider = res.getIdentifier("titleDivider", "id", "android");
        View dividerView = (View) findViewById(idDivider);
        if (dividerView != null) {
            dividerView.setBackgroundColor(themeColor);
        }
    }
}
