/*
 * Stand-in for libG2PjaJP.so, the vendor Japanese G2P library a language pack carries in its
 * libs/ folder (loaded by com.samsung.plmgen.NLUPLMGenTooljaJP; natives of
 * com.samsung.g2p.JapaneseG2P): the syllables of g2p_word.h from the kana that Debian's kakasi
 * makes of a word, with the options the G2P configuration names ("-JH -KH": kanji and katakana to
 * hiragana). The phones are romaji, consonants and vowels apart: "y a m a d a", "d e N",
 * "ch o u", "k y o"; small tsu is "q", a long vowel mark repeats the vowel.
 */
#include <iconv.h>
#include <libkakasi.h>
#include "g2p_word.h"

/* The phones of the hiragana from U+3041 (small a) to U+3096 (small ke). */
static const char *const KANA[] = {
    "a", "a", "i", "i", "u", "u", "e", "e", "o", "o",
    "k a", "g a", "k i", "g i", "k u", "g u", "k e", "g e", "k o", "g o",
    "s a", "z a", "sh i", "j i", "s u", "z u", "s e", "z e", "s o", "z o",
    "t a", "d a", "ch i", "j i", "q", "ts u", "z u", "t e", "d e", "t o", "d o",
    "n a", "n i", "n u", "n e", "n o",
    "h a", "b a", "p a", "h i", "b i", "p i", "f u", "b u", "p u", "h e", "b e", "p e", "h o", "b o", "p o",
    "m a", "m i", "m u", "m e", "m o",
    "y a", "y a", "y u", "y u", "y o", "y o",
    "r a", "r i", "r u", "r e", "r o",
    "w a", "w a", "i", "e", "o", "N", "v u", "k a", "k e"
};

static int opened;

/* Converts text from one encoding to another into a new buffer, or NULL. */
static char *convert(const char *text, size_t len, const char *to, const char *from)
{
    iconv_t cd = iconv_open(to, from);
    size_t room = len * 2 + 1;
    char *result = malloc(room);
    char *in = (char *) text;
    char *out = result;
    size_t left = room - 1;

    if (cd == (iconv_t) -1) {
        free(result);
        return NULL;
    }
    if (iconv(cd, &in, &len, &out, &left) == (size_t) -1) {
        free(result);
        result = NULL;
    } else {
        *out = '\0';
    }
    iconv_close(cd);
    return result;
}

static int source_open(const char *config)
{
    char options[256];
    char *argv[16] = {"kakasi", "-ieuc", "-oeuc"};
    int argc = 3;
    char *option;

    snprintf(options, sizeof(options), "%s", config);
    for (option = strtok(options, " "); option != NULL && argc < 15; option = strtok(NULL, " ")) {
        argv[argc++] = option;
    }
    opened = argc > 3 && kakasi_getopt_argv(argc, argv) == 0;
    return opened;
}

static void source_close(void)
{
    if (opened) {
        kakasi_close_kanwadict();
        opened = 0;
    }
}

static char *source_text(const char *text, size_t len)
{
    char *euc = opened ? convert(text, len, "EUC-JP", "UTF-8") : NULL;
    char *kana;
    char *result;

    if (euc == NULL) {
        return NULL;
    }
    kana = kakasi_do(euc);
    result = convert(kana, strlen(kana), "UTF-8", "EUC-JP");
    kakasi_free(kana);
    free(euc);
    return result;
}

/* Puts vowel in place of the last vowel of out, after a consonant ("t e" + small i -> "t i"). */
static void replace_vowel(char *out, size_t n, const char *vowel)
{
    char *space = strrchr(out, ' ');

    if (space != NULL && strchr("aiueo", space[1]) != NULL && space[2] == '\0') {
        *space = '\0';
    }
    put_phones(out, n, vowel);
}

static size_t syllable(const char *s, size_t left, char *out, size_t n)
{
    unsigned int code;
    const char *last;

    if (left < 3 || ((unsigned char) s[0] & 0xF0) != 0xE0) {
        return 0;
    }
    code = ((s[0] & 0x0F) << 12) | ((s[1] & 0x3F) << 6) | (s[2] & 0x3F);
    last = strrchr(out, ' ') != NULL ? strrchr(out, ' ') + 1 : out;
    if (code >= 0x30A1 && code <= 0x30F6) {
        code -= 0x60;
    }
    if (code == 0x30FC) {
        /* A long vowel mark: the vowel again. */
        char vowel[2] = {last[0], '\0'};
        if (strlen(last) == 1 && strchr("aiueo", last[0]) != NULL) {
            put_phones(out, n, vowel);
        }
    } else if ((code == 0x3083 || code == 0x3085 || code == 0x3087) && strcmp(last, "i") == 0 && last > out) {
        /* Small ya, yu, yo after an i-row kana: "k i" -> "k y o", "sh i" -> "sh o". */
        const char *consonant;
        out[last - out - 1] = '\0';
        consonant = strrchr(out, ' ') != NULL ? strrchr(out, ' ') + 1 : out;
        if (strcmp(consonant, "sh") == 0 || strcmp(consonant, "ch") == 0 || strcmp(consonant, "j") == 0) {
            put_phones(out, n, KANA[code - 0x3041] + 2);
        } else {
            put_phones(out, n, KANA[code - 0x3041]);
        }
    } else if (code >= 0x3041 && code <= 0x3049 && code % 2 == 1) {
        replace_vowel(out, n, KANA[code - 0x3041]);
    } else if (code >= 0x3041 && code <= 0x3096) {
        put_phones(out, n, KANA[code - 0x3041]);
    } else {
        return 0;
    }
    return 3;
}

G2P_LIBRARY(Java_com_samsung_g2p_JapaneseG2P)
