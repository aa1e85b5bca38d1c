/*
 * Butter Knife binding for DJPadViewHolder. The constructor looks up the required item_dj_pro_pad
 * view and assigns it to btnDJPad as a Button, and unbind clears that field.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.R;

public class DJPadAdapter$DJPadViewHolder_ViewBinding implements Unbinder
{
  private DJPadAdapter.DJPadViewHolder viewHolder;

  public DJPadAdapter$DJPadViewHolder_ViewBinding(DJPadAdapter.DJPadViewHolder target,
      View source)
  {
    this.viewHolder = target;
    
    target.btnDJPad = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_dj_pro_pad, "field 'btnDJPad'", Button.class);
  }

  @Override
  public void unbind()
  {
    DJPadAdapter.DJPadViewHolder target = viewHolder;
    // Clearing viewHolder makes unbind work only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    viewHolder = null;

    target.btnDJPad = null;
  }
}
