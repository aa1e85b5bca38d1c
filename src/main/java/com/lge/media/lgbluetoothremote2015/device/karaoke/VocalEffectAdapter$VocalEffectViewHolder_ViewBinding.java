/*
 * Assigns the layout, icon and name views of one vocal-effect grid cell to the inner holder's
 * fields when the holder is built, and sets them back to null on unbind. A missing id or a view of
 * another type throws with the field's name.
 */
package com.lge.media.lgbluetoothremote2015.device.karaoke;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class VocalEffectAdapter$VocalEffectViewHolder_ViewBinding implements Unbinder {
    private VocalEffectAdapter.VocalEffectViewHolder target;

    public VocalEffectAdapter$VocalEffectViewHolder_ViewBinding(VocalEffectAdapter.VocalEffectViewHolder target, View source) {
        this.target = target;

        target.layoutItem = Utils.findRequiredViewAsType(source, R.id.vocal_effect_item_layout, "field 'layoutItem'", LinearLayout.class);
        target.imgViewIcon = Utils.findRequiredViewAsType(source, R.id.vocal_effect_icon, "field 'imgViewIcon'", ImageView.class);
        target.txtViewName = Utils.findRequiredViewAsType(source, R.id.vocal_effect_name, "field 'txtViewName'", TextView.class);
    }

    @Override
    public void unbind() {
        VocalEffectAdapter.VocalEffectViewHolder target = this.target;
        // Only the first unbind succeeds; once target has been cleared, a repeat call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutItem = null;
        target.imgViewIcon = null;
        target.txtViewName = null;
    }
}
