package brasalio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads English phone sequences (lowercase, no stress, e.g. "hh ah l ow") as Korean phones, the
 * way loanwords are written: a consonant before a vowel opens its syllable, m n ng l p t k after
 * a vowel close it, r after a vowel is silent, and any other consonant gets the vowel eu (i after
 * ch, jh, sh). w and y join the next vowel.
 */
public class ReadEnglishAsKorean {
    static final Map<String, String> VOWEL = table("aa a ae ae ah eo ao o aw a_u ay a_i eh e er eo"
            + " ey e_i ih i iy i ow o oy o_i uh u uw u");
    static final Map<String, String> ONSET = table("b b ch ch d d dh d f p g g hh h jh j k k l r m m"
            + " n n ng NX p p r r s s sh s t t th s v b z j zh j");
    static final Map<String, String> CODA = table("m M n N ng NX l L p P t T k K");
    static final String GLIDED = " ya yae yeo ye yo yu wa wae weo we wi ";

    static Map<String, String> table(String pairs) {
        Map<String, String> map = new HashMap<String, String>();
        String[] w = pairs.split(" ");
        for (int i = 0; i + 1 < w.length; i += 2) {
            map.put(w[i], w[i + 1].replace('_', ' '));
        }
        return map;
    }

    public static List<String> Read(List<String> englishPhoneSeqs) {
        List<String> res = new ArrayList<String>();
        for (String seq : englishPhoneSeqs) {
            res.add(read(seq.trim().split("\\s+")));
        }
        return res;
    }

    static String read(String[] ph) {
        StringBuilder sb = new StringBuilder();
        String glide = "";
        for (int i = 0; i < ph.length; i++) {
            String c = ph[i];
            String v = VOWEL.get(c);
            if (v != null) {
                String g = glide + ("w".equals(glide) && v.startsWith("o") ? "eo" + v.substring(1) : v);
                sb.append(GLIDED.contains(" " + g.split(" ")[0] + " ") ? g : v).append(' ');
                glide = "";
                continue;
            }
            // a glide counts as a vowel here, so "m y uw" opens with m
            boolean beforeVowel = i + 1 < ph.length
                    && (VOWEL.containsKey(ph[i + 1]) || ph[i + 1].equals("w") || ph[i + 1].equals("y"));
            boolean afterVowel = i > 0 && VOWEL.containsKey(ph[i - 1]);
            if (beforeVowel) {
                if (c.equals("w") || c.equals("y")) {
                    glide = c;
                    continue;
                }
                if (c.equals("sh")) glide = "y";
                if (c.equals("l") && afterVowel) sb.append("L ");
                if (ONSET.containsKey(c)) sb.append(ONSET.get(c)).append(' ');
            } else if (afterVowel && CODA.containsKey(c)) {
                sb.append(CODA.get(c)).append(' ');
            } else if (ONSET.containsKey(c) && !(afterVowel && c.equals("r"))) {
                boolean takesI = c.equals("ch") || c.equals("jh") || c.equals("sh");
                sb.append(ONSET.get(c)).append(takesI ? " i " : " eu ");
            }
        }
        return sb.toString().trim();
    }
}
