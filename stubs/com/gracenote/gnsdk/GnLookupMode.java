package com.gracenote.gnsdk;

/**
 * Stand-in for the Gracenote SDK (an online music-recognition service that no registry serves):
 * where a lookup is answered, online or from the local database.
 */
public enum GnLookupMode {
    kLookupModeLocal,
    kLookupModeOnline
}
