package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

/**
 * A user-defined callback that is invoked when OBEX authentication is required.
 *
 */
public interface Authenticator {
    /**
     * Returns the credentials used to answer the remote challenge.
     */
    public PasswordAuthentication onAuthenticationChallenge(String description, boolean userIdRequired, boolean fullAccess);

    public byte[] onAuthenticationResponse(byte[] userName);
}
