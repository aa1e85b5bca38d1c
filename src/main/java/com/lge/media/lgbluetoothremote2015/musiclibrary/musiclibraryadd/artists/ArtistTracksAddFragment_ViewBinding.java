/*
 * Connects the fragment's bound fields and click handlers to its inflated view. The constructor
 * looks up each required view, assigns listView, layoutMultiJukeBoxAdd, checkAllItem and
 * txtViewNumCheckItem, and wires the check-all box and done button to OnClickAllCheck and
 * OnClickAddDone. unbind reverses all of this and can run only once.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.artists;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class ArtistTracksAddFragment_ViewBinding implements Unbinder {
    private ArtistTracksAddFragment target;
    private View checkAllView;
    private View doneView;

    public ArtistTracksAddFragment_ViewBinding(final ArtistTracksAddFragment target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
        target.layoutMultiJukeBoxAdd = Utils.findRequiredView(source, R.id.layout_multi_jukebox_add, "field 'layoutMultiJukeBoxAdd'");
        // The check-all view is both a field and a click source, so it is looked up once and kept
        // in checkAllView for unbind to detach its listener.
        View view = Utils.findRequiredView(source, R.id.check_all_item, "field 'checkAllItem' and method 'OnClickAllCheck'");
        target.checkAllItem = Utils.castView(view, R.id.check_all_item, "field 'checkAllItem'", CheckBox.class);
        this.checkAllView = view;
        // The debouncing listener drops a click that arrives right after another, so a double tap
        // cannot run the handler twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnClickAllCheck();
            }
        });
        target.txtViewNumCheckItem = Utils.findRequiredViewAsType(source, R.id.txt_num_check_item, "field 'txtViewNumCheckItem'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_done, "method 'OnClickAddDone'");
        this.doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.OnClickAddDone();
            }
        });
    }

    @Override
    public void unbind() {
        ArtistTracksAddFragment target = this.target;
        // A null target means unbind already ran, so a second call throws rather than clearing
        // twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.listView = null;
        target.layoutMultiJukeBoxAdd = null;
        target.checkAllItem = null;
        target.txtViewNumCheckItem = null;
        this.checkAllView.setOnClickListener(null);
        this.checkAllView = null;
        this.doneView.setOnClickListener(null);
        this.doneView = null;
    }
}
