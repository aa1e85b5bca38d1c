/*
 * Binds the sound-bar settings fragment's views to its fields, the counterpart to the alarm binder
 * for this screen. The constructor assigns each view found in the layout to the fragment. Only the
 * center-level and side-level rows receive click listeners, which call the fragment's matching
 * handlers. The two rows are also cached here so that unbind() can detach their listeners after
 * clearing every fragment field.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class SoundBarSettingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind(); null marks the binding as already cleared.
   */
  private SoundBarSettingFragment target;

  /**
   * Only the two clickable rows are cached; every other view is reachable solely through the
   * fragment's fields.
   */
  private View viewCenterLevel;

  private View viewSideLevel;

  public SoundBarSettingFragment_ViewBinding(final SoundBarSettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType both locates and casts, throwing if the id is missing or the widget
    // is not a LinearLayout.
    target.itemWooferLevelContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_woofer_level_content, "field 'itemWooferLevelContentLayout'", LinearLayout.class);
    target.itemRearLevelContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_rear_level_content, "field 'itemRearLevelContentLayout'", LinearLayout.class);
    // The row is fetched as a plain View first and cast separately, because the uncast reference
    // is what gets kept for attaching and later removing the listener.
    View view = Utils.findRequiredView(source, R.id.setting_center_level_layout, "field 'itemCenterLevelLayout' and method 'onClickCenterLevel'");
    target.itemCenterLevelLayout = Utils.castView(view, R.id.setting_center_level_layout, "field 'itemCenterLevelLayout'", LinearLayout.class);
    viewCenterLevel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCenterLevel();
      }
    });
    target.itemCenterLevelContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_center_level_content, "field 'itemCenterLevelContentLayout'", LinearLayout.class);
    target.itemCenterLevelContentTextView = Utils.findRequiredViewAsType(source, R.id.setting_center_level_content, "field 'itemCenterLevelContentTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_side_level_layout, "field 'itemSideLevelLayout' and method 'onClickSideLevel'");
    target.itemSideLevelLayout = Utils.castView(view, R.id.setting_side_level_layout, "field 'itemSideLevelLayout'", LinearLayout.class);
    viewSideLevel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSideLevel();
      }
    });
    target.itemSideLevelContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_side_level_content, "field 'itemSideLevelContentLayout'", LinearLayout.class);
    target.itemSideLevelContentTextView = Utils.findRequiredViewAsType(source, R.id.setting_side_level_content, "field 'itemSideLevelContentTextView'", TextView.class);
    // The upward-level, Neural:X, dialog-control and night views are bound without listeners here,
    // so any interaction with them has to be wired by the fragment itself.
    target.itemUpwardLevelLayout = Utils.findRequiredViewAsType(source, R.id.setting_upward_level_layout, "field 'itemUpwardLevelLayout'", LinearLayout.class);
    target.itemUpwardLevelContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_upward_level_content, "field 'itemUpwardLevelContentLayout'", LinearLayout.class);
    target.itemUpwardLevelContentTextView = Utils.findRequiredViewAsType(source, R.id.setting_upward_level_content, "field 'itemUpwardLevelContentTextView'", TextView.class);
    target.itemNeuralXLayout = Utils.findRequiredViewAsType(source, R.id.setting_neural_x_layout, "field 'itemNeuralXLayout'", LinearLayout.class);
    target.itemNeuralXContentLayout = Utils.findRequiredViewAsType(source, R.id.setting_neural_x_content_layout, "field 'itemNeuralXContentLayout'", LinearLayout.class);
    // No change listener is attached to either toggle button in this binder.
    target.itemNeuralXToggleButton = Utils.findRequiredViewAsType(source, R.id.setting_neural_x_toggle, "field 'itemNeuralXToggleButton'", ToggleButton.class);
    target.itemDialogControlLayout = Utils.findRequiredViewAsType(source, R.id.setting_dialog_control_layout, "field 'itemDialogControlLayout'", LinearLayout.class);
    target.itemDialogControlContentLayout = Utils.findRequiredViewAsType(source, R.id.setting_dialog_control_content_layout, "field 'itemDialogControlContentLayout'", LinearLayout.class);
    target.itemDialogControlContentTextView = Utils.findRequiredViewAsType(source, R.id.setting_dialog_control_content, "field 'itemDialogControlContentTextView'", TextView.class);
    target.itemNightLayout = Utils.findRequiredViewAsType(source, R.id.setting_night_layout, "field 'itemNightLayout'", LinearLayout.class);
    target.itemNightToggleButton = Utils.findRequiredViewAsType(source, R.id.setting_night_toggle, "field 'itemNightToggleButton'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    SoundBarSettingFragment target = this.target;
    // Calling unbind() a second time throws, because the first call has already set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every fragment field releases the view hierarchy; the fragment must not touch these
    // fields after unbinding.
    target.itemWooferLevelContentLayout = null;
    target.itemRearLevelContentLayout = null;
    target.itemCenterLevelLayout = null;
    target.itemCenterLevelContentLayout = null;
    target.itemCenterLevelContentTextView = null;
    target.itemSideLevelLayout = null;
    target.itemSideLevelContentLayout = null;
    target.itemSideLevelContentTextView = null;
    target.itemUpwardLevelLayout = null;
    target.itemUpwardLevelContentLayout = null;
    target.itemUpwardLevelContentTextView = null;
    target.itemNeuralXLayout = null;
    target.itemNeuralXContentLayout = null;
    target.itemNeuralXToggleButton = null;
    target.itemDialogControlLayout = null;
    target.itemDialogControlContentLayout = null;
    target.itemDialogControlContentTextView = null;
    target.itemNightLayout = null;
    target.itemNightToggleButton = null;

    // Removing the click listeners breaks the views' references back to the fragment through the
    // anonymous listeners.
    viewCenterLevel.setOnClickListener(null);
    viewCenterLevel = null;
    viewSideLevel.setOnClickListener(null);
    viewSideLevel = null;
  }
}
