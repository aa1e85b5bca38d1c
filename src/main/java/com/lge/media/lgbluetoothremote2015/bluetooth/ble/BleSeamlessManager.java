/*
 * Singleton that binds BleSeamlessService for registered clients, sends it scan commands over a
 * Messenger and relays detected speakers back. bind records the client as exclusive or adds it to
 * mClients, and binds if not yet connected. On connection, mMessenger is registered with the
 * service and each client's onServiceConnected runs. startScanning, stopScanning and
 * updateScanPeriods throw RemoteException until then, so they belong after onServiceConnected.
 * Detections return through IncomingHandler, and notifyClients passes them to the exclusive client
 * alone or, without one, to all normal clients. The bind, unbind, scan and background-mode methods
 * return at once below API 18.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds to {@link BleSeamlessService} to scan for {@link Speaker} devices using BLE API
 * and forwards the detected speakers to the bound clients.
 */
public class BleSeamlessManager {
    private static final String TAG = BleSeamlessManager.class.getSimpleName();
    /**
     * Gates the Log calls in bind and unbind.
     */
    private static boolean D = false;

    /**
     * Only one client can be bound in this mode at a time. While such a client is set,
     * it alone receives the detected speakers.
     */
    public final static int MODE_EXCLUSIVE = 1;

    /**
     * Normal mode which can be duplicated their usage of {@link BleSeamlessService}.
     *
     * If no exclusive client is set, detected speaker data is sent
     * to all current clients. So all of the clients should implements {@link Client} interface.
     */
    public final static int MODE_NORMAL = 0;

    /**
     * Multiples of DELAY_SHORT: 0, 1000, 3000, 5000 and 10000.
     */
    public static final long DELAY_ZERO = 0;
    public static final long DELAY_SHORT = 1000;
    public static final long DELAY_NORMAL = DELAY_SHORT * 3;
    public static final long DELAY_LONG  = DELAY_SHORT * 5;
    public static final long DELAY_VERY_LONG  = DELAY_SHORT * 10;

    /**
     * Scan and pause periods for the ScanParameter sent with every scan message. getScanPeriod and
     * getBetweenScanPeriod pick the background pair (1500 and 5000) when mBackgroundMode is set,
     * and the foreground pair (850 and 400) otherwise.
     */
    public static final long DEFAULT_FOREGROUND_SCAN_PERIOD = 850;
    public static final long DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD = 400;
    public static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 1500;
    public static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 5000;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    protected static BleSeamlessManager mInstance = null;

    /**
     * Set when the service connection arrives and cleared on disconnect or a final unbind; bind
     * only calls bindService while it is false.
     */
    private boolean mIsBound = false;
    private boolean mBackgroundMode = false;
    /**
     * Stays true until setBackgroundMode is first called on API 18 or later, even if that call
     * leaves the mode unchanged.
     */
    private boolean mBackgroundModeUninitialized = true;

    // this member field is needed when the client wants to exclusive the actual owner of the
    // BleSeamlessService.
    protected Client mExclusiveClient = null;
    /**
     * bind, unbind, isBound and the connection callback lock this list itself, separately from the
     * manager lock taken by the synchronized methods.
     */
    protected final List<Client> mClients = new ArrayList<>();

    /**
     * Reply target handed to the service with MSG_REGISTER_CLIENT; the service's detection
     * messages arrive here.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Non-null only between a connection and a disconnect or final unbind; the scan methods test
     * it to decide whether they can send.
     */
    private Messenger serviceMessenger = null;

    /**
     * Direct service reference from the in-process binder, read only by isLeScanning.
     */
    private BleSeamlessService mBleSeamlessService = null;

    /*
     * Factory
     */
    protected BleSeamlessManager() {
    }
    public static BleSeamlessManager getInstance() {
        if (mInstance == null) {
            mInstance = new BleSeamlessManager();
        }
        return mInstance;
    }

    /**
     * Holds the manager weakly and is static, so queued messages do not keep the manager
     * reachable; once the manager is gone, messages are dropped.
     */
    private static class IncomingHandler extends Handler {
        private WeakReference<BleSeamlessManager> target;

        public IncomingHandler(BleSeamlessManager target) {
            this.target = new WeakReference<BleSeamlessManager>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            BleSeamlessManager service = target.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case BleSeamlessService.MSG_SPEAKERS_DETECTED:
                    Bundle b = msg.getData();
                    // The key must match the one BleSeamlessService.onDetect uses to store the
                    // result.
                    DetectionResult result = b.getParcelable("detectionResult");
                    if (result != null) {
                        service.notifyClients(result.getSpeakers());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getApplicationContext supplies the context used to bind and unbind the service, so the
     * binding belongs to the application rather than to a single activity.
     */
    public interface Client {
        void onSpeakersDetected(Collection<Speaker> speakers);
        void onServiceConnected();
        Context getApplicationContext();
    }

    private ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because the service runs in this process and returns its own Binder
            // subclass.
            mBleSeamlessService = ((BleSeamlessService.BleSeamlessServiceBinder) service).getService();
            serviceMessenger = new Messenger(((BleSeamlessService.BleSeamlessServiceBinder) service).getMessengerIBinder());
            mIsBound = true;
            try {
                // Registering lets the service send detections back to mMessenger. If the send
                // fails, the stack trace is printed and the clients are still told the service is
                // connected.
                Message msg = Message.obtain(null, BleSeamlessService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                serviceMessenger.send(msg);
            }
            catch (RemoteException re) {
                re.printStackTrace();
            }

            // notify the exclusive client, if any, that service is connected.
            if (mExclusiveClient != null) {
                mExclusiveClient.onServiceConnected();
            }

            // notify all of clients that service is connected.
            synchronized (mClients) {
                for (Client client : mClients) {
                    client.onServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            mIsBound = false;
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public synchronized void bind(
            Client client, // the client who want to use BleSeamlessService
            int mode) {

        // BLE scanning needs API 18 (Jelly Bean MR2); on older releases bind does nothing and the
        // client is not recorded.
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        if (client == null) {
            throw new NullPointerException();
        }

        // Only one exclusive client may exist, and a second exclusive bind throws until the first
        // one unbinds. An exclusive client is not put into mClients, and a normal client already
        // present is not added twice.
        if (mode == MODE_EXCLUSIVE) {
            if (mExclusiveClient == null) {
                mExclusiveClient = client;
                if (D) {
                    Log.i(TAG, ">>>>> Ble seamless service Exclusive mode: START");
                }
            } else {
                throw new RuntimeException("Exclusive mode preoccupied. Release the former exclusive client.");
            }
        } else {
            synchronized (mClients) {
                if (!mClients.contains(client)) {
                    mClients.add(client);
                }
            }
        }

        if (!mIsBound) {
            // Uses the requesting client's application context; BIND_AUTO_CREATE creates the
            // service if it is not running.
            Context context = client.getApplicationContext();
            Intent intent = new Intent(context, BleSeamlessService.class);
            context.bindService(intent, bleServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Releases the exclusive slot if this client holds it, then removes the client from the normal
     * clients. The service is unbound once neither a normal client nor the exclusive client
     * remains.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public synchronized void unbind(Client client) {

        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        if (client == null) {
            throw new NullPointerException();
        }

        // The client is removed from whichever role it held. A client not registered at all
        // changes nothing unless both roles are already empty, in which case the unbind below
        // runs.
        if (client == mExclusiveClient) {
            mExclusiveClient = null;
            if (D) {
                Log.i(TAG, "<<<<< Ble seamless service Exclusive mode: STOP");
            }
        }

        synchronized (mClients) {
            if (mClients.contains(client)) {
                mClients.remove(client);
            }

            if (mClients.size() == 0 && mExclusiveClient == null) {
                // We unbind this only when there's no any single client.
                Context context = client.getApplicationContext();
                try {
                    // unbindService throws IllegalArgumentException when this connection is not
                    // bound, for example when no bind happened or it was already unbound; that
                    // exception is caught and printed.
                    context.unbindService(bleServiceConnection);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // A voluntary unbind does not trigger onServiceDisconnected, so the state is reset
                // here; later scan calls then throw RemoteException until the next bind connects.
                serviceMessenger = null;
                mIsBound = false;
            }
        }
    }

    public boolean isBound(Client client) {
        // True only when the client holds a role and the connection has arrived; a client that
        // called bind but is still waiting for the connection gets false.
        if (mExclusiveClient != null && mExclusiveClient == client && mIsBound) {
            return true;
        }
        synchronized (mClients) {
            return mClients.contains(client) && mIsBound;
        }
    }

    private void notifyClients(Collection<Speaker> speakers) {

        // Empty or null results are not forwarded at all.
        if (speakers == null || speakers.size() == 0) {
            return;
        }

        // An exclusive client suppresses delivery to the normal clients; they receive nothing
        // while it is set.
        if (mExclusiveClient != null) {
            mExclusiveClient.onSpeakersDetected(speakers);
        } else {
            for (Client client : mClients) {
                client.onSpeakersDetected(speakers);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setBackgroundMode(boolean enable) {
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        mBackgroundModeUninitialized = false;
        // Repeating the current mode sends nothing. Otherwise the mode changes even when the
        // periods cannot be sent because the service is not bound; after setBackgroundMode(true),
        // for example, the next startScanning sends 1500 and 5000.
        if (enable == mBackgroundMode) {
            return;
        }

        mBackgroundMode = enable;
        try {
            updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isBackgroundModeUninitialized() {
        return mBackgroundModeUninitialized;
    }

    private long getScanPeriod() {
        return mBackgroundMode ? DEFAULT_BACKGROUND_SCAN_PERIOD : DEFAULT_FOREGROUND_SCAN_PERIOD;
    }

    private long getBetweenScanPeriod() {
        return mBackgroundMode ? DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD : DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScanning() throws RemoteException {

        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        if (serviceMessenger == null) {
            throw new RemoteException(TAG + " is not bound.");
        }

        // The current periods travel with the start command so the service applies them right
        // after starting.
        Message msg = Message.obtain(null, BleSeamlessService.MSG_START_SCANNING, 0, 0);
        msg.obj = new ScanParameter(getScanPeriod(), getBetweenScanPeriod());
        serviceMessenger.send(msg);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScanning() throws RemoteException {

        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        if (serviceMessenger == null) {
            throw new RemoteException(TAG + " is not bound.");
        }

        Message msg = Message.obtain(null, BleSeamlessService.MSG_STOP_SCANNING, 0, 0);
        // The service handler reads the periods from every scan message, stop included, so they
        // are attached here too.
        msg.obj = new ScanParameter(getScanPeriod(), getBetweenScanPeriod());
        serviceMessenger.send(msg);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void updateScanPeriods() throws RemoteException {

        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        if (serviceMessenger == null) {
            throw new RemoteException(TAG + " is not bound.");
        }

        // Sends only the periods; the service passes them to its scan controller whether or not it
        // is scanning.
        Message msg = Message.obtain(null, BleSeamlessService.MSG_SET_SCAN_PERIODS, 0, 0);
        msg.obj = new ScanParameter(getScanPeriod(), getBetweenScanPeriod());
        serviceMessenger.send(msg);
    }

    public boolean isLeScanning() {
        // False until the first connection supplies the service reference.
        return mBleSeamlessService != null && mBleSeamlessService.isLeScanning();
    }
}
