/*
 * Turns 16-bit little-endian PCM into Speex wide-band frames. Incoming samples are gathered into
 * frameBuffer, and fillOffset carries a partly filled frame from one call to the next. Each full
 * frame is encoded and appended to outBuffer. consume passes the encoded bytes on through the
 * inherited consume, while encodeAll returns them as a copied array. Both paths share the frame
 * buffer, the fill offset and the timing counters, which start clears per request; a negative
 * end-of-speech value flushes the partial frame and logs the encoding cost.
 */
package com.qihoo.speechrecognition;

import com.gardelia.speexjni.SpeexEncoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.UUID;

final class AudioSpeexEncoder extends AudioDataConsumer {
    private static final String TAG = "AudioSpeexEncoder";

    private int frameSize;
    /**
     * Number of samples already in frameBuffer waiting for the rest of a frame; 0 means the next
     * sample starts a new frame.
     */
    private int fillOffset;
    private SpeexEncoder encoder;
    private ByteBuffer outBuffer;
    private short[] frameBuffer;
    /**
     * Samples fed to the encoder and total encode time in nanoseconds, used only for the cost log
     * at end of speech.
     */
    private long totalShorts = 0;
    private long encodeNanos = 0;

    public static final com.gardelia.speexjni.BandMode wideBandMode = com.gardelia.speexjni.BandMode.WIDE_BAND;

    public AudioSpeexEncoder(AudioListener listener) {

        encoder = new SpeexEncoder(wideBandMode, 8);
        frameSize = encoder.frameSize();
        // Holds the encoded bytes of a single call; it is cleared at the start of each consume or
        // encodeAll.
        outBuffer = ByteBuffer.allocate(frameSize * 2);
        frameBuffer = new short[frameSize];
    }

    @Override
    final void consume(byte[] audioInBytes, int size, int isEndOfSpeech) {
        ByteBuffer outByteBuffer = outBuffer;
        ((Buffer) outByteBuffer).clear();
        if (size > 0) {
            ByteBuffer audioInBuffer = ByteBuffer.wrap(audioInBytes, 0, size);
            // Samples are read as little-endian 16-bit values; an odd trailing byte is left out
            // because the short view counts whole pairs only.
            ShortBuffer audioInShort = audioInBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            AudioLog.debug(TAG, "length of audioInShort.remaining() = " + audioInShort.remaining());
            while (audioInShort.remaining() > 0) {
                // Example with a 320-sample frame: 500 samples at fillOffset 0 fill one frame,
                // which is encoded, and park the last 180 with fillOffset 180; a next call of 200
                // samples tops that frame up with 140 and parks 60.
                if (audioInShort.remaining() >= frameSize - fillOffset) {
                    audioInShort.get(frameBuffer, fillOffset, frameSize - fillOffset);
                    fillOffset = 0;
                } else {
                    int len = audioInShort.remaining();
                    audioInShort.get(frameBuffer, fillOffset, len);
                    fillOffset += len;
                }
                // encode a full frame, or the partial one at the end of speech
                if (fillOffset == 0 || isEndOfSpeech < 0) {
                    // The whole frame length is counted, even for a padded final frame.
                    totalShorts += frameBuffer.length;
                    long st1 = System.nanoTime();
                    byte[] result = encoder.encodeFrame(frameBuffer);
                    encodeNanos = System.nanoTime() - st1 + encodeNanos;
                    outByteBuffer.put(result);
                    // Zeroing after each encode means a partial frame flushed at end of speech is
                    // padded with silence rather than old samples.
                    Arrays.fill(frameBuffer, (short) 0);
                }
            }
        }
        if (isEndOfSpeech < 0) {
            // Duration assumes 16000 samples per second; e.g. 32000 samples give 2.0 s, and
            // 40,000,000 ns of encoding then logs 20.0.
            double avgSeconds = totalShorts / 16000.0;
            double costsPerSec = encodeNanos / (avgSeconds * 1000000);
            AudioLog.info(TAG, "total encode" + totalShorts + " shorts total cost=" + encodeNanos + "ns");
            AudioLog.info(TAG, "costPerSec=" + costsPerSec);
        }
        int length = outBuffer.position();
        AudioLog.debug(TAG, "size before encode = " + size + " size after code = " + length);
        if (length > 0) {
            // Only the first length bytes of the reused backing array are valid; the next call
            // overwrites it.
            super.consume(outBuffer.array(), length, isEndOfSpeech);
        } else if (isEndOfSpeech < 0) {
            // With no encoded bytes, an end-of-speech call still forwards a null, zero-length
            // buffer so the end marker reaches the next consumer.
            super.consume(null, 0, isEndOfSpeech);
        }
    }

    public final byte[] encodeAll(byte[] audioInBytes, int size, int isEndOfSpeech) {
        // A null input produces no output and only logs stats when it ends speech.
        if (audioInBytes == null) {
            if (isEndOfSpeech < 0) {
                logStats();
            }
            return null;
        } else {
            ByteBuffer outByteBuffer = outBuffer;
            ((Buffer) outByteBuffer).clear();
            if (size > 0) {
                ByteBuffer audioInBuffer = ByteBuffer.wrap(audioInBytes, 0, size);
                ShortBuffer audioInShort = audioInBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                AudioLog.debug(TAG, "length of audioInShort.remaining() = " + audioInShort.remaining());
                while (audioInShort.remaining() > 0) {
                    if (audioInShort.remaining() >= frameSize - fillOffset) {
                        audioInShort.get(frameBuffer, fillOffset, frameSize - fillOffset);
                        fillOffset = 0;
                    } else {
                        int len = audioInShort.remaining();
                        audioInShort.get(frameBuffer, fillOffset, len);
                        fillOffset += len;
                    }
                    // encode a full frame, or the partial one at the end of speech
                    if (fillOffset == 0 || isEndOfSpeech < 0) {
                        totalShorts += frameBuffer.length;
                        long st1 = System.nanoTime();
                        byte[] result = encoder.encodeFrame(frameBuffer);
                        encodeNanos = System.nanoTime() - st1 + encodeNanos;
                        outByteBuffer.put(result);
                        Arrays.fill(frameBuffer, (short) 0);
                    }
                }
            }
            if (isEndOfSpeech < 0) {
                logStats();
            }
            int length = outBuffer.position();
            AudioLog.debug(TAG, "size before encode = " + size + " size after code = " + length);
            if (length > 0) {
                // A copy is returned because outBuffer is overwritten by the next call.
                return Arrays.copyOf(outBuffer.array(), length);
            } else {
                return null;
            }
        }
    }

    private void logStats() {
        double avgSeconds = totalShorts / 16000.0;
        // Adding 0.5 keeps the divisor above zero when no samples were encoded.
        double costsPerSec = encodeNanos / (avgSeconds * 1000000 + 0.5);
        AudioLog.info(TAG, "total encode" + totalShorts + " shorts total cost=" + encodeNanos + "ns");
        AudioLog.info(TAG, "costPerSec=" + costsPerSec);
    }

    @Override
    final void start(UUID requestId, WendaHelper helper) {
        // Counters restart per request so the cost log covers only that request.
        totalShorts = 0;
        encodeNanos = 0;
        super.start(requestId, helper);
    }

    @Override
    final void reset() {
        super.reset();
    }

    @Override
    final void release() {
        AudioLog.debug(TAG, "release");
        super.release();
    }
}
