/*
 * Bound service that owns a ScanController and serves clients over a Messenger. onCreate installs
 * a ContinualScan controller and attaches the Messenger's binder to the local binder that onBind
 * returns, so in-process clients get both the service object and the message channel.
 * IncomingHandler turns client messages into register and unregister calls on mMessengers, and
 * into start, stop and period changes on the controller. The scanner calls onDetect, which wraps
 * the result in a Bundle and sends a copy to each registered Messenger, dropping any whose send
 * fails; onDestroy releases the controller.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.ContinualScan;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.PeriodicScan;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.ScanController;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.SpeakerScanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleSeamlessService extends Service implements
        SpeakerScanner.OnDetectListener {
    private static final String TAG = BleSeamlessService.class.getSimpleName();
    private static final boolean D = false;

    private static final String KEY_SCAN_TYPE = ".seamless_play.scantype";

    /**
     * Replaced only by setScanType or setDefaultScanType; every scan call below delegates to it.
     */
    private ScanController mScanController;

    /*
     * Message definitions for communication with clients
     */
    /** Register a message for replies */
    static public final int MSG_REGISTER_CLIENT = 1;
    /** Unregister a message from replies */
    static public final int MSG_UNREGISTER_CLIENT = 0;
    /** Start scanning */
    static public final int MSG_START_SCANNING = 2;
    /** Stop scanning */
    static public final int MSG_STOP_SCANNING = 3;
    /** Update scan periods */
    static public final int MSG_SET_SCAN_PERIODS = 4;
    /** Speaker detected */
    static public final int MSG_SPEAKERS_DETECTED = 5;

    /**
     * Created with the field, so it exists before onCreate. onCreate then stores the Messenger
     * binder in it, and that binder is set by the time onBind hands the binder out, because
     * onCreate runs first.
     */
    private BleSeamlessServiceBinder mBinder = new BleSeamlessServiceBinder(this);
    /**
     * Reply Messengers received with MSG_REGISTER_CLIENT; getMessengers exposes this list itself,
     * and the handler changes it through that method.
     */
    private ArrayList<Messenger> mMessengers = new ArrayList<Messenger>();

    final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    public List<Messenger> getMessengers() {
        return mMessengers;
    }

    @Override
    public void onCreate() {
        mScanController = new ContinualScan(this, this);
        mBinder.setMessengerIBinder(mMessenger.getBinder());
    }

    private void toastMessage(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the controller by its TAG string; any other value, including null, falls back to
     * setDefaultScanType.
     */
    private void setScanType(String System_Property_Tag) {
        if (PeriodicScan.TAG.equals(System_Property_Tag)) {
            mScanController = new PeriodicScan(this, this);
        } else if (ContinualScan.TAG.equals(System_Property_Tag)) {
            mScanController = new ContinualScan(this, this);
        } else {
            setDefaultScanType();
        }
    }

    private void setDefaultScanType() {
        // API 21 and later gets PeriodicScan, API 18 to 20 gets ContinualScan, and older releases
        // get a controller whose calls do nothing and which never reports scanning.
        if (Build.VERSION.SDK_INT >= 21) {
            mScanController = new PeriodicScan(this, this);
        } else if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < 21) {
            mScanController = new ContinualScan(this, this);
        } else {
            // No BLE support: a controller that does nothing
            mScanController = new ScanController() {
                @Override
                public final String getType() {
                    return null;
                }

                @Override
                public void release() {
                }

                @Override
                public void start() {
                }

                @Override
                public void stop() {
                }

                @Override
                public void setPeriod(long scanPeriod, long pausePeriod) {
                }

                @Override
                public boolean isScanning() {
                    return false;
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        // Lets the controller release whatever it holds before the service goes away.
        mScanController.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /*
     * Starts the scan controller unless it is already scanning.
     */
    public void startScanning() {
        // The guards keep a repeated start or stop from reaching the controller twice.
        if (!mScanController.isScanning()) {
            mScanController.start();
        }
    }

    public void stopScanning() {
        if (mScanController.isScanning()) {
            mScanController.stop();
        }
    }

    public void setScanPeriods(long scanPeriod, long betweenScanPeriod) {
        // Applied whether or not a scan is running.
        mScanController.setPeriod(scanPeriod, betweenScanPeriod);
    }

    @Override
    public void onDetect(DetectionResult result) {
        Bundle b = new Bundle();
        b.putParcelable("detectionResult", result);
        // One template message is built; each recipient gets its own copy, because a Message that
        // has been sent is in use and cannot be sent again.
        Message msg = Message.obtain(null, MSG_SPEAKERS_DETECTED);
        msg.setData(b);
        for (Iterator<Messenger> it = mMessengers.iterator(); it.hasNext(); ) {
            Messenger messenger = it.next();
            try {
                messenger.send(Message.obtain(msg));
            } catch (RemoteException e) {
                // A RemoteException means the receiving side is gone, so its Messenger is removed
                // through the iterator, which keeps the loop valid.
                it.remove();
                e.printStackTrace();
            }
        }
    }

    static class IncomingHandler extends Handler {
        private final WeakReference<BleSeamlessService> mService;

        IncomingHandler(BleSeamlessService service) {
            mService = new WeakReference<BleSeamlessService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BleSeamlessService service = mService.get();
            // Register and unregister messages carry no obj, so scanParameter is null for them and
            // is read only in the scan cases.
            ScanParameter scanParameter = (ScanParameter) msg.obj;
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    service.getMessengers().add(msg.replyTo);
                    break;
                case MSG_START_SCANNING:
                    service.startScanning();
                    // Periods are applied after the start call here, and after the stop call for
                    // MSG_STOP_SCANNING.
                    service.setScanPeriods(scanParameter.getScanPeriod(), scanParameter.getBetweenScanPeriod());
                    break;
                case MSG_STOP_SCANNING:
                    service.stopScanning();
                    service.setScanPeriods(scanParameter.getScanPeriod(), scanParameter.getBetweenScanPeriod());
                    break;
                case MSG_SET_SCAN_PERIODS:
                    service.setScanPeriods(scanParameter.getScanPeriod(), scanParameter.getBetweenScanPeriod());
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // Removal matches the replyTo Messenger sent at registration; Messenger
                    // equality compares the underlying binder.
                    service.getMessengers().remove(msg.replyTo);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Local binder that gives in-process clients the service object and the Messenger binder set
     * in onCreate.
     */
    public class BleSeamlessServiceBinder extends Binder {
        private BleSeamlessService mService;
        private IBinder mMessengerIBinder;

        public BleSeamlessServiceBinder(BleSeamlessService service) {
            mService = service;
        }

        public BleSeamlessService getService() {
            return mService;
        }

        public void setMessengerIBinder(IBinder messengerIBinder) {
            this.mMessengerIBinder = messengerIBinder;
        }

        public IBinder getMessengerIBinder() {
            return mMessengerIBinder;
        }
    }

    public boolean isLeScanning() {
        // Reports the controller's own state; the no-op controller always returns false.
        return mScanController.isScanning();
    }
}
