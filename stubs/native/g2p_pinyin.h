/*
 * Part of the stand-ins for the vendor Mandarin G2P libraries (libG2PzhCN.so, libG2PzhTW.so,
 * libG2PzhSG.so; included by their .c files): the syllables of g2p_word.h from ICU's transliterator
 * that the G2P configuration names ("Han-Latin"), which reads simplified and traditional
 * characters as pinyin. The phones are the syllable's initial and final without the tone, u after
 * j, q and x, and ü, as v: "zh ang", "j ve".
 */
#include <unicode/utrans.h>
#include <unicode/ustring.h>
#include "g2p_word.h"

static const char *const INITIALS[] = {
    "zh", "ch", "sh", "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q", "x", "r",
    "z", "c", "s", "y", "w", NULL
};

static UTransliterator *pinyin;

static int source_open(const char *config)
{
    UChar rules[256];
    UParseError where;
    UErrorCode error = U_ZERO_ERROR;
    char text[256];

    snprintf(text, sizeof(text), "::%s; [ǖǘǚǜü] > v; ::NFD; ::[:Nonspacing Mark:] Remove; ::NFC;", config);
    u_strFromUTF8(rules, 256, NULL, text, -1, &error);
    pinyin = utrans_openU(u"pinyin", -1, UTRANS_FORWARD, rules, -1, &where, &error);
    if (U_FAILURE(error)) {
        pinyin = NULL;
    }
    return pinyin != NULL;
}

static void source_close(void)
{
    if (pinyin != NULL) {
        utrans_close(pinyin);
        pinyin = NULL;
    }
}

static char *source_text(const char *text, size_t len)
{
    return strndup(text, len);
}

static size_t syllable(const char *s, size_t left, char *out, size_t n)
{
    size_t bytes = char_bytes(*s);
    UChar buffer[64];
    int32_t length = 0;
    int32_t limit;
    char syl[64];
    const char *from;
    UErrorCode error = U_ZERO_ERROR;
    size_t k;

    if (pinyin == NULL || bytes > left) {
        return 0;
    }
    u_strFromUTF8(buffer, 64, &length, s, (int32_t) bytes, &error);
    limit = length;
    utrans_transUChars(pinyin, buffer, &length, 64, 0, &limit, &error);
    u_strToUTF8(syl, sizeof(syl), NULL, buffer, length, &error);
    if (U_FAILURE(error)) {
        return 0;
    }
    for (from = syl; *from == ' '; from++) {
    }
    memmove(syl, from, strlen(from) + 1);
    syl[strcspn(syl, " ")] = '\0';
    for (k = 0; syl[k] != '\0'; k++) {
        if (syl[k] < 'a' || syl[k] > 'z') {
            return 0;
        }
    }
    if (k == 0) {
        return 0;
    }
    if (strchr("jqx", syl[0]) != NULL && syl[1] == 'u') {
        syl[1] = 'v';
    }
    put_syllable(out, n, syl, INITIALS);
    return bytes;
}
