/*
 * Holds one drawer entry: its title, icon resource, counter text and counter visibility, header
 * flag and type code. The type code identifies the entry, because equals and hashCode use only the
 * type. The adapter compares source types such as NAVIGATION_TYPE_USB_1 directly with the device's
 * current function index and with Define.FUNCTION_INDEX_SEQUENCE. Codes from 50 upward name drawer
 * entries that are not sources.
 */
package com.lge.media.lgbluetoothremote2015.navigationdrawer;

public class NavigationDrawerItem {

	public static final int NAVIGATION_TYPE_BLUETOOTH = 0;
	public static final int NAVIGATION_TYPE_CD = 1;
	public static final int NAVIGATION_TYPE_IPOD = 2;
	public static final int NAVIGATION_TYPE_USB_1 = 4;
	public static final int NAVIGATION_TYPE_USB_2 = 5;
    public static final int NAVIGATION_TYPE_AUX_1 = 6;
    public static final int NAVIGATION_TYPE_AUX_2 = 17;
    public static final int NAVIGATION_TYPE_AUX_MIC = 7;
    public static final int NAVIGATION_TYPE_PORTABLE = 8;
    public static final int NAVIGATION_TYPE_SOUNDCAPSULE = 9;
	public static final int NAVIGATION_TYPE_FM = 10;
	public static final int NAVIGATION_TYPE_AM = 11;
	public static final int NAVIGATION_TYPE_AIRPLAY = 13;
    public static final int NAVIGATION_TYPE_HDMI_1 = 18;
    public static final int NAVIGATION_TYPE_HDMI_2 = 19;
    public static final int NAVIGATION_TYPE_HDMI_3 = 20;
	public static final int NAVIGATION_TYPE_OPT_1 = 21;
	public static final int NAVIGATION_TYPE_OPT_2 = 22;
	public static final int NAVIGATION_TYPE_COAX = 23;
	public static final int NAVIGATION_TYPE_LGTV = 24;
	public static final int NAVIGATION_TYPE_ANDROID_OPEN_ACCESSORY = 15;

	public static final int NAVIGATION_TYPE_SOUND_EFFECT = 50;
	public static final int NAVIGATION_TYPE_LED_PATTERN = 51;
	public static final int NAVIGATION_TYPE_DJ_MODE = 52;
	public static final int NAVIGATION_TYPE_HEADER = 100;
	public static final int NAVIGATION_TYPE_HOME = 101;
	public static final int NAVIGATION_TYPE_THIS_DEVICE = 102;
	public static final int NAVIGATION_TYPE_MUSIC_APP = 103;
	public static final int NAVIGATION_TYPE_SETTING = 104;
    public static final int NAVIGATION_TYPE_MP3RECORDING = 105;

    private String mTitle;
    private int mIcon;
    /**
     * The count is kept as text, and setCount(int) stores its decimal form, so 7 becomes "7".
     */
    private String mCount = "0";
    // boolean to set visibility of the counter
    private boolean mIsCounterVisible = false;

    private boolean isHeader = false;
    /**
     * Named values to pass as the isHeader argument.
     */
    public static final boolean HEADER = true;
    public static final boolean CONTENTS = false;
    
    /**
     * Items built without a type stay HOME, so under equals they all count as equal to one
     * another.
     */
    private int type = NAVIGATION_TYPE_HOME;
    
    public NavigationDrawerItem()
    {
    	
    }

    /**
     * Package-private, and it leaves the counter hidden.
     */
    NavigationDrawerItem(String title, int icon){
        this.mTitle = title;
        this.mIcon = icon;
        this.mIsCounterVisible = false;
    }

    /**
     * Passing a count makes the counter visible.
     */
    public NavigationDrawerItem(String title, int icon, String count){
        this.mTitle = title;
        this.mIcon = icon;
        this.mCount = count;
        this.mIsCounterVisible = true;
    }

    public NavigationDrawerItem(String title, int icon, boolean isHeader, int type){
        this.mTitle = title;
        this.mIcon = icon;
        this.mIsCounterVisible = false;
        this.isHeader = isHeader;
        this.type = type;
    }
    
    /**
     * Two items are equal when their types match, whatever their titles or icons, so List.contains
     * or indexOf finds an item by type alone.
     */
    @Override
    public boolean equals(Object object) {
    	boolean sameSame = false;
    	
    	if (this == object) {
    		sameSame = true;
    	} else if (object instanceof NavigationDrawerItem) {
    		NavigationDrawerItem other = (NavigationDrawerItem) object;
    		sameSame = this.type == other.type;
    	}
    	
    	return sameSame;
    }

    @Override
    public int hashCode() {
    	// Returning the type keeps equal items in the same hash bucket, as equals requires.
    	return type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        this.mCount = count;
    }
    
    /**
     * Concatenating with "" gives the decimal string, and a negative number keeps its minus sign.
     */
    public void setCount(int count) {
        this.mCount = count + "";
    }

    public boolean getCounterVisibility() {
        return mIsCounterVisible;
    }

    public void setCounterVisibility(boolean isCounterVisible) {
        this.mIsCounterVisible = isCounterVisible;
    }
    
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }
    
    public int getType() {
        return this.type;
    }

    /**
     * Changing the type also changes equals and hashCode, so an item must not be retyped while it
     * sits in a hash-based collection.
     */
    public void setType(int type) {
        this.type = type;
    }
}
