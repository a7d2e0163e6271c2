/*
 * Wraps native voice-activity-detection functions behind static Java methods. The static block
 * loads the native library when the class is initialized, so the native methods can resolve before
 * any of them is called. Each public method passes its arguments to one native function and
 * returns that function's result unchanged.
 */
package com.qihoo.sphinxbaseVad;

public class SphinxbaseVader {
    
    private static native int InitSphinxbaseVader(String modelPath, int sampleRate);
    private static native int GetSphinxSamplesPerFrame();
    private static native int GetSphinxBaseVaderBufferSize();
    private static native int SphinxbaseVad(short[] pcmBuffer, int curReadSampleSize, Integer sampleHasReadSize,
                                            short[] vadOutBuffer, int offsetInSample, Integer vadOutBufferSize, int maxSilenceTime);
    private static native void FreeSphinxbaseVader();
    
    static {
        // This runs once, at class initialization; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the class is unusable.
        System.loadLibrary("qihoospeech");
    }

    // The sampleRate argument is ignored; the vader is always initialized at 16000 Hz.
    public static int initVader(String modelDir, int sampleRate) {
        return InitSphinxbaseVader(modelDir, 16000);
    }
    
    public static int getSamplesPerFrame() {
        return GetSphinxSamplesPerFrame();
    }
    
    public static int getBufferSize() {
        return GetSphinxBaseVaderBufferSize();
    }
    
    /**
     * The PCM input, the output buffer and the silence limit go straight to the native detector;
     * the meaning of the returned int is set there.
     */
    public static int runVad(short[] pcmBuffer, int curReadSampleSize, Integer sampleHasReadSize,
                             short[] vadOutBuffer, int offsetInSample, Integer vadOutBufferSize, int maxSilenceTime) {
        return SphinxbaseVad(pcmBuffer, curReadSampleSize, sampleHasReadSize, vadOutBuffer, offsetInSample, vadOutBufferSize, maxSilenceTime);
    }
    
    public static void release() {
        FreeSphinxbaseVader();
    }
}
