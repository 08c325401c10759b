/*
 * Stand-in for libNLUPLMGenToolzhSG.so, the vendor Singapore Chinese NLU PLM tool a language pack
 * carries in its libs/ folder (natives of com.samsung.plmgen.NLUPLMGenToolzhSG): a shim to the
 * Java helper, see nlu_shim.h.
 */
#include "nlu_shim.h"

NLU_TOOL(Java_com_samsung_plmgen_NLUPLMGenToolzhSG)
