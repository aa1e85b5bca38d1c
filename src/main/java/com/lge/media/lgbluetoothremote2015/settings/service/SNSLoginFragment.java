/*
 * Shows the account name for one signed-in social service, with a sign-out button. newInstance
 * packs the provider string and the name into the fragment arguments, and onCreate reads them
 * back. onCreateView then binds them to the views. The button signs out through the activity's
 * SocialAuthAdapter and returns to the previous screen.
 */
package com.lge.media.lgbluetoothremote2015.settings.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.settings.SettingBaseFragment;

public class SNSLoginFragment extends SettingBaseFragment {

    public static final String KEY_EMAIL = "email";

    private TextView mLogoutTextView = null;
    private Button mLoginButton = null;
    private String mServiceType = null;
    private String mEmailAddress = null;


    /**
     * Get new instance for SNSLogin Fragment.
     *
     * @param emailAddress string
     * @param type string
     * @return SNSLoginFragment
     */
    public static SNSLoginFragment newInstance(String emailAddress, String type) {
        SNSLoginFragment sns = new SNSLoginFragment();

        // Kept in arguments rather than fields, since the framework keeps arguments when it
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ManageServiceFragment.TAG_TYPE, type);
        args.putString(KEY_EMAIL, emailAddress);

        sns.setArguments(args);
        return sns;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        BTLogcat.getInstance().Log(1, "SNSLoginFragment onCreate");

        // Assumes creation through newInstance; without arguments, getArguments returns null and
        // this line throws.
        Bundle args = getArguments();
        mServiceType = args.getString(ManageServiceFragment.TAG_TYPE);
        mEmailAddress = args.getString(KEY_EMAIL);

    }


    /**
     * Get fragment title.
     */
    @Override
    protected String getTitle() {
        // The provider string received from the broadcast doubles as the action bar title.
        return mServiceType;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        BTLogcat.getInstance().Log(1, "SNSLoginFragment onCreateView");
        view = inflater.inflate(R.layout.fragment_service_login, container, false);
        setInitView(view);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Set view.
     *
     * @param view View
     */
    private void setInitView(View view) {
        BTLogcat.getInstance().Log(1, "SNSLoginFragment setInitView");
        mLogoutTextView = (TextView) view.findViewById(R.id.login_id_text);
        mLoginButton = (Button) view.findViewById(R.id.loginButton);

        // Needs the two widgets found above; called earlier, they would still be null.
        setLoginView();
        setListener();
    }


    /**
     * Set Listener.
     */
    private void setListener() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTLogcat.getInstance().Log(1, "SNSLoginFragment setOnClickListener");

                // Signs out only when the type matches one of the two provider names, ignoring
                // case, and passes it lowercased; for example, a type of "Twitter" would be passed
                // as "twitter". Any other type skips the sign-out.
                if(mServiceType.equalsIgnoreCase(getResources().getString(R.string.facebook_unique_name)))
                {
                    ((MediaActivity)getActivity()).getSocialAdapter().signOut(getActivity().getApplicationContext(), mServiceType.toLowerCase());
                }
                else if(mServiceType.equalsIgnoreCase(getResources().getString(R.string.twitter_unique_name)))
                {
                    ((MediaActivity)getActivity()).getSocialAdapter().signOut(getActivity().getApplicationContext(), mServiceType.toLowerCase());
                }

                // Runs whether or not a sign-out call was made, returning to the service list.
                getFragmentManager().popBackStack();
            }
        });

    }


    /**
     * Set login view.
     *
     */
    public void setLoginView() {
        BTLogcat.getInstance().Log(1, "SNSLoginFragment setLoginView");
        // The button reads as sign-out, and the text shows the name chosen in
        // ManageServiceFragment.startSNS, which may be null.
        mLoginButton.setText(R.string.signout);
        mLogoutTextView.setText(mEmailAddress);
    }
}
