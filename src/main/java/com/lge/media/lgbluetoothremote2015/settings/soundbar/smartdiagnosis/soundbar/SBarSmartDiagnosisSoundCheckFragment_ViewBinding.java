/*
 * Connects the sound check fragment to its layout through ButterKnife. The constructor writes the
 * woofer text, woofer guide control, run button, default layout and error text into the fragment's
 * fields. It gives the guide control and the run button debounced listeners that call the
 * fragment's no-argument click methods. unbind nulls those fields and detaches both listeners, and
 * throws if the bindings were already cleared.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class SBarSmartDiagnosisSoundCheckFragment_ViewBinding implements Unbinder {
  private SBarSmartDiagnosisSoundCheckFragment target;

  /**
   * These two clickable views are kept so unbind can remove their listeners after the fragment
   * fields are cleared.
   */
  private View wooferGuideView;

  private View runButtonView;

  public SBarSmartDiagnosisSoundCheckFragment_ViewBinding(
      final SBarSmartDiagnosisSoundCheckFragment target, View source) {
    this.target = target;

    View view;
    target.txtViewWooferCheck = Utils.findRequiredViewAsType(source, R.id.txt_woofer_check, "field 'txtViewWooferCheck'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_woofer_connect_guide, "field 'btnWooferConnectGuide' and method 'clickWooferConnectGuide'");
    // The guide control is typed as TextView, matching the fragment field, yet it still receives
    // the click listener.
    target.btnWooferConnectGuide = Utils.castView(view, R.id.btn_woofer_connect_guide, "field 'btnWooferConnectGuide'", TextView.class);
    wooferGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The click method takes no argument, so the clicked view is not passed on.
        target.clickWooferConnectGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_run_sound_check, "field 'btnRunSoundCheck' and method 'clickRunSoundCheck'");
    target.btnRunSoundCheck = Utils.castView(view, R.id.btn_run_sound_check, "field 'btnRunSoundCheck'", Button.class);
    runButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRunSoundCheck();
      }
    });
    // Both views are required, so a layout that lacks either id throws while binding.
    target.layoutDefault = Utils.findRequiredViewAsType(source, R.id.layout_default, "field 'layoutDefault'", RelativeLayout.class);
    target.txtViewAmpError = Utils.findRequiredViewAsType(source, R.id.txt_sound_check_error, "field 'txtViewAmpError'", TextView.class);
  }

  @Override
  public void unbind() {
    SBarSmartDiagnosisSoundCheckFragment target = this.target;
    // A second unbind throws instead of failing on the nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtViewWooferCheck = null;
    target.btnWooferConnectGuide = null;
    target.btnRunSoundCheck = null;
    target.layoutDefault = null;
    target.txtViewAmpError = null;

    // Listeners are removed because each one holds the fragment.
    wooferGuideView.setOnClickListener(null);
    wooferGuideView = null;
    runButtonView.setOnClickListener(null);
    runButtonView = null;
  }
}
