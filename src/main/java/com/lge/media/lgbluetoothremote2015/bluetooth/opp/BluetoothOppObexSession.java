package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.os.Handler;

/**
 * This class is an interface defines constants and apis for real obex session
 */
public interface BluetoothOppObexSession {

    /*
     * Message id to be used in handler
     */
    public static final int MSG_SHARE_COMPLETE = 0;

    /**
     * Handler message codes 0 to 4; they must stay distinct so a handler can tell them apart.
     */
    public static final int MSG_SESSION_COMPLETE = 1;

    public static final int MSG_SESSION_ERROR = 2;

    public static final int MSG_SHARE_INTERRUPTED = 3;

    public static final int MSG_CONNECT_TIMEOUT = 4;

    /*
     * Session timeout
     */
    public static final int SESSION_TIMEOUT = 50000;

    /**
     * add info to real session
     *
     * @param share the share to add
     */
    public abstract void addShare(BluetoothOppShareInfo share);

    /**
     * The handler passed here is the one the MSG_ codes above are meant for.
     */
    public abstract void start(Handler handler);

    public abstract void stop();

    public abstract void unblock();

}
