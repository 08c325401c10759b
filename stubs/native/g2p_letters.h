/*
 * Part of the stand-ins for the vendor G2P libraries libG2P<xxYY>.so (included by their .c files):
 * plain letter-to-phone rules for Latin letters, and the word form the G2P calls take.
 *
 * A word reaches the G2P as it stands in a grammar: a slot word
 * "slot_<x>_start__<Name_With_Underscores>__slot_<x>_end" or words joined with '_'. Only the
 * inner part is pronounced, '_' standing for a space; the caller keeps the word itself as the
 * dictionary key.
 */
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

/* CMU-style phones per letter, a to z. */
static const char *LETTER_PHONES[26] = {
    "AE", "B", "K", "D", "EH", "F", "G", "HH", "IH", "JH", "K", "L", "M",
    "N", "AA", "P", "K", "R", "S", "T", "AH", "V", "W", "K S", "Y", "Z"
};

/* Letter pairs read as one sound; tried before single letters. */
static const char *PAIRS[][2] = {
    {"ch", "CH"}, {"sh", "SH"}, {"th", "TH"}, {"ph", "F"}, {"ng", "NG"}, {"ck", "K"},
    {"qu", "K W"}, {"ee", "IY"}, {"ea", "IY"}, {"oo", "UW"}, {"ai", "EY"}, {"ay", "EY"},
    {"ou", "AW"}, {"ow", "OW"}, {"oi", "OY"}, {"er", "ER"}
};

/* Appends phones to out (size n), separated by single spaces. */
static void put_phones(char *out, size_t n, const char *phones)
{
    size_t len = strlen(out);

    if (len + strlen(phones) + 2 < n) {
        if (len > 0) {
            out[len++] = ' ';
        }
        strcpy(out + len, phones);
    }
}

/*
 * Appends the phones of the Latin letters in text[0, len) to out; other characters end a word. A
 * letter repeating the one before it in the same word ("ll", "ss") is not sounded again.
 */
static void letters_to_phones(const char *text, size_t len, char *out, size_t n)
{
    size_t i = 0;
    size_t k;
    int prev = 0;

    while (i < len) {
        int c = tolower((unsigned char) text[i]);
        if (c < 'a' || c > 'z') {
            prev = 0;
            i++;
            continue;
        }
        for (k = 0; k < sizeof(PAIRS) / sizeof(PAIRS[0]); k++) {
            if (i + 1 < len && c == PAIRS[k][0][0]
                    && tolower((unsigned char) text[i + 1]) == PAIRS[k][0][1]) {
                break;
            }
        }
        if (k < sizeof(PAIRS) / sizeof(PAIRS[0])) {
            put_phones(out, n, PAIRS[k][1]);
            prev = tolower((unsigned char) text[i + 1]);
            i += 2;
        } else {
            if (c != prev) {
                put_phones(out, n, LETTER_PHONES[c - 'a']);
            }
            prev = c;
            i++;
        }
    }
}

/*
 * Sets *start and *len to the part of word to pronounce: the name of a slot word, else the whole
 * word.
 */
static void inner_part(const char *word, const char **start, size_t *len)
{
    const char *open = strstr(word, "_start__");
    const char *close = NULL;
    const char *p;

    if (strncmp(word, "slot_", 5) == 0 && open != NULL) {
        for (p = strstr(open, "__slot_"); p != NULL; p = strstr(p + 1, "__slot_")) {
            close = p;
        }
    }
    if (close != NULL && close >= open + 8) {
        *start = open + 8;
        *len = (size_t) (close - *start);
    } else {
        *start = word;
        *len = strlen(word);
    }
}
