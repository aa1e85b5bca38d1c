package com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype;

import android.bluetooth.BluetoothAdapter;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.BleSeamlessManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeriodicScanTest {

    @Test
    public void startedAgainOnceBluetoothIsOnItScans() throws Exception {
        AppHost.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // BleSeamlessService makes only a continual scanner, so the periodic one is driven as it would drive it.
        PeriodicScan scan = new PeriodicScan(RuntimeEnvironment.getApplication(), result -> { });
        scan.setPeriod(100, 100);
        try {
            // Started with Bluetooth off, its scan period passes without a scan.
            scan.start();
            long periodOver = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(300);
            AppHost.waitFor(() -> System.nanoTime() > periodOver);
            scan.stop();

            // Bluetooth is turned on and the scanner started again.
            shadowOf(adapter).setEnabled(true);
            scan.start();
            assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        } finally {
            scan.release();
            // Every scanner shares the periods: the app's defaults come back.
            scan.setPeriod(BleSeamlessManager.DEFAULT_FOREGROUND_SCAN_PERIOD, BleSeamlessManager.DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD);
        }
    }
}
