/*
 * Stand-in for libG2PzhTW.so, the vendor Taiwan Mandarin G2P library a language pack carries in
 * its libs/ folder (loaded by com.samsung.plmgen.NLUPLMGenToolzhTW; natives of
 * com.samsung.g2p.TaiwaneseG2P): the character table G2P of g2p_table.h.
 */
#include "g2p_table.h"

JNIEXPORT jint JNICALL Java_com_samsung_g2p_TaiwaneseG2P_g2pFiniAll(JNIEnv *env, jclass cls)
{
    return table_fini();
}

JNIEXPORT jint JNICALL Java_com_samsung_g2p_TaiwaneseG2P_g2pInitByconfig(JNIEnv *env, jclass cls,
        jstring path)
{
    return table_init(env, path);
}

JNIEXPORT jstring JNICALL Java_com_samsung_g2p_TaiwaneseG2P_g2pBystring(JNIEnv *env, jclass cls,
        jstring in)
{
    return table_word(env, in);
}
