package com.gracenote.gnsdk;

/**
 * Stand-in for the Gracenote SDK (an online music-recognition service that no registry serves):
 * the regions its genre lists are made for.
 */
public enum GnRegion {
    kRegionGlobal,
    kRegionUS,
    kRegionEurope,
    kRegionKorea,
    kRegionChina,
    kRegionTaiwan,
    kRegionJapan,
    kRegionIndia,
    kRegionLatinAmerica
}
