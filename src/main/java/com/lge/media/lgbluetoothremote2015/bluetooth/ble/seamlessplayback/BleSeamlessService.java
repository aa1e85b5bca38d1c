/*
 * Bound service that owns one SeamlessPlayer and lets clients drive it through messages or direct
 * calls. onCreate picks the player implementation from the device model and stores the Messenger's
 * IBinder in the ServiceBinder. onBind returns that ServiceBinder, so a client can call the
 * service directly through getService or send messages through getBinder. IncomingHandler
 * registers and unregisters client Messengers and turns start, stop and seek requests into player
 * calls. The player reports detection results back through notifyDetectionResult, which forwards
 * them to the registered clients.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble.seamlessplayback;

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

import com.lge.media.lgbluetoothremote2015.bluetooth.ble.seamlessplayback.player.AlternateSeamlessPlayer;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.seamlessplayback.player.DefaultSeamlessPlayer;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.seamlessplayback.player.SeamlessPlayer;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.seamlessplayback.player.detection.DetectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleSeamlessService extends Service implements DetectionListener
{

    private static final String TAG = "BleSeamlessService";

    // ~ Inner classes ==============================================================
    static class IncomingHandler extends Handler
    {
        private final WeakReference<BleSeamlessService> serviceRef;

        IncomingHandler(BleSeamlessService service)
        {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
            BleSeamlessService service = serviceRef.get();
            // The cast runs for every message, so msg.obj must be a SeekRequest or null even for
            // register and unregister; codes 2 to 4 need it non-null because seekTo reads its
            // start and end.
            SeekRequest request = (SeekRequest) msg.obj;
            if (service != null)
            {
                // Codes 0 and 1 only unregister or register msg.replyTo and return. Code 2 starts
                // playback, 3 stops it and 4 does neither, and all three then fall through to
                // seekTo. Any other code is ignored.
                switch (msg.what)
                {
                    case 0:
                    {
                        service.getClients().remove(msg.replyTo);
                        return;
                    }
                    case 1:
                    {
                        // A client that registers twice is listed twice and receives each
                        // detection result twice.
                        service.getClients().add(msg.replyTo);
                        return;
                    }
                    case 2:
                    {
                        service.startPlayback();
                        break;
                    }
                    case 3:
                    {
                        service.stopPlayback();
                        break;
                    }
                    case 4:
                    {
                        break;
                    }
                    default:
                    {
                        return;
                    }
                }

                // Start, stop and seek requests all apply the requested range
                service.seekTo(request.getStart(), request.getEnd());
            }
        }
    }

    /**
     * Carries the service for in-process callers and, once onCreate has set it, the Messenger's
     * IBinder for message-based callers.
     */
    public class ServiceBinder extends Binder
    {

        private BleSeamlessService service;

        private IBinder binder;

        public ServiceBinder(BleSeamlessService service)
        {
            this.service = service;
        }

        public BleSeamlessService getService()
        {
            return service;
        }

        public void setBinder(IBinder binder)
        {
            this.binder = binder;
        }

        public IBinder getBinder()
        {
            return binder;
        }
    }

    // ~ Instance fields ============================================================

    private SeamlessPlayer seamlessPlayer;

    private ServiceBinder binder = new ServiceBinder(this);

    private ArrayList<Messenger> clients = new ArrayList<>();

    /**
     * The handler is built without a Looper argument, so messages run on the looper of the thread
     * that constructs the service.
     */
    final Messenger messenger = new Messenger(new IncomingHandler(this));

    // ~ Methods ====================================================================

    private int selectPlayerType()
    {
        // A model name containing "Nexus 7" yields 2, which onCreate maps to
        // AlternateSeamlessPlayer; every other model yields 1, which maps to
        // DefaultSeamlessPlayer.
        if (Build.MODEL.contains("Nexus 7"))
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    public List<Messenger> getClients()
    {
        return clients;
    }

    public void seekTo(long start, long end)
    {
        seamlessPlayer.seekTo(start, end);
    }

    @Override
    public void notifyDetectionResult(DetectionResult detectionResult)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("detectionResult", detectionResult);

        // Code 5 is the outgoing detection message; the result travels in its data Bundle under
        // "detectionResult".
        Message msg = Message.obtain(null, 5);
        msg.setData(bundle);

        // Walking the list with an iterator lets a client whose send throws RemoteException be
        // removed during the loop.
        Iterator<Messenger> iterator = clients.iterator();
        while (iterator.hasNext())
        {
            Messenger client = iterator.next();
            try
            {
                // Each client gets its own copy from Message.obtain(msg), because one Message
                // instance cannot be sent more than once.
                client.send(Message.obtain(msg));
            }
            catch (RemoteException e)
            {
                iterator.remove();
                e.printStackTrace();
            }
        }
    }

    public void startPlayback()
    {
        // The isPlaying checks make repeated start or stop requests do nothing when the player is
        // already in that state.
        if (!seamlessPlayer.isPlaying())
        {
            seamlessPlayer.start();
        }
    }

    public void stopPlayback()
    {
        if (seamlessPlayer.isPlaying())
        {
            seamlessPlayer.stop();
        }
    }

    public boolean isPlaying()
    {
        return seamlessPlayer.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // seamlessPlayer is assigned only here, so seekTo, startPlayback, stopPlayback and
        // isPlaying all depend on onCreate having run first.
        seamlessPlayer = (selectPlayerType() == 1) ? new DefaultSeamlessPlayer(this, this)
                : new AlternateSeamlessPlayer(this, this);

        binder.setBinder(messenger.getBinder());
    }

    @Override
    public void onDestroy()
    {
        seamlessPlayer.release();

        super.onDestroy();
    }

}
