/*
 * Wraps one native encoder instance held as an integer handle. The static block loads the native
 * library before any native call, and the constructor allocates the instance from a band id.
 * frameSize and encodeFrame pass that handle to native calls and are synchronized on the instance,
 * and finalize frees the handle.
 */
package com.gardelia.speexjni;

public class SpeexEncoder
{
    static
    {
        System.loadLibrary("qihoospeech");
    }

    private final int handle;

    public SpeexEncoder(BandMode banbType, int qualit)
    {
        handle= allocate(banbType.bandId, 8);
    }

    protected native static int allocate(int bandMode, int quality);

    protected native static void deallocate(int handle);

    private static native int getFrameSize(int handle);

    private static native byte[] encode(int handle, short[] data);

    @Override
    protected void finalize()
    {
        deallocate(handle);
    }

    public final synchronized int frameSize()
    {
        return getFrameSize(handle);
    }

    public final synchronized byte[] encodeFrame(short[] data)
    {
        return encode(handle, data);
    }
}
