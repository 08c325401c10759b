/*
 * Stand-in for libNLUPLMGenToolzhHK.so, the vendor Hong Kong Cantonese NLU PLM tool a language
 * pack carries in its libs/ folder (natives of com.samsung.plmgen.NLUPLMGenToolzhHK): a shim to
 * the Java helper, see nlu_shim.h.
 */
#include "nlu_shim.h"

NLU_TOOL(Java_com_samsung_plmgen_NLUPLMGenToolzhHK)
