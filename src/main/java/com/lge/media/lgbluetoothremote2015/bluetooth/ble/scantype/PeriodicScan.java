/*
 * Runs the LE scan in cycles of scanning and pausing. scanLeDevice(true) waits until the next
 * start time, starts the scan and sets a stop time one scan period later. scheduleScanStop waits
 * for that time, and finishScanCycle then broadcasts results, stops the scan, sets the next start
 * one pause period later and loops while scanning is enabled. Both waits poll on a Handler in
 * steps of at most one second, so setPeriod can shorten a wait already in progress. stop only
 * clears the enabled flag, so the current cycle runs to its end and then halts.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype;

import android.content.Context;
import android.os.Handler;

import java.util.Date;

/**
 * PeriodicScan
 * Scanner can sleep while scan cycle
 */
public class PeriodicScan extends SpeakerScanner {
    private static final boolean D = false;
    public static final String TAG = PeriodicScan.class.getSimpleName();

    /**
     * Stays true while a chain of posted callbacks is active, which keeps enableScanning from
     * starting a second, parallel cycle.
     */
    private boolean mScanCyclerStarted = false;
    private boolean mScanningPaused;
    private boolean mScanningEnabled = false;
    private long mLastScanStartTime;
    private long mLastScanEndTime;
    private long mNextScanStartTime;
    private long mScanStopTime;
    private Handler mHandler = new Handler();

    @Override
    public final String getType() {
        return TAG;
    }

    public PeriodicScan(Context context, OnDetectListener callback) {
        super(context, callback);
    }

    @Override
    public void release() {
        super.release();

        mHandler.removeCallbacksAndMessages(null);
        scanLeDevice(false);
    }

    @Override
    public boolean isScanning() {
        return mScanningEnabled;
    }

    @Override
    public void start() {
        if (mScanningEnabled == false) {
            enableScanning();
        }
    }

    @Override
    public void stop() {
        if (mScanningEnabled) {
            disableScanning();
        }
    }

    /**
     * Only shortens a wait in progress. For example, if a scan ended at 1000 with a 400 ms pause,
     * the next start is 1400; setPeriod with a 100 ms pause at 1050 moves it to 1100. A longer
     * pause leaves 1400 and applies from the next cycle.
     */
    @Override
    public void setPeriod(long scanPeriod, long pausePeriod) {
        mScanPeriod = scanPeriod;
        mBetweenScanPeriod = pausePeriod;

        long now = new Date().getTime();
        if (mNextScanStartTime > now) {
            long proposedNextScanStartTime = mLastScanEndTime + pausePeriod;
            if (proposedNextScanStartTime < mNextScanStartTime) {
                mNextScanStartTime = proposedNextScanStartTime;
            }
        }

        if (mScanStopTime > now) {
            long proposedScanStopTime = mLastScanStartTime + scanPeriod;
            if (proposedScanStopTime < mScanStopTime) {
                mScanStopTime = proposedScanStopTime;
            }
        }
    }

    private synchronized void enableScanning() {
        mScanningEnabled = true;
        if (!mScanCyclerStarted) {
            scanLeDevice(true);
        }
    }

    private synchronized void disableScanning() {
        mScanningEnabled = false;
    }

    private void scanLeDevice(final boolean enable) {
        mScanCyclerStarted = true;

        if (getBluetoothAdapter() == null) return;

        if (enable) {
            long millisecondsUntilStart = mNextScanStartTime - new Date().getTime();
            if (millisecondsUntilStart > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanLeDevice(true);
                    }
                }, millisecondsUntilStart > 1000 ? 1000 : millisecondsUntilStart);
            } else {
                // Starts the radio only when it is idle or paused after a cycle. During crash
                // recovery the start is skipped, but the stop time is still set below, so the
                // cycle's timing continues.
                if (!mScanning || mScanningPaused) {
                    if (getBluetoothAdapter().isEnabled()) {
                        // Bluetooth 정상 상태 점검 후 스캔
                        if (!mBluetoothCrashResolver.isRecoveryInProgress()) {
                            mScanning = true;
                            mScanningPaused = false;
                            if (mScanningEnabled) {
                                startScan();
                            }
                        }

                        mLastScanStartTime = new Date().getTime();
                    }
                }
                mScanStopTime = new Date().getTime() + mScanPeriod;
                scheduleScanStop();
            }
        } else {
            // Reached from release, which stops the radio outside the cycle and records the end
            // time that setPeriod reads.
            if (mScanning) {
                stopScan();
            }
            mScanning = false;
            mLastScanEndTime = new Date().getTime();

        }
    }

    private void scheduleScanStop() {
        long millisecondsUtilStop = mScanStopTime - new Date().getTime();
        if (millisecondsUtilStop > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleScanStop();
                }
            }, millisecondsUtilStop > 1000 ? 1000 : millisecondsUtilStop);
        } else {
            finishScanCycle();
        }
    }

    private void finishScanCycle() {
        // mScanning is left true across pauses, so this branch runs for every cycle after the
        // first successful start.
        if (mScanning) {
            broadcastResult();

            if (getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled()) {
                stopScan();
                mLastScanEndTime = new Date().getTime();
            }
            mScanningPaused = true;
            mNextScanStartTime = new Date().getTime() + mBetweenScanPeriod;

            // Once stop has cleared the enabled flag, pending callbacks are removed and the cycler
            // flag is reset, so a later start begins a fresh cycle.
            if (mScanningEnabled) {
                scanLeDevice(true);
            } else {
                mScanCyclerStarted = false;
                mHandler.removeCallbacksAndMessages(null);
            }
        } else {
            // No scan ran (Bluetooth off or recovering), so the cycle ends here and a later
            // enableScanning() may begin a new one.
            mScanCyclerStarted = false;
        }
    }
}
