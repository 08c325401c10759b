/*
 * Part of the stand-ins for the vendor table G2P libraries (libG2PzhCN.so and the other Chinese
 * and Japanese ones; included by their .c files, which export these as the natives of their G2P
 * class):
 * - table_init(path) for g2pInitByconfig: loads the pack's character table, lines
 *   "<character><TAB><phones>"; 1 when it was read, 0 when it can't be (the callers' failure
 *   value). Safe to call again.
 * - table_word(word) for g2pBystring: "word<TAB>phones\n", the phones of the word's characters in
 *   turn (Latin letters by the rules of g2p_letters.h, '_' and spaces silent); "" when a character
 *   is not in the table. The line carries its own newline, as the list-command writers write it as
 *   it is (the other writers add one more, an empty line a dictionary skips).
 * - table_fini() for g2pFiniAll: forgets the table; 0.
 */
#include <jni.h>
#include <stdio.h>
#include "g2p_letters.h"

#define MAX_ENTRIES 1024

static char *chars[MAX_ENTRIES];
static char *phones[MAX_ENTRIES];
static int entries;

static jint table_fini(void)
{
    int i;

    for (i = 0; i < entries; i++) {
        free(chars[i]);
        free(phones[i]);
    }
    entries = 0;
    return 0;
}

static jint table_init(JNIEnv *env, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    char line[256];

    (*env)->ReleaseStringUTFChars(env, path, p);
    table_fini();
    if (f == NULL) {
        return 0;
    }
    while (entries < MAX_ENTRIES && fgets(line, sizeof(line), f) != NULL) {
        char *tab = strchr(line, '\t');
        if (tab != NULL && tab > line) {
            *tab = '\0';
            tab[1 + strcspn(tab + 1, "\r\n")] = '\0';
            chars[entries] = strdup(line);
            phones[entries] = strdup(tab + 1);
            entries++;
        }
    }
    fclose(f);
    return 1;
}

/* The phones of the character of n bytes at c, or NULL. */
static const char *lookup(const char *c, size_t n)
{
    int i;

    for (i = 0; i < entries; i++) {
        if (strlen(chars[i]) == n && strncmp(chars[i], c, n) == 0) {
            return phones[i];
        }
    }
    return NULL;
}

static jstring table_word(JNIEnv *env, jstring in)
{
    const char *w = (*env)->GetStringUTFChars(env, in, NULL);
    const char *start;
    size_t len;
    size_t i = 0;
    char out[2048] = "";
    int known = 1;
    jstring result;

    inner_part(w, &start, &len);
    while (i < len && known) {
        unsigned char c = (unsigned char) start[i];
        size_t n = c < 0x80 ? 1 : c < 0xE0 ? 2 : c < 0xF0 ? 3 : 4;
        if (c < 0x80) {
            /* A run of ASCII: letters by the Latin rules, the rest silent. */
            size_t end = i;
            while (end < len && (unsigned char) start[end] < 0x80) {
                end++;
            }
            letters_to_phones(start + i, end - i, out, sizeof(out));
            i = end;
        } else {
            const char *p = lookup(start + i, n);
            if (p == NULL) {
                known = 0;
            } else {
                put_phones(out, sizeof(out), p);
            }
            i += n;
        }
    }
    if (known && out[0] != '\0') {
        size_t total = strlen(w) + strlen(out) + 3;
        char *line = malloc(total);
        snprintf(line, total, "%s\t%s\n", w, out);
        result = (*env)->NewStringUTF(env, line);
        free(line);
    } else {
        result = (*env)->NewStringUTF(env, "");
    }
    (*env)->ReleaseStringUTFChars(env, in, w);
    return result;
}

/* The three natives of a table G2P class, e.g. G2P_TABLE(Java_com_samsung_g2p_ChineseG2P). */
#define G2P_TABLE(PREFIX) \
JNIEXPORT jint JNICALL PREFIX##_g2pFiniAll(JNIEnv *env, jclass cls) \
{ \
    return table_fini(); \
} \
JNIEXPORT jint JNICALL PREFIX##_g2pInitByconfig(JNIEnv *env, jclass cls, jstring path) \
{ \
    return table_init(env, path); \
} \
JNIEXPORT jstring JNICALL PREFIX##_g2pBystring(JNIEnv *env, jclass cls, jstring in) \
{ \
    return table_word(env, in); \
}
