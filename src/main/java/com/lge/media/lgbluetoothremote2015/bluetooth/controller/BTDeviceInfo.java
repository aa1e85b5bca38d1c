/*
 * Holds what the app knows about one Bluetooth device: its name, address and pairing flag, whether
 * it is connected or connecting, and a device category worked out from the name. Both constructors
 * store the fields and then classify the name through getDeviceType, which writes the category
 * into the deviceType field and also returns it. Only the connection flags and deviceType can
 * change after construction.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.controller;

public class BTDeviceInfo {
    private String deviceType;
    private final String deviceName;
    private final String deviceAddress;
    private final boolean isPaired;

    private boolean isConnect;
    private boolean isConnecting;

    public static final String BT_DEVICE_TYPE_MICRO     = "MICRO";
    public static final String BT_DEVICE_TYPE_PORTABLE  = "PORTABLE";
    public static final String BT_DEVICE_TYPE_MINI      = "MINI";
    public static final String BT_DEVICE_TYPE_BAR       = "BAR";
    public static final String BT_DEVICE_TYPE_AVR       = "AVR";
    public static final String BT_DEVICE_TYPE_DOCKING   = "DOCKING";
    public static final String BT_DEVICE_TYPE_NP        = "NP";
    public static final String BT_DEVICE_TYPE_PLATE     = "PLATE";

    public BTDeviceInfo(String deviceName, String deviceAddress, boolean isPaired){
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        // deviceType is still null at this point, so a null name or one that matches no rule
        // leaves the category null.
        this.deviceType = getDeviceType(this.deviceName);
        this.isPaired = isPaired;
        this.isConnecting = false;
        this.isConnect = false;
    }

    /**
     * Lets the caller record a device that is already connected. isConnecting still starts false,
     * as in the other constructor.
     */
    public BTDeviceInfo(String deviceName, String deviceAddress, boolean isPaired, boolean isConnect){
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.deviceType = getDeviceType(this.deviceName);
        this.isPaired = isPaired;
        this.isConnecting = false;
        this.isConnect = isConnect;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * Tests substrings in a fixed order and keeps the first match, so "MINI BAR" gives MINI, not
     * BAR. It overwrites this object's deviceType; a name that matches nothing returns whatever
     * value the field already held.
     */
    public String getDeviceType(String deviceName) {
        if (deviceName != null) {
            // Only the all-caps and all-lowercase spellings match here, so "Micro" falls through
            // to the later checks.
            if ( (deviceName.contains(BT_DEVICE_TYPE_MICRO)) || (deviceName.contains("micro")) ) {
                deviceType = BT_DEVICE_TYPE_MICRO;
            } else if ( (deviceName.contains(BT_DEVICE_TYPE_MINI)) || (deviceName.contains("Mini")) ) {
                deviceType = BT_DEVICE_TYPE_MINI;
            } else if ( (deviceName.contains(BT_DEVICE_TYPE_PORTABLE)) || (deviceName.contains("Portable")) ) {
                deviceType = BT_DEVICE_TYPE_PORTABLE;
            } else if (deviceName.contains(BT_DEVICE_TYPE_NP)) { // Board Type is NP
                deviceType = BT_DEVICE_TYPE_NP;
            } else if (deviceName.contains("Docking")) { //Board Type is Docking
                deviceType = BT_DEVICE_TYPE_DOCKING;
            } else if (deviceName.contains(BT_DEVICE_TYPE_AVR)) { // Board Type is AVR
                deviceType = BT_DEVICE_TYPE_AVR;
            } else if (deviceName.contains(BT_DEVICE_TYPE_PLATE)) { //Board Type is Plate
                deviceType = BT_DEVICE_TYPE_PLATE;
            } else if (deviceName.contains(BT_DEVICE_TYPE_BAR)) {
                deviceType = BT_DEVICE_TYPE_BAR;
            }
        }

        return deviceType;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public boolean isPaired() {
        return isPaired;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Changes only isConnecting; isConnect is left as it was and must be updated separately
     * through setConnect.
     */
    public void setConnecting(boolean isConnecting) {
        this.isConnecting = isConnecting;
    }
}
