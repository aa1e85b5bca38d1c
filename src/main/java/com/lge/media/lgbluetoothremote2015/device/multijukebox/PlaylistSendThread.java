/*
 * Runs on its own thread and reads the pending PlaylistChange from the connected device once, at
 * the start. If there is none, it returns at once. From the index it was given, it builds and
 * sends one frame per item. It checks the running flag before each frame, so another thread can
 * stop it between frames.
 */
package com.lge.media.lgbluetoothremote2015.device.multijukebox;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import java.nio.charset.Charset;

/**
 * Sends the items of the pending playlist change, from the one the speaker asked for on, one frame
 * each (62: 1, 5, index, total, owner address, track id, copy, duration length, duration, title),
 * until it is stopped.
 */
public class PlaylistSendThread extends Thread {
    /**
     * Volatile, so that a write from another thread is seen by the send loop.
     */
    public volatile boolean running = true;
    private final int first;

    public PlaylistSendThread(int first) {
        this.first = first;
    }

    @Override
    public void run() {
        BTControllerService service = MediaActivity.getBtControllerService();
        ConnectedDeviceInfo device = service != null ? service.getConnectedDeviceInfo() : null;
        PlaylistChange change = device != null ? device.getPlaylistChange() : null;
        if (change == null) {
            return;
        }
        for (int i = first; running && i < change.items.size(); i++) {
            PlaylistItem item = change.items.get(i);
            byte[] duration = item.duration.getBytes(Charset.forName("US-ASCII"));
            byte[] title = item.title.getBytes(Charset.forName("UTF-8"));
            // Keeps the payload within 255 bytes: with a 5-byte duration, the title is cut to 234
            // bytes, giving 16 + 5 + 234 = 255.
            int titleLength = Math.min(title.length, 255 - 16 - duration.length);
            byte[] payload = new byte[16 + duration.length + titleLength];
            payload[0] = 1;
            payload[1] = 5;
            // The absolute playlist position: item 2 of a change that starts at 10 is sent as 12.
            payload[2] = (byte) (change.startIndex + i);
            payload[3] = (byte) change.items.size();
            String[] address = item.ownerAddress.split(":");
            for (int b = 0; b < 6; b++) {
                payload[4 + b] = (byte) Integer.parseInt(address[b], 16);
            }
            for (int b = 0; b < 4; b++) {
                // The low 32 bits of trackId, most significant byte first; 0x01020304 becomes the
                // bytes 01 02 03 04.
                payload[10 + b] = (byte) (item.trackId >> (24 - 8 * b));
            }
            payload[14] = (byte) item.duplicateIndex;
            payload[15] = (byte) duration.length;
            System.arraycopy(duration, 0, payload, 16, duration.length);
            System.arraycopy(title, 0, payload, 16 + duration.length, titleLength);
            service.SendMessage(device.getCurrentFunctionMajorType(), 62, payload.length, payload);
        }
    }
}
