package com.lge.media.lgbluetoothremote2015.setup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Terms step, the root of the setup wizard. Agree stores "terms_of_use" and goes on to the welcome
 * step; Disagree leaves the wizard the way Back on this step does.
 */
public class TermsOfUseFragment extends MediaFragment {

    public static TermsOfUseFragment newInstance() {
        return new TermsOfUseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_terms_of_use, container, false);

        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityReference.get().onBackPressed();
            }
        });

        view.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreferences.edit().putBoolean("terms_of_use", true).commit();
                // The welcome step is the first back stack entry, as SetupWelcomeActivity expects.
                String tag = getResources().getString(WizardTags.WELCOME.tag);
                mActivityReference.get().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, WelcomeFragment.newInstance(), tag)
                        .addToBackStack(tag).commit();
            }
        });

        return view;
    }
}
