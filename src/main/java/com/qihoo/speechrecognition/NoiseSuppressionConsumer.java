/*
 * Chain node that runs audio through the native NoiseSuppression filter in fixed-size frames. The
 * constructor creates the filter, initializes it at 16000 and sets policy 1. If creating or
 * initializing fails, the node stays disabled and forwards packets unchanged. consume reads
 * little-endian 16-bit samples, carries an incomplete frame across packets in inputFrame and
 * pendingSamples, and forwards only denoised frames. start clears the timing totals, the last
 * packet logs them, and release destroys the filter.
 */
package com.qihoo.speechrecognition;

import com.qihoo.denoise.NoiseSuppression;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.UUID;

final class NoiseSuppressionConsumer extends AudioDataConsumer {
    private boolean enabled = false;

    // stats
    private long totalSamples = 0;
    /**
     * Nanoseconds spent in native processing and samples processed in the current request; they
     * are used only for the log on the last packet.
     */
    private long processNanos = 0;

    private NoiseSuppression suppressor = new NoiseSuppression();
    private short[] inputFrame;
    private short[] outputFrame;
    /**
     * Samples per frame as reported by the filter; inputFrame and outputFrame have this length.
     */
    private int frameSize;
    /**
     * Samples already copied into inputFrame for a frame that is not yet complete. Only reset
     * clears it, and the service resets the chain before each start.
     */
    private int pendingSamples;

    public NoiseSuppressionConsumer() {
        if (false == suppressor.create()) {
            enabled = false;
            suppressor = null;
        } else {
            if (false == suppressor.init(16000)) {
                enabled = false;
                suppressor.destroy();
                suppressor = null;
            } else {
                suppressor.setPolicy(1);

                enabled = true;
                frameSize = suppressor.frameSize();
                AudioLog.info("AudioNoiseSuppresser", "mFrameSize="
                        + frameSize);
                
                this.inputFrame = new short[frameSize];
                this.outputFrame = new short[frameSize];
            }
        }
    }
    
    @Override
    final void consume(byte[] data, int len, int seqNo) {
        if (!enabled) {
            super.consume(data, len, seqNo);
            return;
        }

        // Denoise frame by frame; a partial frame waits for more data,
        // or is processed zero-padded on the last packet.
        ByteBuffer outputStream = ByteBuffer.allocate(len + (frameSize << 2))
                .order(ByteOrder.LITTLE_ENDIAN);
        // The output has room for len bytes plus two more frames, because carried samples and the
        // zero padding on the last packet can add output. Example: with frameSize 160, 100 carried
        // samples plus 300 new ones on the last packet give three frames, 480 samples, more than
        // the 300 that came in plus one frame.
        ShortBuffer shortOutputStream = outputStream.asShortBuffer();
        shortOutputStream.clear();

        if (len > 0) {
            // Bytes are read as little-endian 16-bit samples; an odd last byte belongs to no
            // sample.
            ShortBuffer audioIn = ByteBuffer.wrap(data, 0, len)
                    .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            AudioLog.debug("AudioNoiseSuppresser",
                    "length of audioInShort.remaining() = " + audioIn.remaining());

            while (audioIn.remaining() > 0) {
                // Either completes the current frame or, if too few samples remain, copies them
                // all and records the count. Example: with frameSize 160, nothing pending and 400
                // samples on a non-final packet, two frames are processed and 80 samples stay
                // pending. 320 samples, 640 bytes, go out.
                if (audioIn.remaining() >= frameSize - pendingSamples) {
                    audioIn.get(inputFrame, pendingSamples, frameSize - pendingSamples);
                    pendingSamples = 0;
                } else {
                    int tmpLen = audioIn.remaining();
                    audioIn.get(inputFrame, pendingSamples, tmpLen);
                    pendingSamples += tmpLen;
                }

                // On the last packet a partial frame is processed anyway, and the zero-fill after
                // each frame supplies its padding.
                if (pendingSamples != 0 && seqNo >= 0) {
                    continue;
                }

                long sttNs = System.nanoTime();
                suppressor.process(inputFrame, outputFrame);
                processNanos += System.nanoTime() - sttNs;
                // Counts the whole frame, padding included.
                totalSamples += this.inputFrame.length;
                shortOutputStream.put(outputFrame, 0, outputFrame.length);

                Arrays.fill(this.inputFrame, (short) 0);
            }
        }
        
        if (seqNo < 0) {
	        // The rate assumes the 16000 used at init. costPerSec is milliseconds of processing
	        // per second of audio: 32000 samples (2 s) and 10,000,000 ns give 5. With no samples
	        // it is 0/0, which yields NaN and is only logged.
	        double dur = totalSamples / 16000.0;
	        double costPerSec = processNanos / (dur * 1000000.0);
	        AudioLog.info("AudioNoiseSuppresser", "total ns process "
	                + totalSamples + " shorts total cost=" + processNanos + "ns");
	        AudioLog.info("AudioNoiseSuppresser", "costPerSec=" + costPerSec);
        }
        // Output length in bytes. It is 0 when the packet only filled a partial frame, and that
        // empty packet is still forwarded, so later nodes see its sequence number.
        len = shortOutputStream.position() << 1;
        AudioLog.info("AudioNoiseSuppresser", "seq=" + seqNo
                + " after ns len=" + len);
        
        super.consume(outputStream.array(), len, seqNo);
    }

    @Override
    final void start(UUID requestId, WendaHelper wendaConfig) {
        AudioLog.info("AudioNoiseSuppresser", "start new request!");
        processNanos = 0;
        totalSamples = 0;
        super.start(requestId, wendaConfig);
    }
    
    @Override
    final void reset() {
    	// Drops a partial frame left by an abandoned request.
    	pendingSamples = 0;    	
    	super.reset();
    }

    @Override
    final void release() {
    	if (suppressor != null) {
            suppressor.destroy();
        }
        super.release();
    }
}
