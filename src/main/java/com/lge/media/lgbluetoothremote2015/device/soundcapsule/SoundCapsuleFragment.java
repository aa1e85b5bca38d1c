/*
 * Shows the sound capsule guide text, filled in with the maximum transfer size that the connected
 * device reports, rounded to whole megabytes. On attach it reports section 9 to the hosting
 * MediaActivity. On each resume it sends the user back to the navigation home unless the default
 * locale's language is Korean.
 */
package com.lge.media.lgbluetoothremote2015.device.soundcapsule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.Locale;

public class SoundCapsuleFragment extends MediaFragment {
    public static final String TAG = "SoundCapsuleFragment";

    public static SoundCapsuleFragment newInstance() {
        SoundCapsuleFragment fragment = new SoundCapsuleFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_soundcapsule, container, false);

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // Adding 0.5 before the int cast rounds to the nearest MB. For example, 5767168 bytes is
        // 5.5, which becomes 6.0 and then 6. Without a service or device info, the guide keeps its
        // text from the layout.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            ((TextView) rootView.findViewById(R.id.soundcapsule_guide)).setText(getString(R.string.soundcapsule_text_02, (int) ((double) btControllerService
                    .getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() / (double) (1024 * 1024) + 0.5)));
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // sound capsule menu section
        ((MediaActivity) getActivity()).onSectionAttached(9);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivityReference != null && mActivityReference.get() != null) {
            String curLanguage = Locale.getDefault().getLanguage();
            // Compares language codes only, so any Korean locale stays on this screen and every
            // other language leaves it.
            if (!curLanguage.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
                mActivityReference.get().goToNaviHome();
            }
        }
    }
}
