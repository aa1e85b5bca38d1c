/*
 * Binds the stereo-play create fragment's nine view fields from its layout and wires the re-scan
 * button to onClickReScan. The constructor must run before the fragment touches any of these
 * fields. unbind, called once, nulls them all and detaches the one listener.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class StereoPlayCreateFragment_ViewBinding implements Unbinder {
  private StereoPlayCreateFragment target;

  /**
   * Kept separately so the listener can still be removed after the fragment's btnReScan field has
   * been nulled.
   */
  private View btnReScanView;

  /**
   * Each required lookup throws with the quoted description if the id is missing from source or
   * the view has another type.
   */
  public StereoPlayCreateFragment_ViewBinding(final StereoPlayCreateFragment target, View source) {
    this.target = target;

    target.imgViewMainSpk = Utils.findRequiredViewAsType(source, R.id.img_main_spk, "field 'imgViewMainSpk'", ImageView.class);
    target.txtViewMainSpkName = Utils.findRequiredViewAsType(source, R.id.txt_main_spk_name, "field 'txtViewMainSpkName'", TextView.class);
    target.txtViewScanResultFail = Utils.findRequiredViewAsType(source, R.id.txt_scan_result_fail, "field 'txtViewScanResultFail'", TextView.class);
    target.layoutScanResult = Utils.findRequiredViewAsType(source, R.id.layout_scan_result, "field 'layoutScanResult'", LinearLayout.class);
    target.txtViewScanResult = Utils.findRequiredViewAsType(source, R.id.txt_scan_result, "field 'txtViewScanResult'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_re_scan, "field 'btnReScan' and method 'onClickReScan'");
    target.btnReScan = Utils.castView(view, R.id.btn_re_scan, "field 'btnReScan'", Button.class);
    btnReScanView = view;
    // The debouncing listener ignores repeated clicks that arrive before the previous one is
    // handled. castParam passes the clicked view to onClickReScan as a Button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickReScan((Button) Utils.castParam(clickedView, "doClick", 0, "onClickReScan", 0));
      }
    });
    target.listViewScanResult = Utils.findRequiredViewAsType(source, R.id.list_scan_result, "field 'listViewScanResult'", RecyclerView.class);
    target.layoutScanningProgress = Utils.findRequiredViewAsType(source, R.id.layout_scan_progress, "field 'layoutScanningProgress'", RelativeLayout.class);
    target.imgViewScanningProgress = Utils.findRequiredViewAsType(source, R.id.img_scan_progress, "field 'imgViewScanningProgress'", ImageView.class);
  }

  /**
   * A second call throws because target is already null. Removing the listener drops the anonymous
   * class's reference to the fragment.
   */
  @Override
  public void unbind() {
    StereoPlayCreateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgViewMainSpk = null;
    target.txtViewMainSpkName = null;
    target.txtViewScanResultFail = null;
    target.layoutScanResult = null;
    target.txtViewScanResult = null;
    target.btnReScan = null;
    target.listViewScanResult = null;
    target.layoutScanningProgress = null;
    target.imgViewScanningProgress = null;

    btnReScanView.setOnClickListener(null);
    btnReScanView = null;
  }
}
