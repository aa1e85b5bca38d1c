/*
 * Base for speaker scanners: it picks an LE scan implementation by API level, starts and stops it
 * together with a crash resolver, and turns accepted scan results into speaker records. Each
 * result within the signal cutoff is handled on an AsyncTask, which builds a Speaker and keeps it
 * only if its name maps to known model info. Kept speakers go into a detected-speaker manager
 * shared by all instances. Subclasses decide the timing and call broadcastResult to hand the
 * listener a DetectionResult drawn from that manager. The adapter, crash resolver and scan periods
 * are static, so every instance shares them.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lge.media.lgbluetoothremote2015.bluetooth.ble.BluetoothCrashResolver;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.DetectedSpeakerManager;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.DetectionResult;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.MusicFlowModelInfo;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Speaker;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class SpeakerScanner implements ScanController {
    protected static final String TAG = SpeakerScanner.class.getSimpleName();
    private static boolean D = false;

    /**
     * Both callbacks drop results with an RSSI above -15 dBm; for example, -20 passes and -10 does
     * not.
     */
    private static final int MAX_RSSI = -15;
    private BluetoothLeScanControl mBleScanController = null ;
    protected static BluetoothAdapter mBluetoothAdapter;
    /**
     * Static and replaced by each constructor, so the resolver of the most recently built scanner
     * is the one every instance uses.
     */
    protected static BluetoothCrashResolver mBluetoothCrashResolver;
    /**
     * Defaults in milliseconds, shared by all scanners; setPeriod on either subclass overwrites
     * them for every instance.
     */
    protected static long mScanPeriod = 850;
    protected static long mBetweenScanPeriod = 400;

    public interface OnDetectListener {
        public void onDetect(DetectionResult detectedResult);
    }

    protected boolean mScanning;
    /**
     * Static, so speakers found by any scanner instance go into the same collection.
     */
    protected static DetectedSpeakerManager mDetectedSpeakers = new DetectedSpeakerManager();

    protected Context mContext;
    protected OnDetectListener mOnDetectListener;

    /**
     * Scanning Data that has to relay to AsyncTask or Handler
     */
    protected class ScanData {
        public BluetoothDevice device;
        public int rssi;
        public byte[] scanRecord;

        public ScanData(BluetoothDevice device, int rssi, byte[] scanRecord){
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }
    }

    /**
     * Initializing
     * checking if the API level is supported
     * Getting BluetoothAdapter
     */
    public SpeakerScanner(Context context, OnDetectListener callback) {
        mContext = context;
        mOnDetectListener = callback;

        // API 18 to 20 use the adapter's callback scan, and 21 and later use BluetoothLeScanner.
        // Anything older throws, so no instance exists without a scan control.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            mBleScanController = new KitkatBleScanControl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBleScanController = new LollipopBleScanControl();
        } else {
            if (D) Log.e(TAG, "Not permitted!!! Current API is not supported!!!");
            throw new UnsupportedClassVersionError("This class supports only API level 18 and higher.");
        }

        getBluetoothAdapter();
        mBluetoothCrashResolver = new BluetoothCrashResolver(mContext);
    }

    @Override
    public void release() {
        // Goes through the subclass's isScanning and stop, so each subclass's own meaning of
        // "scanning" decides whether anything is stopped.
        if (isScanning()) {
            stop();
        }
    }

    /**
     * Caches the adapter in the static field on first use. Later calls return it without another
     * lookup, while a null result is looked up again on the next call.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        return mBluetoothAdapter;
    }

    /**
     * @return true while scanning
     */
    @Override
    public boolean isScanning() {
        return mScanning;
    }

    protected void broadcastResult() {
        // Runs on the caller's thread, and the listener receives whatever finalizeSpeakers returns
        // from the shared manager.
        mOnDetectListener.onDetect(new DetectionResult(mDetectedSpeakers.finalizeSpeakers()));
    }

    protected void flushScanResult() {
        mBleScanController.flushPendingScanResults();
    }

    /**
     * Any exception, including a failed Kitkat retry, is caught and only logged when debugging.
     * The crash resolver starts only if the scan start returned normally.
     */
    protected void startScan() {
        try {
            mBleScanController.startLeScan();
            mBluetoothCrashResolver.start();
        } catch (Exception e) {
            if (D) Log.e(TAG, "Failed to start le scan.", e);
        }
    }

    protected void stopScan() {
        try {
            mBleScanController.stopLeScan();
            // The resolver stops only if the scan stop returned normally.
            mBluetoothCrashResolver.stop();
        } catch (Exception e) {
            if (D) Log.w("Internal Android exception scanning for beacons: ", e);
        }
    }
    private class ScanDataProcessor extends AsyncTask<ScanData, Void, Void> {
        @Override
        protected Void doInBackground(ScanData... params) {
            // Each callback result gets its own task, so only the first parameter is ever used.
            ScanData scanData = params[0];
            Speaker speaker = new Speaker(scanData.device, scanData.rssi, scanData.scanRecord);
            SpeakerScanner.this.processData(speaker);

            // Runs after processing, so the crash resolver sees every device that passed the RSSI
            // filter, whether or not its model was recognized.
            mBleScanController.notifyScannedDevice(scanData);

            return null;
        }
    }

    private void processData(Speaker speaker) {
        // An unrecognized name gives null model info, and the speaker is discarded.
        speaker.setModelInfo(MusicFlowModelInfo.lookupByName(speaker.getName()));

        if (speaker.getModelInfo() != null) {
            mDetectedSpeakers.addSpeaker(speaker);
        }
    }

    interface BluetoothLeScanControl {
        void startLeScan() throws Exception;
        void stopLeScan() throws Exception;
        Object getScanCallback();
        void flushPendingScanResults();
        void notifyScannedDevice(ScanData scanData);
    }

    /**
     * Implementation for Kitkat
     */
    class KitkatBleScanControl implements BluetoothLeScanControl {
        BluetoothAdapter.LeScanCallback leScanCallback = null;

        public KitkatBleScanControl(){

            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device,
                                     int rssi, byte[] scanRecord) {

                    if (rssi <= MAX_RSSI) {
                        new ScanDataProcessor().execute(new ScanData(device, rssi, scanRecord));
                    }
                }
            };

            if (D) Log.i(TAG, "Bluetooth Le scan Kitkat version.");
        }

        @Override
        public void startLeScan() throws Exception {
            // On failure, stops the callback, sleeps one second on the calling thread and tries
            // once more. A second failure throws, and startScan catches it.
            boolean started = getBluetoothAdapter().startLeScan(getScanCallback());
            if (started) {
                if (D) Log.i(TAG, "Bluetooth Le scan started (Kitkat)");
            } else {
                if (D) Log.w(TAG, "Failed to start Bluetooth Le scan. Retry... (Kitkat)");

                getBluetoothAdapter().stopLeScan(getScanCallback());
                TimeUnit.SECONDS.sleep(1);

                boolean restarted = getBluetoothAdapter().startLeScan(getScanCallback());
                if (restarted) {
                    if (D) Log.i(TAG, "Bluetooth Le scan started (Kitkat)");
                } else {
                    throw new Exception("Failed to start Bluetooth Le scan (Kitkat)");
                }
            }
        }

        @Override
        public void stopLeScan() throws Exception {
            getBluetoothAdapter().stopLeScan(getScanCallback());
            if (D) Log.i(TAG, "Bluetooth Le scan stopped (Kitkat)");
        }

        @Override
        public BluetoothAdapter.LeScanCallback getScanCallback() {
            return leScanCallback;
        }

        @Override
        public void flushPendingScanResults() {
            // do nothing because Kitkat uses Callback to deliver its scan result.
        }

        @Override
        public void notifyScannedDevice(ScanData scanData) {
            mBluetoothCrashResolver.notifyScannedDevice(scanData.device, getScanCallback());
        }
    }

    /**
     * Implementation of Lollipop
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class LollipopBleScanControl implements BluetoothLeScanControl {
        ScanCallback scanCallback = null;
        ScanSettings settings = null;

        public LollipopBleScanControl() {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    // Results without a scan record are skipped, because ScanData needs its raw
                    // bytes.
                    if (result.getRssi() <= MAX_RSSI && result.getScanRecord() != null) {
                        new ScanDataProcessor().execute(new ScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes()));
                    }
                }
            };

            // A report delay of 0 delivers each result at once instead of batching, and
            // low-latency mode uses the highest scan duty cycle.
            settings = new ScanSettings.Builder().setReportDelay(0L).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            if (D) Log.i(TAG, "Bluetooth Le scan Lollipop version.");
        }

        @Override
        public void startLeScan() throws Exception {
            // A null scanner makes this a no-op that does not throw, so startScan still starts the
            // crash resolver.
            BluetoothLeScanner bluetoothLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                // A null filter list accepts every advertiser; filtering happens only in the
                // callback and in the model lookup.
                bluetoothLeScanner.startScan(null, settings, getScanCallback());
            }
        }

        @Override
        public void stopLeScan() throws Exception {

            BluetoothLeScanner bluetoothLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(getScanCallback());
            }
        }

        @Override
        public ScanCallback getScanCallback() {
            return scanCallback;
        }

        @Override
        public void flushPendingScanResults() {
            BluetoothLeScanner bluetoothLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
            // the scanner is null while Bluetooth is turned off
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.flushPendingScanResults(getScanCallback());
            }
        }

        @Override
        public void notifyScannedDevice(ScanData scanData) {
            mBluetoothCrashResolver.notifyScannedDevice(scanData.device, getScanCallback());
        }
    }
}
