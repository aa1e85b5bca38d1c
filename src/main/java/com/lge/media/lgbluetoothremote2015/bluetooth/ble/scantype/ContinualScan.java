/*
 * Scans for speakers without pauses: start keeps the Bluetooth LE scan running, and a handler
 * periodically flushes buffered results and then passes the collected speakers to the listener.
 * The timings come from the shared static scan and pause periods, so both timers repeat every
 * scan-plus-pause period. stop ends the scan and removes every pending handler message.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * ContinualScan
 * Scanner must not sleep in scan cycle
 */
public class ContinualScan extends SpeakerScanner {
    private static final boolean D = false;
    public static final String TAG = ContinualScan.class.getSimpleName();

    @Override
    public final String getType() {
        return TAG;
    }

    /**
     * MSG_FLUSH_SCAN_RESULT: 스캔 결과 반영
     * MSG_BROADCAST_RESULT : 스캔 결과를 리스너에 notify
     */
    private ScanResultHandler mHandler = new ScanResultHandler(this);
    /**
     * Holds the scanner weakly so that queued delayed messages do not keep it alive; messages that
     * arrive after it has been collected are dropped.
     */
    static class ScanResultHandler extends Handler {
        private static final int MSG_FLUSH_SCAN_RESULT = 1;
        private static final int MSG_BROADCAST_RESULT = 2;

        private WeakReference<ContinualScan> target;

        public ScanResultHandler(ContinualScan target) {
            this.target = new WeakReference<ContinualScan>(target);
        }

        /**
         * With the default 850 and 400 ms, the first flush comes at 850 ms and the first broadcast
         * at 1250 ms. Each then repeats every 1250 ms, so each flush stays 400 ms ahead of its
         * broadcast.
         */
        public void start() {
            sendEmptyMessageDelayed(MSG_FLUSH_SCAN_RESULT, mScanPeriod);
            sendEmptyMessageDelayed(MSG_BROADCAST_RESULT, mScanPeriod+mBetweenScanPeriod);
        }

        public void stop() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            ContinualScan parent = target.get();

            if (parent != null) {
                switch (msg.what) {
                    case MSG_FLUSH_SCAN_RESULT:
                        parent.flushScanResult();
                        sendEmptyMessageDelayed(MSG_FLUSH_SCAN_RESULT, mScanPeriod + mBetweenScanPeriod);
                        break;
                    case MSG_BROADCAST_RESULT:
                        parent.broadcastResult();
                        // A listener that stopped the scan in its callback leaves it stopped.
                        if (parent.isScanning()) {
                            sendEmptyMessageDelayed(MSG_BROADCAST_RESULT, mScanPeriod+mBetweenScanPeriod);
                        }
                        break;
                }
            }
        }
    }

    public ContinualScan(Context context, OnDetectListener callback) {
        super(context, callback);
    }

    @Override
    public void start() {
        // Does nothing while Bluetooth is off, so isScanning stays false and no timers start.
        if (!mScanning) {
            if (getBluetoothAdapter().isEnabled()) {
                mScanning = true;
                startScan();

                mHandler.start();
            }
        }
    }

    @Override
    public void stop() {
        if (mScanning) {
            mScanning = false;
            stopScan();
        }

        mHandler.stop();
    }

    @Override
    public void setPeriod(long scanPeriod, long pausePeriod) {
        // Messages already queued keep their delays. Each reschedule reads these static fields, so
        // the new values apply from the next message on, and for every scanner instance.
        mScanPeriod = scanPeriod;
        mBetweenScanPeriod = pausePeriod;

        // TODO : apply new period immediately
    }
}
