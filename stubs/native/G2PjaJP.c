/*
 * Stand-in for libG2PjaJP.so, the vendor Japanese G2P library a language pack carries in its
 * libs/ folder (loaded by com.samsung.plmgen.NLUPLMGenTooljaJP; natives of
 * com.samsung.g2p.JapaneseG2P): the character table G2P of g2p_table.h, the table holding kana
 * and kanji.
 */
#include "g2p_table.h"

G2P_TABLE(Java_com_samsung_g2p_JapaneseG2P)
