/*
 * Lists the sign-in services named in a string-array resource and starts a social sign-in for the
 * one tapped. A tap records the list position and asks the activity's SocialAuthAdapter to
 * authorize Facebook or Twitter. The result comes back as a broadcast on ACTION_SNS, and its
 * provider extra is passed to startSNS. startSNS reads the signed-in profile and pushes
 * SNSLoginFragment with a display name and that provider string. The receiver stays registered on
 * the application context from onCreate to onDestroy, and mSelectedPosition carries the tapped row
 * from the tap to the broadcast.
 */
package com.lge.media.lgbluetoothremote2015.settings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.settings.SettingBaseFragment;

import java.util.ArrayList;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;

public class ManageServiceFragment extends SettingBaseFragment {

    /**
     * One list row; every row built here uses TYPE_SNS and a thumbnail of 0.
     */
    public class ServiceItem {
        public String mServiceTitle = null;
        public int mServiceType = TYPE_SNS;
        public int mServiceThumbnail = 0;


        public ServiceItem(String title, int type, int thumbnail) {
            mServiceTitle = title;
            mServiceType = type;
            mServiceThumbnail = thumbnail;
        }


    }

    private ArrayList<ServiceItem> mServiceList = new ArrayList<ManageServiceFragment.ServiceItem>();
    public static final int TYPE_SNS = 0;

    private int mSelectedPosition = 0;


    public static final String KEY_PROVIDER = "provider";
    public static final String ACTION_SNS = "com.lge.media.lgbluetoothremote2015.settings.service_sns";
    public static final String TAG_TYPE = "type";




    /**
     * Fires for any ACTION_SNS broadcast while registered, whether or not this screen started the
     * sign-in.
     */
    BroadcastReceiver mSnsBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startSNS(intent.getStringExtra(KEY_PROVIDER));
        }
    };


    /**
     * Get new instance for ManageService Fragment.
     *
     * @return ManageServiceFragment
     */
    public static ManageServiceFragment newInstance() {
        ManageServiceFragment fragment = new ManageServiceFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A retained instance keeps mServiceList and mSelectedPosition across configuration
        // changes, and onCreate and onDestroy are not called again for it, so the receiver is
        // registered only once.
        setRetainInstance(true);

        // make sevice list.
        IntentFilter intentControlFilter = new IntentFilter();
        intentControlFilter.addAction(ACTION_SNS);
        // Registered on the application context rather than the activity, so onDestroy must remove
        // it from that same context.
        mActivityReference.get().getApplicationContext().registerReceiver(mSnsBroadCastReceiver, intentControlFilter);
        // Rows follow the array order, so a click position maps directly to an array index; for
        // example, position 0 is the array's first title.
        String[] list = getResources().getStringArray(R.array.manage_service_array);
        for (String title : list) {
            ServiceItem item = new ServiceItem(title, TYPE_SNS, 0);
            mServiceList.add(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivityReference.get().getApplicationContext().unregisterReceiver(mSnsBroadCastReceiver);
    }


    /**
     * Get fragment title.
     */
    @Override
    protected String getTitle() {
        return mActivityReference.get().getResources().getString(R.string.account_management);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String serviceTitle = mServiceList.get(position).mServiceTitle;
        mSelectedPosition = position;

        // Only TYPE_SNS rows do anything; any other type falls to the default branch.
        switch (mServiceList.get(position).mServiceType) {
            case TYPE_SNS:
                PlaybackFragment.mShareLoginFromSetting = true;

                // Case-insensitive match against the facebook string; any other title, not only
                // Twitter's, authorizes Twitter.
                if (serviceTitle.compareToIgnoreCase(getResources().getString(R.string.facebook)) == 0) {
                    mActivityReference.get().getSocialAdapter().authorize(mActivityReference.get(), SocialAuthAdapter.Provider.FACEBOOK);
                } else {
                    mActivityReference.get().getSocialAdapter().authorize(mActivityReference.get(), SocialAuthAdapter.Provider.TWITTER);
                }

                break;

            default:
                break;
        }
    }




    @Override
    public void createAdapter(View view)
    {
        mSettingAdapter = new ArrayAdapter<ServiceItem>(mActivityReference.get(), R.layout.item_accountservice_list, mServiceList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater) ((MediaActivity) mActivityReference.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.item_accountservice_list, null);
                }

                TextView title = (TextView) convertView.findViewById(R.id.update_title);
                // Only the title is bound; the thumbnail field is not shown.
                title.setText(mServiceList.get(position).mServiceTitle);

                return convertView;
            }
        };
    }

    @Override
    public void setDescriptionView(int resId)
    {
        // The resId argument is ignored; this screen always shows its own description string.
        super.setDescriptionView(R.string.manage_service_description);
    }

    public void startSNS(String type)
    {
        SocialAuthAdapter socialAdapter = (((MediaActivity) mActivityReference.get()).getSocialAdapter());
        String emailAddress = null;
        // With no profile yet, nothing is pushed and the broadcast has no visible result.
        Profile pr = socialAdapter.getUserProfile();
        if (pr != null) {
            // Uses the row saved by onItemClick. For Facebook the e-mail is preferred, falling
            // back to the full name when the e-mail is null or empty. Twitter uses the display
            // name, and any other title leaves the name null.
            if (mServiceList.get(mSelectedPosition).mServiceTitle.equals(getResources().getString(R.string.facebook))) {
                emailAddress = pr.getEmail();
                if (emailAddress == null || emailAddress.isEmpty())
                {
                    emailAddress = pr.getFullName();
                }
            }
            else if (mServiceList.get(mSelectedPosition).mServiceTitle.equals(getResources().getString(R.string.twitter))) {
                emailAddress = pr.getDisplayName();
            }

            // Added to the back stack so that SNSLoginFragment's popBackStack returns to this
            // list.
            mActivityReference.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, SNSLoginFragment.newInstance(emailAddress, type)).addToBackStack(null).commit();
        }
    }
}
