/*
 * Stand-in for libG2PzhTW.so, the vendor Taiwan Mandarin G2P library a language pack carries in
 * its libs/ folder (loaded by com.samsung.plmgen.NLUPLMGenToolzhTW; natives of
 * com.samsung.g2p.TaiwaneseG2P): the pinyin G2P of g2p_pinyin.h.
 */
#include "g2p_pinyin.h"

G2P_LIBRARY(Java_com_samsung_g2p_TaiwaneseG2P)
