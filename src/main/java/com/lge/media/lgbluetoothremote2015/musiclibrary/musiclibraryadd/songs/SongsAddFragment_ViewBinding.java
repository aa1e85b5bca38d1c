/*
 * Connects SongsAddFragment's annotated fields and click handlers to the views under the given
 * root. The constructor looks up each view by id, assigns it to the fragment, and wires
 * check_all_item to OnClickAllCheck and btn_done to OnClickAddDone. It keeps both views so unbind
 * can detach their listeners. unbind clears the fragment's fields and can run only once. A second
 * call throws because target is already null.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.songs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class SongsAddFragment_ViewBinding implements Unbinder {
    private SongsAddFragment target;

    private View checkAllView;
    private View doneView;

    public SongsAddFragment_ViewBinding(final SongsAddFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup fails with an exception whose message names the field when the id is
        // absent.
        target.layoutMultiJukeBoxAdd = Utils.findRequiredView(source, R.id.layout_multi_jukebox_add, "field 'layoutMultiJukeBoxAdd'");
        view = Utils.findRequiredView(source, R.id.check_all_item, "field 'checkAllItem' and method 'OnClickAllCheck'");
        target.checkAllItem = Utils.castView(view, R.id.check_all_item, "field 'checkAllItem'", CheckBox.class);
        checkAllView = view;
        // The debouncing listener merges rapid repeated clicks into one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickAllCheck();
            }
        });
        target.txtViewNumCheckItem = Utils.findRequiredViewAsType(source, R.id.txt_num_check_item, "field 'txtViewNumCheckItem'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_done, "method 'OnClickAddDone'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickAddDone();
            }
        });
    }

    @Override
    public void unbind() {
        SongsAddFragment target = this.target;
        // Guards against a second unbind call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutMultiJukeBoxAdd = null;
        target.checkAllItem = null;
        target.txtViewNumCheckItem = null;

        // Detaching the listeners drops the views' references back to the fragment.
        checkAllView.setOnClickListener(null);
        checkAllView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
