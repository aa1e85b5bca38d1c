/*
 * Wires the fragment's list, add bar, check-all box and counter fields to views in the inflated
 * layout. Taps on the check-all box and the done button reach OnClickAllCheck and OnClickAddDone
 * through debouncing listeners. unbind reverses each step and may run only once per binding.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.folders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class FolderMembersAddFragment_ViewBinding implements Unbinder {
  private FolderMembersAddFragment target;

  private View viewCheckAllItem;

  private View viewBtnDone;

  public FolderMembersAddFragment_ViewBinding(final FolderMembersAddFragment target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    target.layoutMultiJukeBoxAdd = Utils.findRequiredView(source, R.id.layout_multi_jukebox_add, "field 'layoutMultiJukeBoxAdd'");
    // check_all_item is both a bound field and a click source, so it is found once, cast for the
    // field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.check_all_item, "field 'checkAllItem' and method 'OnClickAllCheck'");
    target.checkAllItem = Utils.castView(view, R.id.check_all_item, "field 'checkAllItem'", CheckBox.class);
    viewCheckAllItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickAllCheck();
      }
    });
    target.txtViewNumCheckItem = Utils.findRequiredViewAsType(source, R.id.txt_num_check_item, "field 'txtViewNumCheckItem'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'OnClickAddDone'");
    viewBtnDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickAddDone();
      }
    });
  }

  @Override
  public void unbind() {
    FolderMembersAddFragment target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws instead of
    // touching null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.layoutMultiJukeBoxAdd = null;
    target.checkAllItem = null;
    target.txtViewNumCheckItem = null;

    // Removing the listeners stops later clicks from calling into a fragment whose view fields are
    // now null.
    viewCheckAllItem.setOnClickListener(null);
    viewCheckAllItem = null;
    viewBtnDone.setOnClickListener(null);
    viewBtnDone = null;
  }
}
