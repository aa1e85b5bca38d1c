/*
 * Stand-in for the socialauth-android sign-in adapter (Facebook/Twitter sign-in and posting), a
 * sign-in service that is not rebuilt here and has no network. Only the members the app calls.
 * authorize() signs the provider in locally and reports completion, so the account and share
 * screens run; the profile carries only the provider; posting a status has no network to go to,
 * so it reports an error to its listener whose cause names the provider's address, as the
 * service's failed connection does.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

import org.brickred.socialauth.Profile;

public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK("graph.facebook.com"), TWITTER("api.twitter.com");

        private final String mHost;

        Provider(String host) {
            mHost = host;
        }

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    private final DialogListener mListener;
    private Provider mProvider;

    public SocialAuthAdapter(DialogListener listener) {
        mListener = listener;
    }

    public void addCallBack(Provider provider, String callBackUri) {
    }

    public void authorize(Context context, Provider provider) {
        mProvider = provider;
        Bundle bundle = new Bundle();
        bundle.putString("provider", provider.toString());
        mListener.onComplete(bundle);
    }

    public boolean signOut(Context context, String providerName) {
        if (mProvider != null && mProvider.toString().equals(providerName)) {
            mProvider = null;
            return true;
        }
        return false;
    }

    public Profile getUserProfile() {
        if (mProvider == null) {
            return null;
        }
        Profile profile = new Profile();
        profile.setProviderId(mProvider.toString());
        return profile;
    }

    public void getUserProfileAsync(SocialAuthListener<Profile> listener) {
        Profile profile = getUserProfile();
        if (profile == null) {
            listener.onError(new SocialAuthError("Not signed in", null));
        } else {
            listener.onExecute(mProvider.toString(), profile);
        }
    }

    public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
        listener.onError(new SocialAuthError("Status could not be updated",
                new java.net.UnknownHostException(mProvider.mHost)));
    }
}
