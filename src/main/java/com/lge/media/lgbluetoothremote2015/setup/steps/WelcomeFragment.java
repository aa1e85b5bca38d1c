/*
 * Shows the first setup screen and sends the user either to the first-use flow or to the pairing
 * step. On creation it asks the Bluetooth controller service, if one exists yet, to link
 * automatically. "Direct use" closes the host activity and opens FirstUseActivity with the wizard
 * extra set. "Device connect" goes straight to pairing when Bluetooth is on; otherwise it asks the
 * system to enable Bluetooth and goes to pairing only when that request returns OK.
 */
package com.lge.media.lgbluetoothremote2015.setup.steps;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseActivity;

public class WelcomeFragment extends MediaFragment {

    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if(btControllerService != null){
            // Skipped silently when the activity has no service yet, so the welcome screen still
            // appears without a link attempt.
            btControllerService.autoBTLink();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_welcome, container, false);

        view.findViewById(R.id.layout_welcome).setVisibility(View.VISIBLE);

        view.findViewById(R.id.setup_direct_use).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeNextFragment(true);
            }
        });

        view.findViewById(R.id.setup_device_connect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(bluetoothAdapter.isEnabled()){
                    changeNextFragment(false);
                } else {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The request code 16 must match the check in onActivityResult, which
                    // continues to pairing once Bluetooth has been turned on.
                    getActivity().startActivityForResult(enableIntent, 16);
                }
            }
        });

        return view;
    }

    private void startFragment(Fragment fragment, String tag){
        // The step replaces whatever is in the container and is pushed on the back stack under its
        // own tag, so Back returns to this welcome screen.
        mActivityReference.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag)
            .addToBackStack(tag).commit();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 16 && resultCode == Activity.RESULT_OK){
            changeNextFragment(false);
        }
    }

    public void changeNextFragment(boolean isFirstUserFlag){
        if (isFirstUserFlag) {
            // Finishing the host activity removes it from the task, so leaving FirstUseActivity
            // does not return to the wizard.
            mActivityReference.get().finish();

            Intent intent = new Intent(mActivityReference.get(), FirstUseActivity.class);
            intent.putExtra("wizard_key", true);
            startActivity(intent);
        }else{
            // The tag is the string resource named by WizardTags.PAIRING, so every place that
            // refers to this step by tag uses the same text.
            startFragment(PairingFragment.newInstance(), getResources().getString(WizardTags.PAIRING.tag));
        }
    }
}
