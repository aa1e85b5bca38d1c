/*
 * Fills the row holder's three text fields from the row view and clears them in unbind. Each
 * lookup is required, so a row layout missing any of the three ids, or holding a view of another
 * type, throws at binding. No listeners are attached, so unbind only nulls fields.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class SBarSmartDiagnosisSoundCheckInitialListItemViewHolder_ViewBinding implements Unbinder {
  private SBarSmartDiagnosisSoundCheckInitialListItemViewHolder target;

  public SBarSmartDiagnosisSoundCheckInitialListItemViewHolder_ViewBinding(
      SBarSmartDiagnosisSoundCheckInitialListItemViewHolder target, View source) {
    this.target = target;

    target.txtViewName = Utils.findRequiredViewAsType(source, R.id.txt_item_name, "field 'txtViewName'", TextView.class);
    target.txtViewCurState = Utils.findRequiredViewAsType(source, R.id.txt_current_state, "field 'txtViewCurState'", TextView.class);
    target.txtViewDefState = Utils.findRequiredViewAsType(source, R.id.txt_default_state, "field 'txtViewDefState'", TextView.class);
  }

  @Override
  public void unbind() {
    SBarSmartDiagnosisSoundCheckInitialListItemViewHolder target = this.target;
    // Calling unbind twice throws here; the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtViewName = null;
    target.txtViewCurState = null;
    target.txtViewDefState = null;
  }
}
