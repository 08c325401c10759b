/*
 * Stand-in for libG2PjaJP.so, the vendor Japanese G2P library a language pack carries in its
 * libs/ folder (loaded by com.samsung.plmgen.NLUPLMGenTooljaJP; natives of
 * com.samsung.g2p.JapaneseG2P): the character table G2P of g2p_table.h, the table holding kana
 * and kanji.
 */
#include "g2p_table.h"

JNIEXPORT jint JNICALL Java_com_samsung_g2p_JapaneseG2P_g2pFiniAll(JNIEnv *env, jclass cls)
{
    return table_fini();
}

JNIEXPORT jint JNICALL Java_com_samsung_g2p_JapaneseG2P_g2pInitByconfig(JNIEnv *env, jclass cls,
        jstring path)
{
    return table_init(env, path);
}

JNIEXPORT jstring JNICALL Java_com_samsung_g2p_JapaneseG2P_g2pBystring(JNIEnv *env, jclass cls,
        jstring in)
{
    return table_word(env, in);
}
