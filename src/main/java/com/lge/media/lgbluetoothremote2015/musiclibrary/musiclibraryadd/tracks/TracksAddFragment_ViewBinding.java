/*
 * Connects a TracksAddFragment to its inflated views. The constructor finds the list, the add bar,
 * the check-all box and the count text by id, stores them in the fragment's fields, and attaches
 * listeners that call OnClickAllCheck and OnClickAddDone. A required lookup throws, with a message
 * naming the field or method, when its id is missing from the layout. unbind undoes this once: it
 * nulls those fields, removes both listeners and drops its own references.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.tracks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class TracksAddFragment_ViewBinding implements Unbinder {
  private TracksAddFragment target;

  private View checkAllView;
  private View doneButtonView;

  public TracksAddFragment_ViewBinding(final TracksAddFragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    target.layoutMultiJukeBoxAdd = Utils.findRequiredView(source, R.id.layout_multi_jukebox_add, "field 'layoutMultiJukeBoxAdd'");
    view = Utils.findRequiredView(source, R.id.check_all_item, "field 'checkAllItem' and method 'OnClickAllCheck'");
    target.checkAllItem = Utils.castView(view, R.id.check_all_item, "field 'checkAllItem'", CheckBox.class);
    checkAllView = view;
    // A debouncing listener drops rapid repeat clicks, so a double tap does not flip the whole
    // selection twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickAllCheck();
      }
    });
    target.txtViewNumCheckItem = Utils.findRequiredViewAsType(source, R.id.txt_num_check_item, "field 'txtViewNumCheckItem'", TextView.class);
    // The done button has no field; its view is kept only so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'OnClickAddDone'");
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickAddDone();
      }
    });
  }

  @Override
  public void unbind() {
    TracksAddFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.layoutMultiJukeBoxAdd = null;
    target.checkAllItem = null;
    target.txtViewNumCheckItem = null;

    checkAllView.setOnClickListener(null);
    checkAllView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
