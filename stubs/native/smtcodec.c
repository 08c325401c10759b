/*
 * Stand-in for the vendor native codec library libsmtcodec.so behind
 * com.samsung.SMTCodec.NativeCodec. It decodes Opus packets with the system libopus into 16-bit
 * little-endian mono PCM at 24000 Hz, the rate the client asks the server for. One decoder serves
 * the process; VoiceCodec makes the calls under one lock.
 */
#include <jni.h>
#include <opus/opus.h>
#include <stdlib.h>

#define RATE 24000

static OpusDecoder *decoder;

/* Creates the decoder unless it exists. */
JNIEXPORT void JNICALL Java_com_samsung_SMTCodec_NativeCodec_initialize(JNIEnv *env, jobject self)
{
    int error;

    if (decoder == NULL) {
        decoder = opus_decoder_create(RATE, 1, &error);
    }
}

/*
 * Decodes the packet in[offset, offset + size) into out, starting at byte `bytes` of out.
 * Returns the PCM bytes written, or -1.
 */
JNIEXPORT jint JNICALL Java_com_samsung_SMTCodec_NativeCodec_OPUS_1Decode(JNIEnv *env, jobject self,
        jbyteArray in, jint offset, jint size, jint bytes, jbyteArray out)
{
    jint room = ((*env)->GetArrayLength(env, out) - bytes) / 2;
    jbyte *packet;
    opus_int16 *pcm;
    unsigned char *le;
    int samples;
    int i;

    if (decoder == NULL || room <= 0) {
        return -1;
    }
    pcm = malloc(room * sizeof(opus_int16));
    packet = (*env)->GetByteArrayElements(env, in, NULL);
    samples = opus_decode(decoder, (const unsigned char *) packet + offset, size, pcm, room, 0);
    (*env)->ReleaseByteArrayElements(env, in, packet, JNI_ABORT);
    if (samples > 0) {
        le = (unsigned char *) pcm;
        for (i = 0; i < samples; i++) {
            opus_int16 s = pcm[i];
            le[2 * i] = s & 0xff;
            le[2 * i + 1] = (s >> 8) & 0xff;
        }
        (*env)->SetByteArrayRegion(env, out, bytes, samples * 2, (jbyte *) le);
    }
    free(pcm);
    return samples < 0 ? -1 : samples * 2;
}

/* Resets the decoder state, so the next stream starts fresh. */
JNIEXPORT void JNICALL Java_com_samsung_SMTCodec_NativeCodec_OPUS_1Release(JNIEnv *env, jobject self)
{
    if (decoder != NULL) {
        opus_decoder_ctl(decoder, OPUS_RESET_STATE);
    }
}

/* Frees the decoder. */
JNIEXPORT void JNICALL Java_com_samsung_SMTCodec_NativeCodec_terminate(JNIEnv *env, jobject self)
{
    if (decoder != NULL) {
        opus_decoder_destroy(decoder);
        decoder = NULL;
    }
}
