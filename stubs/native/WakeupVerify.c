/*
 * Stand-in for the vendor keyword-spotting library libWakeupVerify.so behind
 * com.samsung.voicewakeup.verify.WakeupVerify. It knows no keyword: VerifyInit succeeds when the
 * model files of its mode exist, and VerifyRun reports a hit when a run of loud 10 ms frames (RMS
 * over LOUD), at least MIN_RUN frames long, has ended in a quiet frame, i.e. after the phrase.
 * The hit reads "keyword <start>-<end> ms", counted from VerifyInit; no hit gives null.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

#define FRAME 160   /* samples: 10 ms at 16 kHz */
#define LOUD 1000   /* RMS of a loud frame */
#define MIN_RUN 20  /* frames: 0.2 s */

static int ready;
static int debug;
static long frames;        /* whole frames seen since VerifyInit */
static long run;           /* loud frames in the current run */
static int filled;         /* samples of the current frame so far */
static long long energy;   /* their sum of squares */

static int exists(JNIEnv *env, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = p != NULL && p[0] != '\0' && access(p, R_OK) == 0;

    if (p != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return ok;
}

/* mode 0: speaker verification (ubm, data); 1: keyword (net, grammar); 2: both. 0 or -1. */
JNIEXPORT jint JNICALL Java_com_samsung_voicewakeup_verify_WakeupVerify_VerifyInit(JNIEnv *env,
        jobject self, jstring dnnnet, jstring arpa, jstring ubm, jstring data, jstring model,
        jint mode, jint kwdMode, jint svMode, jint kwdScoreSel)
{
    int ok = 1;

    if (mode != 0) {
        ok = exists(env, dnnnet) && exists(env, arpa);
    }
    if (mode != 1) {
        ok = ok && exists(env, ubm) && exists(env, data);
    }
    ready = ok;
    frames = run = filled = 0;
    energy = 0;
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_samsung_voicewakeup_verify_WakeupVerify_VerifyDeinit(JNIEnv *env,
        jobject self)
{
    ready = 0;
    return 0;
}

/* data: samples at 16 kHz, count: how many of them to take. */
JNIEXPORT jstring JNICALL Java_com_samsung_voicewakeup_verify_WakeupVerify_VerifyRun(JNIEnv *env,
        jobject self, jshortArray data, jlong count, jlong rate)
{
    char hit[64];
    int found = 0;
    jsize n;
    jshort *s;
    jsize i;

    if (!ready || data == NULL) {
        return NULL;
    }
    n = (*env)->GetArrayLength(env, data);
    if (count < n) {
        n = count < 0 ? 0 : (jsize) count;
    }
    s = (*env)->GetShortArrayElements(env, data, NULL);
    for (i = 0; i < n; i++) {
        energy += (long long) s[i] * s[i];
        if (++filled < FRAME) {
            continue;
        }
        if (energy > (long long) LOUD * LOUD * FRAME) {
            run++;
        } else {
            if (run >= MIN_RUN && !found) {
                snprintf(hit, sizeof hit, "keyword %ld-%ld ms", (frames - run) * 10, frames * 10);
                found = 1;
            }
            run = 0;
        }
        frames++;
        filled = 0;
        energy = 0;
    }
    (*env)->ReleaseShortArrayElements(env, data, s, JNI_ABORT);
    if (!found) {
        return NULL;
    }
    if (debug) {
        fprintf(stderr, "WakeupVerify: %s\n", hit);
    }
    return (*env)->NewStringUTF(env, hit);
}

JNIEXPORT void JNICALL Java_com_samsung_voicewakeup_verify_WakeupVerify_SetDebugMode(JNIEnv *env,
        jobject self, jboolean on)
{
    debug = on;
}

/* 1.0.4, the version the Java side names. */
JNIEXPORT jint JNICALL Java_com_samsung_voicewakeup_verify_WakeupVerify_VerifyVersion(JNIEnv *env,
        jclass cls)
{
    return 104;
}
