/*
 * Stand-in for libG2PzhHK.so, the vendor Hong Kong Cantonese G2P library a language pack carries
 * in its libs/ folder (loaded by com.samsung.plmgen.NLUPLMGenToolzhHK; natives of
 * com.samsung.g2p.HongkongG2P): the syllables of g2p_word.h from the Jyutping dictionary that the
 * G2P configuration names (Debian's librime-data-jyutping: lines "<character><TAB><jyutping>
 * [<TAB><weight>%]"; a character takes its reading of the highest weight, none given counting as
 * 100%). The phones are the syllable's initial and final without the tone: "w ong", "s oeng".
 */
#include "g2p_word.h"

static const char *const INITIALS[] = {
    "gw", "kw", "ng", "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "w", "z", "c", "s", "j",
    NULL
};

struct reading {
    char character[8];
    char jyutping[16];
    double weight;
};

static struct reading *readings;
static size_t count;

static int source_open(const char *config)
{
    FILE *f = fopen(config, "r");
    char line[512];
    size_t room = 0;

    if (f == NULL) {
        return 0;
    }
    while (fgets(line, sizeof(line), f) != NULL) {
        char *tab = strchr(line, '\t');
        char *jyutping = tab + 1;
        size_t end;
        if (tab == NULL || (unsigned char) line[0] < 0x80 || (size_t) (tab - line) != char_bytes(line[0])) {
            continue;
        }
        end = strcspn(jyutping, "\t\r\n");
        if (end == 0 || end >= sizeof(readings->jyutping) || memchr(jyutping, ' ', end) != NULL) {
            continue;
        }
        if (count == room) {
            room = room == 0 ? 4096 : room * 2;
            readings = realloc(readings, room * sizeof(*readings));
        }
        memcpy(readings[count].character, line, tab - line);
        readings[count].character[tab - line] = '\0';
        memcpy(readings[count].jyutping, jyutping, end);
        readings[count].jyutping[strcspn(jyutping, "0123456789\t\r\n")] = '\0';
        readings[count].weight = jyutping[end] == '\t' && jyutping[end + 1] != '\n' ? atof(jyutping + end + 1) : 100;
        count++;
    }
    fclose(f);
    return count > 0;
}

static void source_close(void)
{
    free(readings);
    readings = NULL;
    count = 0;
}

static char *source_text(const char *text, size_t len)
{
    return strndup(text, len);
}

static size_t syllable(const char *s, size_t left, char *out, size_t n)
{
    size_t bytes = char_bytes(*s);
    const struct reading *best = NULL;
    size_t k;

    for (k = 0; k < count && bytes <= left; k++) {
        if (strlen(readings[k].character) == bytes && strncmp(readings[k].character, s, bytes) == 0
                && (best == NULL || readings[k].weight > best->weight)) {
            best = &readings[k];
        }
    }
    if (best == NULL) {
        return 0;
    }
    put_syllable(out, n, best->jyutping, INITIALS);
    return bytes;
}

G2P_LIBRARY(Java_com_samsung_g2p_HongkongG2P)
