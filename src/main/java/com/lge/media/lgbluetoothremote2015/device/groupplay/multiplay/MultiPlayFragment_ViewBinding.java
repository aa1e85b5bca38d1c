/*
 * Binds the multi-play fragment's layout to its fields and click handlers, then removes that
 * binding. The constructor looks up each view by id in the given root, casts it to the field's
 * type and stores it on the fragment. Five of those views also get a click listener that calls
 * back into the fragment. unbind must run once, after the constructor, and reverses both steps: it
 * nulls every view field it set and detaches the five listeners.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class MultiPlayFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private MultiPlayFragment target;

  /**
   * The five clickable views are also kept here, apart from the fragment's fields, so unbind can
   * still remove their listeners after those fields have been nulled.
   */
  private View btnSelectAllView;
  private View btnReScanView;
  private View btnConnectView;
  private View btnScanView;
  private View layoutMultiPlayOnView;

  /**
   * A lookup throws an exception carrying the quoted description if its id is absent from source
   * or the view has the wrong type. The layout must therefore contain all twenty ids.
   */
  public MultiPlayFragment_ViewBinding(final MultiPlayFragment target, View source) {
    this.target = target;

    target.imgViewMainSpk = Utils.findRequiredViewAsType(source, R.id.img_main_spk, "field 'imgViewMainSpk'", ImageView.class);
    target.imgViewMainSpkOn = Utils.findRequiredViewAsType(source, R.id.img_main_spk_on, "field 'imgViewMainSpkOn'", ImageView.class);
    target.imgViewMainSpkBg = Utils.findRequiredViewAsType(source, R.id.img_main_spk_bg, "field 'imgViewMainSpkBg'", ImageView.class);
    target.txtViewMainSpkName = Utils.findRequiredViewAsType(source, R.id.txt_main_spk_name, "field 'txtViewMainSpkName'", TextView.class);
    target.txtViewScanResultFail = Utils.findRequiredViewAsType(source, R.id.txt_scan_result_fail, "field 'txtViewScanResultFail'", TextView.class);
    target.txtViewMultiPlayOffDescription = Utils.findRequiredViewAsType(source, R.id.txt_multi_play_off_description, "field 'txtViewMultiPlayOffDescription'", TextView.class);
    target.layoutScanResult = Utils.findRequiredViewAsType(source, R.id.layout_scan_result, "field 'layoutScanResult'", LinearLayout.class);
    target.txtViewScanResult = Utils.findRequiredViewAsType(source, R.id.txt_scan_result, "field 'txtViewScanResult'", TextView.class);
    // One local is reused for each clickable view: it is looked up once, cast for the field,
    // remembered for unbind and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'btnSelectAll' and method 'onClickSelectAll'");
    target.btnSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'btnSelectAll'", Button.class);
    btnSelectAllView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // rapid taps do not fire the handler twice. castParam re-casts the clicked view to the Button
    // parameter the handler takes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSelectAll((Button) Utils.castParam(clickedView, "doClick", 0, "onClickSelectAll", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_re_scan, "field 'btnReScan' and method 'onClickReScan'");
    target.btnReScan = Utils.castView(view, R.id.btn_re_scan, "field 'btnReScan'", Button.class);
    btnReScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickReScan((Button) Utils.castParam(clickedView, "doClick", 0, "onClickReScan", 0));
      }
    });
    target.listViewScanResult = Utils.findRequiredViewAsType(source, R.id.list_scan_result, "field 'listViewScanResult'", RecyclerView.class);
    target.layoutScanningProgress = Utils.findRequiredViewAsType(source, R.id.layout_scan_progress, "field 'layoutScanningProgress'", RelativeLayout.class);
    target.imgViewScanningProgress = Utils.findRequiredViewAsType(source, R.id.img_scan_progress, "field 'imgViewScanningProgress'", ImageView.class);
    target.layoutSelectSpk = Utils.findRequiredViewAsType(source, R.id.layout_select_spk, "field 'layoutSelectSpk'", RelativeLayout.class);
    target.txtViewNumSelectSpk = Utils.findRequiredViewAsType(source, R.id.txt_num_select_spk, "field 'txtViewNumSelectSpk'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onClickMultiPlayConnect'");
    target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
    btnConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMultiPlayConnect((Button) Utils.castParam(clickedView, "doClick", 0, "onClickMultiPlayConnect", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan, "field 'btnScan' and method 'onClickMultiPlayScan'");
    target.btnScan = Utils.castView(view, R.id.btn_scan, "field 'btnScan'", Button.class);
    btnScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMultiPlayScan((Button) Utils.castParam(clickedView, "doClick", 0, "onClickMultiPlayScan", 0));
      }
    });
    // This container is stored as a plain View with no cast. Its handler takes no argument, so the
    // clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.layout_multi_play_on, "field 'layoutMultiPlayOn' and method 'onClickMultiPlayOnOff'");
    target.layoutMultiPlayOn = view;
    layoutMultiPlayOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMultiPlayOnOff();
      }
    });
    target.txtViewMultiPlayOn = Utils.findRequiredViewAsType(source, R.id.txt_multi_play_on, "field 'txtViewMultiPlayOn'", TextView.class);
    target.toggleMultiPlayOn = Utils.findRequiredViewAsType(source, R.id.toggle_multi_play_on, "field 'toggleMultiPlayOn'", ToggleButton.class);
  }

  /**
   * Throws if called a second time. Nulling the fragment's fields lets the views be released once
   * the fragment's view is gone. Removing the listeners stops the views from holding the fragment
   * through the anonymous listener classes, which capture target.
   */
  @Override
  public void unbind() {
    MultiPlayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgViewMainSpk = null;
    target.imgViewMainSpkOn = null;
    target.imgViewMainSpkBg = null;
    target.txtViewMainSpkName = null;
    target.txtViewScanResultFail = null;
    target.txtViewMultiPlayOffDescription = null;
    target.layoutScanResult = null;
    target.txtViewScanResult = null;
    target.btnSelectAll = null;
    target.btnReScan = null;
    target.listViewScanResult = null;
    target.layoutScanningProgress = null;
    target.imgViewScanningProgress = null;
    target.layoutSelectSpk = null;
    target.txtViewNumSelectSpk = null;
    target.btnConnect = null;
    target.btnScan = null;
    target.layoutMultiPlayOn = null;
    target.txtViewMultiPlayOn = null;
    target.toggleMultiPlayOn = null;

    // Listeners are detached through the saved view references, because the fragment's own fields
    // were already nulled above.
    btnSelectAllView.setOnClickListener(null);
    btnSelectAllView = null;
    btnReScanView.setOnClickListener(null);
    btnReScanView = null;
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
    btnScanView.setOnClickListener(null);
    btnScanView = null;
    layoutMultiPlayOnView.setOnClickListener(null);
    layoutMultiPlayOnView = null;
  }
}
