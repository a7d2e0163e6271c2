/*
 * Runs a native voice activity detector over 16-bit little-endian PCM and forwards only the audio
 * it reports as speech. Once start sets up the detector, consume collects samples into blocks of
 * eight detector frames. runVad processes each full block, plus the leftover at end of speech.
 * sendBuffer forwards the output in chunks of at most 3200 bytes with rising sequence numbers,
 * then a negated number as the end marker. With endpointing on, runVad also ends the request after
 * enough trailing silence, or reports error 6 when no speech appears in time; if the detector
 * fails to start, audio passes through unchanged.
 */
package com.qihoo.speechrecognition;

import com.qihoo.sphinxbaseVad.SphinxbaseVader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.UUID;

public final class AudioSphinxVader extends AudioDataConsumer {
    private static final String TAG = "AudioSphinxVader";

    private AudioListener listener;
    /**
     * True only between a successful start and the next reset or release; while false, consume
     * forwards input unchanged.
     */
    private boolean vadEnabled = false;
    /**
     * Copied from helper.enabled at start; selects whether runVad ends requests on silence or
     * missing speech.
     */
    private boolean usedEndPoint = false;
    private SphinxbaseVader vader = null;

    /**
     * Block size in samples, eight detector frames, and how many of those samples are already
     * filled.
     */
    private int frameCapacity = 0;
    private int bufferOffset = 0;
    /**
     * Capacity of vadOutBuffer as given by the native library, passed to the detector as the
     * output limit.
     */
    private int vadOutLength = 0;

    private short[] frameBuffer;
    private short[] vadOutBuffer;

    private int samplesPerFrame = 0;
    /**
     * Reused send chunk: 3200 bytes are 1600 samples, 0.1 s at 16 kHz.
     */
    private byte[] chunkBytes = new byte[3200];

    private boolean speechDetected = false;
    /**
     * Set once endpointing or the no-speech limit has ended the request; consume then drops
     * further input.
     */
    private boolean finished = false;
    private int silenceDuration = 0;
    /**
     * Trailing silence, in samples, tolerated after speech before endpointing: 11200 samples are
     * 0.7 s at 16 kHz.
     */
    private int maxSilenceDuration = 11200;
    private int noSpeechSamples = 0;
    private int noSpeechLimit = 3 * 16000;            // samples without speech (3 s at 16 kHz) before giving up

    /**
     * Sequence number of the last forwarded chunk; it turns negative on the end marker.
     */
    private int sendSeq = 0;
    private long totalSamples = 0;
    private long vadNanos = 0;
    /**
     * Detector settings passed to initVader on each start.
     */
    private String vadConfigJson = "{\"min_noise\":20,\"delta_speech\":17,\"delta_sil\":10,\"leader\":5,\"trailer\":15,\"sil_onset\":12,\"adapt_rate\":0.0}";

    public AudioSphinxVader(AudioListener audioListener) {
        listener = audioListener;
        vader = new SphinxbaseVader();
    }

    @Override
    final void consume(byte[] audioInBuffer, final int size, int isEndOfSpeech) {
        AudioLog.debug(TAG, "receive buffer length is:" + size + "," + "seq is:" + isEndOfSpeech);

        if (!vadEnabled) {
            super.consume(audioInBuffer, size, isEndOfSpeech);
        } else if (!finished) {
            // A negative sequence number from upstream means this is the last buffer of the
            // utterance.
            boolean bEndtoVad = (isEndOfSpeech < 0);
            ByteBuffer byteBuffer = ByteBuffer.wrap(audioInBuffer, 0, size);
            ShortBuffer shortBuffer = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();


            if (bEndtoVad) {
                // At end of speech, full blocks are processed as usual, then runVad(true) handles
                // the bufferOffset samples left over, which may be zero, and the native detector
                // is released.
                while (shortBuffer.remaining() > 0) {
                    if (shortBuffer.remaining() >= frameCapacity - bufferOffset) {
                        shortBuffer.get(frameBuffer, bufferOffset, frameCapacity - bufferOffset);
                        bufferOffset = 0;
                        runVad(false);
                    } else {
                        int temLen = shortBuffer.remaining();
                        shortBuffer.get(frameBuffer, bufferOffset, shortBuffer.remaining());
                        bufferOffset += temLen;

                    }
                }
                runVad(bEndtoVad);
                SphinxbaseVader.release();
            } else {
                // Otherwise only full blocks reach the detector; e.g. with 1280-sample blocks,
                // 3000 samples into an empty block run two blocks and leave 440 waiting in
                // frameBuffer for the next call.
                while (shortBuffer.remaining() > 0) {
                    if (shortBuffer.remaining() >= frameCapacity - bufferOffset) {
                        shortBuffer.get(frameBuffer, bufferOffset, frameCapacity - bufferOffset);
                        bufferOffset = 0;
                        runVad(bEndtoVad);
                    } else {
                        int temLen = shortBuffer.remaining();
                        shortBuffer.get(frameBuffer, bufferOffset, shortBuffer.remaining());
                        bufferOffset += temLen;

                    }
                }
            }
        }
    }

    private boolean runVad(boolean b_end) {
        Integer IntegerInLen = new Integer(0);
        Integer IntegerOutLen = new Integer(0);
        // Full blocks pass frameCapacity samples; the final call passes only the partial fill.
        int vadInLen = b_end ? bufferOffset : frameCapacity;
        AudioLog.debug("AudioSphinxVader", "sphinxbaseVad(beforVadBufferLen:" + frameCapacity
                + "beforVadBufferOffset:" + bufferOffset
                + "inlen:" + vadInLen
                + ",outlen:" + vadOutLength
                + ",bend=" + b_end + ")");

        long st1 = System.nanoTime();
        SphinxbaseVader.runVad(frameBuffer, vadInLen, IntegerInLen, vadOutBuffer, vadOutLength, IntegerOutLen, b_end ? 1 : 0);
        vadNanos = System.nanoTime() - st1 + vadNanos;
        totalSamples += vadInLen;
        int vadOutLen = IntegerOutLen;

        // A nonpositive output count sends nothing; e.g. 400 output samples become an 800-byte
        // buffer. The short view writes through without moving outbuffer's own position, so
        // sendBuffer reads from byte 0.
        int lengthInBytesToSend = (vadOutLen <= 0 ? 0 : vadOutLen) << 1;
        ByteBuffer outbuffer = ByteBuffer.allocate(lengthInBytesToSend).order(ByteOrder.LITTLE_ENDIAN);
        outbuffer.asShortBuffer().put(vadOutBuffer, 0, vadOutLen <= 0 ? 0 : vadOutLen);

        if (usedEndPoint) {
            if (finished) {
                return false;
            }
            // Until speech is first seen, processed samples count toward the no-speech limit; past
            // it the listener gets error 6 and the request is marked finished.
            if (!speechDetected) {
                noSpeechSamples += vadInLen;
                if (noSpeechSamples > noSpeechLimit) {
                    AudioLog.info(TAG, "used end point and no speech more than " + noSpeechSamples);
                    listener.onError(requestId, 6);
                    finished = true;
                    return false;
                }
            }
            // Silence only counts once speech has started, and never on the final call.
            boolean bSilence = vadOutLen <= 0 && speechDetected && !b_end && !finished;
            if (b_end) {
                AudioLog.info(TAG, "user endpoint");
                // On the final call the leftover output goes out with the end marker; with no
                // speech at all, only the error is reported.
                if (!speechDetected) {
                    listener.onError(requestId, 6);
                } else {
                    sendBuffer(outbuffer, true);
                }
            } else if (bSilence) {
                silenceDuration += vadInLen;
                AudioLog.info(TAG, "EndPointDuration=" + silenceDuration);
                // With 1280-sample blocks, nine silent blocks (11520 samples) pass the 11200
                // limit; any speech block in between resets the count.
                if (silenceDuration > maxSilenceDuration) {
                    AudioLog.info(TAG, "vader endpoint");
                    AudioLog.info(TAG, "vader call onEndOfSpeech!");
                    this.listener.onEndOfSpeech(requestId);
                    sendBuffer(outbuffer, true);
                    finished = true;
                }
            } else if (!finished && vadOutLen > 0) {
                AudioLog.debug(TAG, "speech!");
                speechDetected = true;
                silenceDuration = 0;
                sendBuffer(outbuffer, false);
            }
        } else {
            // Without endpointing, speech is forwarded as it appears, and the end marker follows
            // only on the final call, even when that call produces no output.
            if (vadOutLen > 0) {
                AudioLog.debug(TAG, "speech!");
                speechDetected = true;
                silenceDuration = 0;
                sendBuffer(outbuffer, b_end);
            } else {
                if (speechDetected && b_end) {
                    sendBuffer(outbuffer, b_end);
                }
            }
            // Input that never held speech is dropped and reported as error 6.
            if (b_end && !speechDetected) {
                AudioLog.debug(TAG, "no speech,this data has been discard!");
                listener.onError(requestId, 6);
            }
        }

        // The result is always false, and consume ignores it.
        return false;
    }

    private void sendBuffer(ByteBuffer buffer, boolean bEndOfSpeech) {
        // e.g. 7000 bytes go out as 3200, 3200 and 600 with sequence numbers 1, 2 and 3, each
        // copied into the same reused chunkBytes array.
        while (buffer.remaining() > 0) {
            int len = 0;
            if (buffer.remaining() > chunkBytes.length) {
                len = chunkBytes.length;
            } else {
                len = buffer.remaining();
            }

            buffer.get(chunkBytes, 0, len);
            sendSeq++;
            AudioLog.debug(TAG, "send buffer seq is:" + sendSeq + "length is" + len);
            super.consume(chunkBytes, len, sendSeq);
        }
        if (bEndOfSpeech) {
            // a negative sequence number marks the end of speech
            sendSeq++;
            // Following that example, the counter steps to 4 and the end marker is sent as -4 with
            // a null buffer.
            sendSeq = -sendSeq;
            AudioLog.debug(TAG, "send buffer seq is:" + sendSeq);
            super.consume(null, 0, sendSeq);
        }
        if (bEndOfSpeech) {
            // Audio length assumes 16000 samples per second; the logged figure is VAD nanoseconds
            // per microsecond of audio.
            double avgSeconds = totalSamples / 16000.0;
            double costsPerSec = vadNanos / (avgSeconds * 1000000);
            AudioLog.info(TAG, "total vad process " + totalSamples + " shorts total cost=" + vadNanos + "ns");
            AudioLog.info(TAG, "costPerSec=" + costsPerSec);
        }
    }

    @Override
    final void start(UUID requestId, WendaHelper helper) {
        AudioLog.debug(TAG, "startNewRequest");
        vadNanos = 0;
        totalSamples = 0;
        finished = false;
        // Any detector state from an earlier request is released before initializing at 16000 Hz;
        // a -1 result leaves VAD off, so this request passes through.
        SphinxbaseVader.release();
        if (-1 == SphinxbaseVader.initVader(vadConfigJson, 16000)) {
            AudioLog.warn(TAG, "SphinxbaseVader init failure! this request not use vad!");
            vadEnabled = false;
        } else {
            usedEndPoint = helper.enabled;
            AudioLog.info(TAG, "bUsedEndPoint=" + helper.enabled);
            vadEnabled = true;
            sendSeq = 0;
            speechDetected = false;
            silenceDuration = 0;
            noSpeechSamples = 0;
            // Buffers are sized from the native library: input blocks of eight frames and output
            // of getBufferSize samples.
            samplesPerFrame = SphinxbaseVader.getSamplesPerFrame();
            frameCapacity = samplesPerFrame << 3;
            frameBuffer = new short[samplesPerFrame << 3];
            bufferOffset = 0;
            vadOutLength = SphinxbaseVader.getBufferSize();
            vadOutBuffer = new short[vadOutLength];
            AudioLog.debug(TAG, "sphinx vad spf=" + samplesPerFrame);
        }

        super.start(requestId, helper);
    }


    @Override
    final void reset() {
        AudioLog.debug(TAG, "reset");
        sendSeq = 0;
        // With VAD disabled, any later consume passes audio through until the next start.
        vadEnabled = false;
        SphinxbaseVader.release();
        super.reset();
    }

    @Override
    final void release() {
        AudioLog.debug(TAG, "release");
        sendSeq = 0;
        // Releasing also disables VAD, so late input is forwarded unchanged rather than sent to a
        // freed detector.
        vadEnabled = false;

        SphinxbaseVader.release();
        AudioLog.debug(TAG, "finish release");
        super.release();
    }

}
