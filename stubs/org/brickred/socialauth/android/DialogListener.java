/* Stand-in for socialauth-android's DialogListener (sign-in service; see SocialAuthAdapter). */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onError(SocialAuthError error);

    void onCancel();

    void onBack();
}
