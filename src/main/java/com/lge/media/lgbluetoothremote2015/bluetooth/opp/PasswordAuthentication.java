package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

/**
 * The user name and password that an {@link Authenticator} gives to answer an OBEX challenge.
 */
public final class PasswordAuthentication {
	private final byte[] mUserName;
	private final byte[] mPassword;

	public PasswordAuthentication(byte[] userName, byte[] password) {
		mUserName = userName;
		mPassword = password;
	}

	public byte[] getUserName() {
		return mUserName;
	}

	public byte[] getPassword() {
		return mPassword;
	}
}
