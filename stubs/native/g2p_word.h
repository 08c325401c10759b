/*
 * Part of the stand-ins for the vendor Chinese and Japanese G2P libraries (libG2PzhCN.so and the
 * others; included by their .c files, which define the four source_ and syllable functions below
 * and export the natives of their G2P class with G2P_LIBRARY):
 * - g2pInitByconfig(path): reads the first line of the pack's G2P configuration, which names what
 *   the library converts with, and opens it; 1 when both worked, 0 when not (the callers' failure
 *   value). Safe to call again.
 * - g2pBystring(word): "word<TAB>phones\n", the phones of the word's syllables in turn (Latin
 *   letters by the rules of g2p_letters.h, '_' and spaces silent); "" when a character can't be
 *   read. The line carries its own newline, as the list-command writers write it as it is (the
 *   other writers add one more, an empty line a dictionary skips).
 * - g2pFiniAll(): closes what init opened; 0.
 */
#include <jni.h>
#include <stdio.h>
#include "g2p_letters.h"

/* Opens what the configuration line names; 1 when it worked, else 0. */
static int source_open(const char *config);
static void source_close(void);
/* The text to read for the len bytes of a word at text, in a new buffer (NULL when it can't). */
static char *source_text(const char *text, size_t len);
/*
 * Appends to out (size n) the phones of the syllable at s, a non-ASCII character with left bytes
 * of text from it; the bytes it took, 0 when it can't be read.
 */
static size_t syllable(const char *s, size_t left, char *out, size_t n);

/* The bytes of the UTF-8 character that starts with byte c. */
static size_t char_bytes(unsigned char c)
{
    return c < 0x80 ? 1 : c < 0xE0 ? 2 : c < 0xF0 ? 3 : 4;
}

static int config_init(JNIEnv *env, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    char line[256] = "";

    (*env)->ReleaseStringUTFChars(env, path, p);
    source_close();
    if (f == NULL) {
        return 0;
    }
    if (fgets(line, sizeof(line), f) == NULL) {
        line[0] = '\0';
    }
    fclose(f);
    line[strcspn(line, "\r\n")] = '\0';
    return source_open(line);
}

/*
 * Appends syllable syl as its initial, the first of initials (NULL-ended, longer ones first) that
 * starts it, and its final: "zhang" -> "zh ang"; a syllable that is only an initial stays whole.
 */
static void put_syllable(char *out, size_t n, const char *syl, const char *const *initials)
{
    size_t k;

    for (k = 0; initials[k] != NULL; k++) {
        size_t len = strlen(initials[k]);
        if (strncmp(syl, initials[k], len) == 0 && syl[len] != '\0') {
            put_phones(out, n, initials[k]);
            put_phones(out, n, syl + len);
            return;
        }
    }
    put_phones(out, n, syl);
}

static jstring word_line(JNIEnv *env, jstring in)
{
    const char *w = (*env)->GetStringUTFChars(env, in, NULL);
    const char *start;
    size_t len;
    size_t i = 0;
    char out[2048] = "";
    char *text;
    size_t took = 1;
    jstring result;

    inner_part(w, &start, &len);
    text = source_text(start, len);
    len = text == NULL ? 0 : strlen(text);
    while (i < len && took > 0) {
        if ((unsigned char) text[i] < 0x80) {
            /* A run of ASCII: letters by the Latin rules, the rest silent. */
            size_t end = i;
            while (end < len && (unsigned char) text[end] < 0x80) {
                end++;
            }
            letters_to_phones(text + i, end - i, out, sizeof(out));
            i = end;
        } else {
            took = syllable(text + i, len - i, out, sizeof(out));
            i += took;
        }
    }
    if (text != NULL && took > 0 && out[0] != '\0') {
        size_t total = strlen(w) + strlen(out) + 3;
        char *line = malloc(total);
        snprintf(line, total, "%s\t%s\n", w, out);
        result = (*env)->NewStringUTF(env, line);
        free(line);
    } else {
        result = (*env)->NewStringUTF(env, "");
    }
    free(text);
    (*env)->ReleaseStringUTFChars(env, in, w);
    return result;
}

/* The three natives of a G2P class, e.g. G2P_LIBRARY(Java_com_samsung_g2p_ChineseG2P). */
#define G2P_LIBRARY(PREFIX) \
JNIEXPORT jint JNICALL PREFIX##_g2pFiniAll(JNIEnv *env, jclass cls) \
{ \
    source_close(); \
    return 0; \
} \
JNIEXPORT jint JNICALL PREFIX##_g2pInitByconfig(JNIEnv *env, jclass cls, jstring path) \
{ \
    return config_init(env, path); \
} \
JNIEXPORT jstring JNICALL PREFIX##_g2pBystring(JNIEnv *env, jclass cls, jstring in) \
{ \
    return word_line(env, in); \
}
