/*
 * Enumerates three bands, each with a fixed integer id for native calls.
 */
package com.gardelia.speexjni;

public enum BandMode
{
    NARROW_BAND(0),
    WIDE_BAND(1),
    ULTRA_WIDE_BAND(2)
    ;
    public final int bandId;

    BandMode(int id)
    {
        this.bandId=id;
    }
};
