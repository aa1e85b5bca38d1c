/*
 * Enumerates known speaker models, each with a speaker type, an RSSI compensation and a list of
 * advertised names, and resolves a device name to one of them. A static map, built once from each
 * constant's own name and from each of its names with whitespace removed, serves lookupByName.
 * Compensation values are mutable and can be persisted with savePreference and restored with
 * loadPreference. The white-list flag decides whether unknown names map to None or to null.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum MusicFlowModelInfo {
    /**
     * Fallback for unrecognised names when white-list mode is off; its type of -1 matches UNKNOWN.
     */
    None(-1, 0, new String[] {"No name"}),
    
    NP7550(2, 6, new String[] {"LG P7", "Music Flow P7", "LG Music Flow P7", "LG NP7550", "LG NK7550"}),
    NP5550(2, 6, new String[]{"LG P5", "Music Flow P5", "LG Music Flow P5", "LG NP5550"}),

    LGHTS(2, 0, new String[]{"LG HTS"}),

    CM9950(2, 2, new String[]{"LG CM9950"}),
    CM9750(2, 2, new String[]{"LG CM9750"}),
    CM9550(2, 2, new String[]{"LG CM9550"}),
    CM8450(2, 2, new String[]{"LG CM8450"}),
    CM8350(2, 2, new String[]{"LG CM8350"}),

    OM9550(2, 2, new String[]{"LG OM9550"}),
    OM7550(2, 2, new String[]{"LG OM7550"}),
    OM4560(2, 2, new String[]{"LG OM4560"})
    ;

    private static final String KEY_MODEL_WHITE_LIST = "seamless_play.modelinfo.whitelist";
    private static final String KEY_MODEL_DEFAULT_VOLUME = "seamless_play.modelinfo.default_volume";
    private static final String KEY_MODEL_RSSI_COMPENSATION = "seamless_play.modelinfo.rssicompensation";

    public static final int UNKNOWN = -1;
    public static final int LG_MULTIROOM_SPEAKER = 1;
    public static final int LG_BLUETOOTH_SPEAKER = 2;

    private String[] mModelNames;
    private int mRssiCompensation = 0;
    /**
     * Starts at -1 for every constant and changes only through setDefaultVolume; it is not
     * persisted.
     */
    private int mDefaultVolume = -1;
    /**
     * Static and shared by the whole enum; it is not saved with the other preferences.
     */
    private static boolean mWhiteList = false;
    
    private int mSpeakerType;
    
    MusicFlowModelInfo(int type, int rssiCompensation, String[] modelName) {
        mModelNames = modelName;
        mRssiCompensation = rssiCompensation;
        mSpeakerType = type;
    }
    
    private static final Map<String, MusicFlowModelInfo> mMap = Collections.unmodifiableMap(initializeMapping());

    private static Map<String, MusicFlowModelInfo> initializeMapping() {
        Map<String, MusicFlowModelInfo> mMap = new HashMap<String, MusicFlowModelInfo>();
        for (MusicFlowModelInfo model : MusicFlowModelInfo.values()) {
            mMap.put(model.toString(), model);
            for (int i=0; i<model.mModelNames.length; i++) {
                // Names are keyed without whitespace so lookups match regardless of spacing; a
                // name repeated across constants would map to the later constant, since values()
                // runs in declaration order.
                String name = model.mModelNames[i].replaceAll("\\s+", "");
                mMap.put(name, model);
            }
        }
        return mMap;
    }
    
    public String getRepresentativeName() {
        return name();
    }

    public String[] getModelNames() {
        return mModelNames;
    }
    
    public int getRssiCompensation() {
        return mRssiCompensation;
    }
    
    public void setRssiCompensation(int compensation) {
        mRssiCompensation = compensation;
    }
    
    public int getDefaultVolume() {
        return mDefaultVolume;
    }
    
    public void setDefaultVolume(int volume) {
        mDefaultVolume = volume;
    }

    public int getSpeakerType() {
        return mSpeakerType;
    }

    public static boolean isWhiteListMode() {
        return mWhiteList;
    }

    public static void setWhiteListEnabled(boolean enable) {
        mWhiteList = enable;
    }
    
    public static void loadPreference(Context context) {
        SharedPreferences pref= context.getSharedPreferences("shared_prefs", 0);

        // Keys are the prefix plus the constant's ordinal index, so reordering or inserting
        // constants makes saved values apply to different models. A missing key keeps the current
        // compensation.
        for (int i = 0; i < MusicFlowModelInfo.values().length; ++i) {
            // load rssi compensation
            Integer rssi_compensation = pref.getInt(
                    MusicFlowModelInfo.KEY_MODEL_RSSI_COMPENSATION + i, MusicFlowModelInfo.values()[i].getRssiCompensation());
            if (rssi_compensation != null) {
                MusicFlowModelInfo.values()[i].setRssiCompensation(rssi_compensation);
            }
        }
    }
    
    public static void savePreference(Context context) {
        SharedPreferences pref= context.getSharedPreferences("shared_prefs", 0);
        SharedPreferences.Editor editor = pref.edit();
        
        for (int i=0; i<MusicFlowModelInfo.values().length; ++i) {
            editor.putInt(MusicFlowModelInfo.KEY_MODEL_RSSI_COMPENSATION+i, MusicFlowModelInfo.values()[i].getRssiCompensation());
        }

        // apply() writes asynchronously, so no write failure reaches the caller.
        editor.apply();
    }
    
    public static MusicFlowModelInfo lookupByName(String name) {
        MusicFlowModelInfo info = null;
        int idx = -1;

        if (name == null) {
            info = mWhiteList ? null:MusicFlowModelInfo.None;
        } else {
            String _name = name.replaceAll("\\s+", "");
            if (_name.isEmpty()) {
                info = mWhiteList ? null : MusicFlowModelInfo.None;
            } else {
                // Drops everything from the last opening parenthesis, so "Foo Bar (12)" becomes
                // "FooBar(12)" and then "FooBar" before lookup. Matching is case-sensitive.
                idx = _name.lastIndexOf("(");
                if (idx < 0) {
                    idx = _name.length();
                }
                String inputName = _name.substring(0, idx);

                info = mMap.get(inputName);
                // A miss gives null in white-list mode and None otherwise, the same as for null or
                // blank input.
                if (info == null) {
                    info = mWhiteList ? null : MusicFlowModelInfo.None;
                }
            }
        }
        return info;
    }
}
