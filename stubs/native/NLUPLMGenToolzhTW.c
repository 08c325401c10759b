/*
 * Stand-in for libNLUPLMGenToolzhTW.so, the vendor Taiwan Mandarin NLU PLM tool a language pack
 * carries in its libs/ folder (natives of com.samsung.plmgen.NLUPLMGenToolzhTW): a shim to the
 * Java helper, see nlu_shim.h.
 */
#include "nlu_shim.h"

NLU_TOOL(Java_com_samsung_plmgen_NLUPLMGenToolzhTW)
