/*
 * Connects the connectivity-check fragment to its inflated layout through ButterKnife and later
 * disconnects it in unbind. The constructor finds each required view in source, writes the two
 * text views and three guide buttons into the fragment's fields, and attaches debounced click
 * listeners that call back into the fragment. Every clickable view is also kept here, so unbind
 * can remove its listener even when the fragment has no field for it. The three guide buttons
 * share one handler, which receives the clicked Button so it can tell them apart.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class SBarSmartDiagnosisConnectivityCheckFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is what marks the bindings as
   * already released.
   */
  private SBarSmartDiagnosisConnectivityCheckFragment target;

  private View guide1View;

  private View guide2View;

  private View guide3View;

  /**
   * The select-guide and change buttons get no field on the fragment, so these references are the
   * only way unbind can reach them to detach their listeners.
   */
  private View selectGuideView;

  private View changeView;

  public SBarSmartDiagnosisConnectivityCheckFragment_ViewBinding(
      final SBarSmartDiagnosisConnectivityCheckFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view has another type;
    // the quoted description is used only in that error message.
    target.txtViewFunctionName = Utils.findRequiredViewAsType(source, R.id.txt_function_name, "field 'txtViewFunctionName'", TextView.class);
    target.txtViewFunctionState = Utils.findRequiredViewAsType(source, R.id.txt_function_state, "field 'txtViewFunctionState'", TextView.class);
    // The view is looked up once and then used twice: cast into the fragment field, and given the
    // click listener below.
    view = Utils.findRequiredView(source, R.id.btn_function_optional_guide1, "field 'btnFunctionOptionalGuide1' and method 'clickFunctionOptionalGuide'");
    target.btnFunctionOptionalGuide1 = Utils.castView(view, R.id.btn_function_optional_guide1, "field 'btnFunctionOptionalGuide1'", Button.class);
    guide1View = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier debounced click has
    // been handled, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to Button, so the shared handler learns which of the
        // three guide buttons was pressed.
        target.clickFunctionOptionalGuide((Button) Utils.castParam(v, "doClick", 0, "clickFunctionOptionalGuide", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_function_optional_guide2, "field 'btnFunctionOptionalGuide2' and method 'clickFunctionOptionalGuide'");
    target.btnFunctionOptionalGuide2 = Utils.castView(view, R.id.btn_function_optional_guide2, "field 'btnFunctionOptionalGuide2'", Button.class);
    guide2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFunctionOptionalGuide((Button) Utils.castParam(v, "doClick", 0, "clickFunctionOptionalGuide", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_function_optional_guide3, "field 'btnFunctionOptionalGuide3' and method 'clickFunctionOptionalGuide'");
    target.btnFunctionOptionalGuide3 = Utils.castView(view, R.id.btn_function_optional_guide3, "field 'btnFunctionOptionalGuide3'", Button.class);
    guide3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFunctionOptionalGuide((Button) Utils.castParam(v, "doClick", 0, "clickFunctionOptionalGuide", 0));
      }
    });
    // The description names only a method because the fragment keeps no field for this button;
    // only the listener is attached.
    view = Utils.findRequiredView(source, R.id.btn_function_select_guide, "method 'clickFunctionSelectGuide'");
    selectGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFunctionSelectGuide((Button) Utils.castParam(v, "doClick", 0, "clickFunctionSelectGuide", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_function_change, "method 'clickFunctionChange'");
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler expects an ImageButton, so the view under this id must be one; castParam
        // fails when the click arrives if it is not.
        target.clickFunctionChange((ImageButton) Utils.castParam(v, "doClick", 0, "clickFunctionChange", 0));
      }
    });
  }

  @Override
  public void unbind() {
    SBarSmartDiagnosisConnectivityCheckFragment target = this.target;
    // Calling unbind a second time throws here instead of failing later on the already-nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so it holds no views after its view hierarchy is gone.
    target.txtViewFunctionName = null;
    target.txtViewFunctionState = null;
    target.btnFunctionOptionalGuide1 = null;
    target.btnFunctionOptionalGuide2 = null;
    target.btnFunctionOptionalGuide3 = null;

    // Each listener is removed before the reference is dropped, because the listener holds the
    // fragment and the view may outlive this binding.
    guide1View.setOnClickListener(null);
    guide1View = null;
    guide2View.setOnClickListener(null);
    guide2View = null;
    guide3View.setOnClickListener(null);
    guide3View = null;
    selectGuideView.setOnClickListener(null);
    selectGuideView = null;
    changeView.setOnClickListener(null);
    changeView = null;
  }
}
