/*
 * Binds the fragment's RecyclerView field for ButterKnife: the constructor looks up R.id.list in
 * the inflated view and fails if it is missing or of another type, and unbind sets the field to
 * null.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class SmartDiagnosisFragment_ViewBinding implements Unbinder {
    private SmartDiagnosisFragment target;

    public SmartDiagnosisFragment_ViewBinding(SmartDiagnosisFragment target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SmartDiagnosisFragment target = this.target;
        // A second call to unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }
}
