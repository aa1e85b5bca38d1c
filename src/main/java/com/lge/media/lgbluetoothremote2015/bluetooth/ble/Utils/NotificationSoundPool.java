/*
 * Plays short notification sounds stored as app assets through one shared SoundPool. The
 * constructor builds a pool limited to one stream and loads every asset listed in the Sound enum,
 * keeping each load id under the constant's name. play looks that id up and plays the sound once
 * at the current notification-stream volume. The context passed on the first getInstance call is
 * the one kept for later volume lookups.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble.Utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificationSoundPool {
    private static final String TAG = NotificationSoundPool.class.getSimpleName();
    private Context context = null;

    private SoundPool soundPool;
    private Map<String, Integer> soundId = new HashMap<String, Integer>();

    /**
     * Each constant names an asset file, and its name() is the key under which the constructor
     * stores the load id, so an asset and its constant must be added together.
     */
    public enum Sound{
        CONNECTION_SUCCESS("connection_success.wav"),
        TAG("tag.wav")
        ;

        private String assetFilePath = "";

        public String getFilePath(){
            return assetFilePath;
        }
        Sound(String assetFilePath){
            this.assetFilePath = assetFilePath;
        }
    }

    /**
     * Creates the single instance lazily; a context passed after the first call is ignored.
     */
    public static NotificationSoundPool getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationSoundPool(context);
        }

        return mInstance;
    }

    private static NotificationSoundPool mInstance = null;

    private NotificationSoundPool(Context context) {
        this.context = context;
        AssetManager assetManager = context.getAssets();

        // Before Lollipop the legacy constructor binds the pool to the notification stream, and
        // from Lollipop on AudioAttributes mark it as a notification sound. Both allow one stream,
        // so a newly played sound competes with any sound still playing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        } else {
            /**
             * SoundPool.play() 를 실행하기 전에
             * AudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
             * 로 Notification 볼륨을 설정하여 사용함.
             */
            AudioAttributes attr =  new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attr)
                    .setMaxStreams(1)
                    .build();
        }

        /**
         * Prepare Sound
         */
        for(Sound sound : Sound.values()) {
            // A missing or unreadable asset is only logged and gets no map entry, which makes play
            // a silent no-op for that sound.
            try {
                AssetFileDescriptor afd = assetManager.openFd(sound.getFilePath());
                soundId.put(sound.name(), soundPool.load(afd, 1));
                afd.close();
            } catch(IOException e){
                BTLogcat.getInstance().Log(1, sound.getFilePath() + " not loaded.", e);
            }
        }
    }

    /**
     * Returns the current notification volume over its maximum; for example, 5 of 7 gives about
     * 0.71, which is used as both the left and right gain.
     */
    private float getNotificationVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

        return currentVolume/maxVolume;
    }

    /**
     * 이후 추가될 사운드에 따라, Sound 이넘에 항목을 추가한다.
     * 1. 에셋에 사운드 파일 삽입, soundPool 가져올때 사용할 태그 추가
     * 2. Sound 이넘에 항목 추가, 1.에서 등록한 에셋과 태그 맵핑
     */

    public void play(Sound sound, int priority){
        Integer id = soundId.get(sound.name());

        if (id != null) {
            float volume = getNotificationVolume();
            // Loop 0 plays the sound once, and rate 1 is normal speed.
            soundPool.play(id, volume, volume, priority, 0, 1);
        }
    }
}
