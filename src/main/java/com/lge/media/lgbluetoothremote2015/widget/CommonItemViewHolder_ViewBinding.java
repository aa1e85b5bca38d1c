/*
 * Fills and clears the four view fields of a CommonItemViewHolder: the constructor looks each one
 * up in the row view, and unbind drops them again, after which this binding cannot be used a
 * second time.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class CommonItemViewHolder_ViewBinding implements Unbinder {
    private CommonItemViewHolder target;

    public CommonItemViewHolder_ViewBinding(CommonItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted field name goes into that error message.
        target.txtViewTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'txtViewTitle'", TextView.class);
        target.toggleButton = Utils.findRequiredViewAsType(source, R.id.item_toggle, "field 'toggleButton'", ToggleButton.class);
        target.imgViewArrow = Utils.findRequiredViewAsType(source, R.id.item_arrow_img, "field 'imgViewArrow'", ImageView.class);
        target.txtViewSubTitle = Utils.findRequiredViewAsType(source, R.id.item_subtitle, "field 'txtViewSubTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        CommonItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a second unbind call reaches the exception
        // above.
        this.target = null;

        target.txtViewTitle = null;
        target.toggleButton = null;
        target.imgViewArrow = null;
        target.txtViewSubTitle = null;
    }
}
