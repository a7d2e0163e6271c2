/*
 * Stand-in for the app's native library libqihoospeech.so (not the original): the native methods of
 * com.gardelia.speexjni.SpeexEncoder, com.qihoo.denoise.NoiseSuppression and
 * com.qihoo.sphinxbaseVad.SphinxbaseVader, written from their Java callers.
 * Speex encoding is Debian's libspeex, noise suppression libspeexdsp's preprocessor, and the voice
 * activity detector an energy detector driven by the JSON thresholds the caller passes.
 * The last part serves the speech server stand-in (stubs/server/standin/SpeechApi): Speex decoding.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o target/native/libqihoospeech.so stubs/native/qihoospeech.c -lspeex -lspeexdsp -lm
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_preprocess.h>

#define SLOTS 64

/* Handles are small ints: index + 1 into a table of pointers. */
static void *slots[SLOTS];

static int put_slot(void *p) {
    for (int i = 0; i < SLOTS; i++)
        if (!slots[i]) { slots[i] = p; return i + 1; }
    return -1;
}

static void *get_slot(int h) { return (h > 0 && h <= SLOTS) ? slots[h - 1] : NULL; }

/* ---- Speex encoder ---- */

typedef struct { void *state; SpeexBits bits; int frame; } Encoder;

static const SpeexMode *mode_of(int band) {
    return speex_lib_get_mode(band == 2 ? SPEEX_MODEID_UWB : band == 1 ? SPEEX_MODEID_WB : SPEEX_MODEID_NB);
}

JNIEXPORT jint JNICALL Java_com_gardelia_speexjni_SpeexEncoder_allocate(JNIEnv *env, jclass c, jint band, jint quality) {
    Encoder *e = calloc(1, sizeof(Encoder));
    e->state = speex_encoder_init(mode_of(band));
    speex_encoder_ctl(e->state, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(e->state, SPEEX_GET_FRAME_SIZE, &e->frame);
    speex_bits_init(&e->bits);
    return put_slot(e);
}

JNIEXPORT void JNICALL Java_com_gardelia_speexjni_SpeexEncoder_deallocate(JNIEnv *env, jclass c, jint h) {
    Encoder *e = get_slot(h);
    if (!e) return;
    speex_bits_destroy(&e->bits);
    speex_encoder_destroy(e->state);
    free(e);
    slots[h - 1] = NULL;
}

JNIEXPORT jint JNICALL Java_com_gardelia_speexjni_SpeexEncoder_getFrameSize(JNIEnv *env, jclass c, jint h) {
    Encoder *e = get_slot(h);
    return e ? e->frame : -1;
}

/* Encodes exactly one frame and returns its bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_gardelia_speexjni_SpeexEncoder_encode(JNIEnv *env, jclass c, jint h, jshortArray data) {
    Encoder *e = get_slot(h);
    if (!e || (*env)->GetArrayLength(env, data) < e->frame) return NULL;
    jshort *pcm = (*env)->GetShortArrayElements(env, data, NULL);
    speex_bits_reset(&e->bits);
    speex_encode_int(e->state, pcm, &e->bits);
    (*env)->ReleaseShortArrayElements(env, data, pcm, JNI_ABORT);
    char out[2048];
    int n = speex_bits_write(&e->bits, out, sizeof out);
    jbyteArray result = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, result, 0, n, (jbyte *) out);
    return result;
}

/* ---- Noise suppression: 10 ms frames ---- */

typedef struct { SpeexPreprocessState *st; int frame; } Denoiser;

JNIEXPORT jint JNICALL Java_com_qihoo_denoise_NoiseSuppression_nCreate(JNIEnv *env, jclass c) {
    return put_slot(calloc(1, sizeof(Denoiser)));
}

JNIEXPORT jint JNICALL Java_com_qihoo_denoise_NoiseSuppression_nFree(JNIEnv *env, jclass c, jint h) {
    Denoiser *d = get_slot(h);
    if (!d) return -1;
    if (d->st) speex_preprocess_state_destroy(d->st);
    free(d);
    slots[h - 1] = NULL;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_qihoo_denoise_NoiseSuppression_nInit(JNIEnv *env, jclass c, jint h, jint rate) {
    Denoiser *d = get_slot(h);
    if (!d || rate <= 0) return -1;
    if (d->st) speex_preprocess_state_destroy(d->st);
    d->frame = rate / 100;
    d->st = speex_preprocess_state_init(d->frame, rate);
    return d->st ? 0 : -1;
}

/* mode 0 turns denoising off, any other mode on. */
JNIEXPORT jint JNICALL Java_com_qihoo_denoise_NoiseSuppression_nSetPolicy(JNIEnv *env, jclass c, jint h, jint mode) {
    Denoiser *d = get_slot(h);
    if (!d || !d->st) return -1;
    int on = mode != 0;
    speex_preprocess_ctl(d->st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_qihoo_denoise_NoiseSuppression_nProcess(JNIEnv *env, jclass c, jint h, jshortArray src, jshortArray dst) {
    Denoiser *d = get_slot(h);
    if (!d || !d->st || (*env)->GetArrayLength(env, src) < d->frame || (*env)->GetArrayLength(env, dst) < d->frame) return -1;
    jshort *out = (*env)->GetShortArrayElements(env, dst, NULL);
    (*env)->GetShortArrayRegion(env, src, 0, d->frame, out);
    speex_preprocess_run(d->st, out);
    (*env)->ReleaseShortArrayElements(env, dst, out, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_qihoo_denoise_NoiseSuppression_nFrameSize(JNIEnv *env, jclass c, jint h) {
    Denoiser *d = get_slot(h);
    return (d && d->st) ? d->frame : 160;
}

/* ---- Voice activity detection: one global detector ---- */

#define VAD_FRAME 160

static struct {
    int on, leader, trailer, sil_onset;
    double min_noise, delta_speech, delta_sil, adapt_rate, noise;
    int in_speech, silent, held, wpos;
    short *ring; /* the last `leader` non-speech frames, played before speech */
} vad;

static double json_num(const char *json, const char *key, double dflt) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\"", key);
    const char *p = strstr(json, pat);
    if (!p || !(p = strchr(p + strlen(pat), ':'))) return dflt;
    return strtod(p + 1, NULL);
}

JNIEXPORT void JNICALL Java_com_qihoo_sphinxbaseVad_SphinxbaseVader_FreeSphinxbaseVader(JNIEnv *env, jclass c) {
    free(vad.ring);
    memset(&vad, 0, sizeof vad);
}

JNIEXPORT jint JNICALL Java_com_qihoo_sphinxbaseVad_SphinxbaseVader_InitSphinxbaseVader(JNIEnv *env, jclass c, jstring config, jint rate) {
    Java_com_qihoo_sphinxbaseVad_SphinxbaseVader_FreeSphinxbaseVader(env, c);
    if (!config || rate != 16000) return -1;
    const char *json = (*env)->GetStringUTFChars(env, config, NULL);
    vad.min_noise = json_num(json, "min_noise", 20);
    vad.delta_speech = json_num(json, "delta_speech", 17);
    vad.delta_sil = json_num(json, "delta_sil", 10);
    vad.leader = (int) json_num(json, "leader", 5);
    vad.trailer = (int) json_num(json, "trailer", 15);
    vad.sil_onset = (int) json_num(json, "sil_onset", 12);
    vad.adapt_rate = json_num(json, "adapt_rate", 0);
    (*env)->ReleaseStringUTFChars(env, config, json);
    vad.noise = vad.min_noise;
    vad.ring = calloc((vad.leader > 0 ? vad.leader : 1) * VAD_FRAME, sizeof(short));
    vad.on = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_qihoo_sphinxbaseVad_SphinxbaseVader_GetSphinxSamplesPerFrame(JNIEnv *env, jclass c) {
    return VAD_FRAME;
}

/* One call gets at most an 8-frame block, plus the held leader frames on speech onset. */
JNIEXPORT jint JNICALL Java_com_qihoo_sphinxbaseVad_SphinxbaseVader_GetSphinxBaseVaderBufferSize(JNIEnv *env, jclass c) {
    return (8 + vad.leader + 1) * VAD_FRAME;
}

static void set_integer(JNIEnv *env, jobject box, int value) {
    if (!box) return;
    jfieldID f = (*env)->GetFieldID(env, (*env)->FindClass(env, "java/lang/Integer"), "value", "I");
    (*env)->SetIntField(env, box, f, value);
}

/* Classifies inLen samples frame by frame and copies speech frames (with leader and trailer) to out.
 * The number of samples read and written go into the two Integer arguments. */
JNIEXPORT jint JNICALL Java_com_qihoo_sphinxbaseVad_SphinxbaseVader_SphinxbaseVad(JNIEnv *env, jclass c,
        jshortArray in, jint inLen, jobject readOut, jshortArray out, jint outCap, jobject outLenOut, jint isEnd) {
    int written = 0;
    if (!vad.on) { set_integer(env, readOut, 0); set_integer(env, outLenOut, 0); return -1; }
    jshort *pcm = (*env)->GetShortArrayElements(env, in, NULL);
    jshort *dst = (*env)->GetShortArrayElements(env, out, NULL);
    for (int pos = 0; pos < inLen; pos += VAD_FRAME) {
        int n = inLen - pos < VAD_FRAME ? inLen - pos : VAD_FRAME;
        double power = 0;
        for (int i = 0; i < n; i++) power += (double) pcm[pos + i] * pcm[pos + i];
        double level = 10 * log10(power / n + 1);
        if (!vad.in_speech && level > vad.noise + vad.delta_speech) {
            vad.in_speech = 1;
            vad.silent = 0;
            for (int k = 0; k < vad.held && written + VAD_FRAME <= outCap; k++, written += VAD_FRAME)
                memcpy(dst + written, vad.ring + ((vad.wpos - vad.held + k + vad.leader) % vad.leader) * VAD_FRAME, VAD_FRAME * sizeof(short));
            vad.held = 0;
        }
        if (vad.in_speech) {
            if (vad.silent < vad.trailer && written + n <= outCap) {
                memcpy(dst + written, pcm + pos, n * sizeof(short));
                written += n;
            }
            if (level < vad.noise + vad.delta_sil) {
                if (++vad.silent >= vad.sil_onset) vad.in_speech = 0;
            } else {
                vad.silent = 0;
            }
        } else {
            vad.noise += vad.adapt_rate * (level - vad.noise);
            if (vad.noise < vad.min_noise) vad.noise = vad.min_noise;
            if (vad.leader > 0 && n == VAD_FRAME) {
                memcpy(vad.ring + vad.wpos * VAD_FRAME, pcm + pos, VAD_FRAME * sizeof(short));
                vad.wpos = (vad.wpos + 1) % vad.leader;
                vad.held = vad.held < vad.leader ? vad.held + 1 : vad.leader;
            }
        }
    }
    (*env)->ReleaseShortArrayElements(env, in, pcm, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, out, dst, 0);
    if (isEnd) { vad.in_speech = 0; vad.held = 0; }
    set_integer(env, readOut, inLen);
    set_integer(env, outLenOut, written);
    return 0;
}

/* ---- For the speech server stand-in: decodes concatenated CBR Speex frames to PCM ---- */

JNIEXPORT jshortArray JNICALL Java_standin_SpeechApi_00024Native_decode(JNIEnv *env, jclass c, jbyteArray data, jint band, jint quality) {
    const SpeexMode *mode = mode_of(band);
    void *enc = speex_encoder_init(mode), *dec = speex_decoder_init(mode);
    int frame, n = (*env)->GetArrayLength(env, data);
    SpeexBits bits;
    speex_bits_init(&bits);
    /* The frame length in bytes is that of one encoded frame at this band and quality. */
    speex_encoder_ctl(enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(enc, SPEEX_GET_FRAME_SIZE, &frame);
    short *pcm = calloc(frame, sizeof(short));
    speex_encode_int(enc, pcm, &bits);
    int bytes = speex_bits_nbytes(&bits);
    int frames = n / bytes;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jshortArray result = (*env)->NewShortArray(env, frames * frame);
    for (int i = 0; i < frames; i++) {
        speex_bits_read_from(&bits, (char *) in + i * bytes, bytes);
        speex_decode_int(dec, &bits, pcm);
        (*env)->SetShortArrayRegion(env, result, i * frame, frame, pcm);
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    free(pcm);
    speex_bits_destroy(&bits);
    speex_encoder_destroy(enc);
    speex_decoder_destroy(dec);
    return result;
}
