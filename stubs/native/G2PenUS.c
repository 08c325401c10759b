/*
 * Stand-in for libG2PenUS.so, the vendor US English G2P library a language pack carries in its
 * libs/ folder (loaded by com.samsung.g2p.G2PenUS with System.load). makeDictWithoutFileReading
 * adds one "word<TAB>phones" line per word to the output list, the phones coming from the plain
 * letter rules of g2p_letters.h; a word without letters gets no line. The config argument (the
 * model folder) is not needed by these rules. Returns 0.
 */
#include <jni.h>
#include <stdio.h>
#include "g2p_letters.h"

JNIEXPORT jint JNICALL Java_com_samsung_g2p_G2PenUS_makeDictWithoutFileReading(JNIEnv *env,
        jobject self, jobject words, jobject out, jstring config)
{
    jclass list = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, list, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    jmethodID add = (*env)->GetMethodID(env, list, "add", "(Ljava/lang/Object;)Z");
    jint count = (*env)->CallIntMethod(env, words, size);
    jint i;

    for (i = 0; i < count; i++) {
        jstring word = (jstring) (*env)->CallObjectMethod(env, words, get, i);
        const char *w = (*env)->GetStringUTFChars(env, word, NULL);
        const char *start;
        size_t len;
        char phones[1024] = "";

        inner_part(w, &start, &len);
        letters_to_phones(start, len, phones, sizeof(phones));
        if (phones[0] != '\0') {
            size_t n = strlen(w) + strlen(phones) + 2;
            char *line = malloc(n);
            jstring s;

            snprintf(line, n, "%s\t%s", w, phones);
            s = (*env)->NewStringUTF(env, line);
            (*env)->CallBooleanMethod(env, out, add, s);
            (*env)->DeleteLocalRef(env, s);
            free(line);
        }
        (*env)->ReleaseStringUTFChars(env, word, w);
        (*env)->DeleteLocalRef(env, word);
    }
    return 0;
}
