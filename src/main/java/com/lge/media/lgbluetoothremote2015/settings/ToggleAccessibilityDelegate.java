/*
 * Builds one platform accessibility delegate that makes a host view announce itself as a checkable
 * toggle. Its checked state mirrors the compound button captured in the constructor, and
 * getDelegate hands out that single instance.
 */
package com.lge.media.lgbluetoothremote2015.settings;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Lets accessibility services treat a settings row as the toggle it holds: the row is reported as
 * a checkable toggle, checked when the row's button is.
 */
public class ToggleAccessibilityDelegate {

    private final View.AccessibilityDelegate delegate;

    public ToggleAccessibilityDelegate(Context context, final CompoundButton button) {
        delegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The ToggleButton class name makes accessibility services describe the host as a
                // toggle button rather than by its own view type.
                info.setClassName(ToggleButton.class.getName());
                info.setCheckable(true);
                // The state is read from the button each time the node is built, so it stays
                // current after toggles without reinstalling the delegate.
                info.setChecked(button.isChecked());
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName(ToggleButton.class.getName());
                // Events carry the same checked state as the node info, so announcements match
                // what exploring the row reports.
                event.setChecked(button.isChecked());
            }
        };
    }

    public View.AccessibilityDelegate getDelegate() {
        return delegate;
    }
}
