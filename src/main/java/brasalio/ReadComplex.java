package brasalio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads a word that may mix Hangul, Latin letters, digits and units. A word found in the complex
 * dictionary is read from there; any other is split into runs of one kind, each run is read by the
 * reader for its kind, and every reading of one run is joined with every reading of the next.
 * The complex, Korean and unit dictionaries hold lines "word reading [reading ...]", the readings
 * written in Hangul.
 */
public class ReadComplex {
    static Map<String, List<String>> ComplexDic = new HashMap<String, List<String>>();
    static Map<String, List<String>> KoreanDic = new HashMap<String, List<String>>();
    static Map<String, List<String>> UnitDic = new HashMap<String, List<String>>();

    static final String DIGIT = "영일이삼사오육칠팔구";

    public static void LoadComplexDictionary(String fname) throws IOException {
        ComplexDic = load(fname);
    }

    public static void LoadKoreanDictionary(String fname) throws IOException {
        KoreanDic = load(fname);
    }

    public static void LoadUnitDictionary(String fname) throws IOException {
        UnitDic = load(fname);
    }

    public static void LoadEnglishDictionary(String fname) throws IOException {
        ReadEnglish.LoadEnglishDictionary(fname);
    }

    public static void LoadKonglishDictionary(String fname) throws IOException {
        ReadEnglishByRule.LoadEnglishDict(fname);
    }

    public static void LoadEnglishKoreanDictionary(String fname) throws IOException {
        ReadEnglish.LoadEnglishKoreanDictionary(fname);
    }

    public static void LoadEnglishRule(String fname) throws IOException {
        ReadEnglishByRule.LoadEnglishRule(fname);
    }

    static Map<String, List<String>> load(String fname) throws IOException {
        Map<String, List<String>> dic = new HashMap<String, List<String>>();
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fname), "UTF-8"));
        try {
            String s;
            while ((s = br.readLine()) != null) {
                String[] w = s.trim().split("\\s+");
                if (w.length >= 2) {
                    dic.put(w[0].toLowerCase(), new ArrayList<String>(Arrays.asList(w).subList(1, w.length)));
                }
            }
        } finally {
            br.close();
        }
        return dic;
    }

    /**
     * Returns the distinct pronunciations of vocab (lowercase), or null when it has none or a run
     * of it cannot be read.
     */
    public static List<String> Read(String vocab, int type) {
        String s = vocab.trim();
        if (ComplexDic.containsKey(s)) return readHangul(ComplexDic.get(s));
        List<String> prons = null;
        String prev = "";
        for (String part : split(s)) {
            List<String> add = readPart(part, prev, type);
            if (add == null) return null;
            prev = part;
            if (add.isEmpty()) continue;
            Set<String> joined = new LinkedHashSet<String>();
            for (String p : (prons == null) ? Arrays.asList("") : prons) {
                for (String q : add) {
                    joined.add((p + " " + q).replaceAll("\\s+", " ").trim());
                }
            }
            prons = new ArrayList<String>(joined);
        }
        return prons;
    }

    /** Splits s into runs of Hangul syllables, Latin letters or digits; any other mark stands alone. */
    static List<String> split(String s) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 1; i <= s.length(); i++) {
            int kind = kind(s.charAt(start));
            if (i == s.length() || kind == 3 || kind(s.charAt(i)) != kind) {
                parts.add(s.substring(start, i));
                start = i;
            }
        }
        return parts;
    }

    static int kind(char c) {
        if (ReadKorean.isSyllable(c)) return 0;
        if (c >= 'a' && c <= 'z') return 1;
        if (c >= '0' && c <= '9') return 2;
        return 3;
    }

    /** An empty list means the part is only a separator (a blank, '_', '-'). */
    static List<String> readPart(String part, String prev, int type) {
        int kind = kind(part.charAt(0));
        if (kind == 0) return readHangul(KoreanDic.containsKey(part) ? KoreanDic.get(part) : Arrays.asList(part));
        if (kind == 2) return readHangul(Arrays.asList(number(part)));
        // a unit: letters right after a number ("10km"), or a mark anywhere ("%")
        if (UnitDic.containsKey(part) && (kind == 3 || prev.length() > 0 && kind(prev.charAt(0)) == 2)) {
            return readHangul(UnitDic.get(part));
        }
        if (kind == 1) return ReadEnglish.Read(part, type);
        List<String> res = new ArrayList<String>();
        // a lone jamo such as 'ㅇ' is not read; Pronunciation.procNX handles a leading 'ㅇ'
        if (part.charAt(0) >= 'ㄱ' && part.charAt(0) <= 'ㆎ') res.add("garb");
        return res;
    }

    static List<String> readHangul(List<String> readings) {
        List<String> res = new ArrayList<String>();
        for (String r : readings) {
            res.addAll(ReadKorean.Read(r));
        }
        return res;
    }

    /**
     * Reads digits as a Sino-Korean number ("10" gives 십, "21000" 이만천), or digit by digit when
     * they start with 0 or are longer than 16 ("010" gives 공일공).
     */
    static String number(String d) {
        StringBuilder sb = new StringBuilder();
        if (d.length() > 16 || d.length() > 1 && d.charAt(0) == '0') {
            for (int i = 0; i < d.length(); i++) {
                sb.append(d.charAt(i) == '0' ? '공' : DIGIT.charAt(d.charAt(i) - '0'));
            }
            return sb.toString();
        }
        boolean group = false;
        for (int i = 0; i < d.length(); i++) {
            int v = d.charAt(i) - '0';
            int place = d.length() - 1 - i;
            // 1 is said only in the ones place, and not alone before 만 (10000 is 만)
            if (v > 1 || v == 1 && place % 4 == 0 && (place != 4 || group)) sb.append(DIGIT.charAt(v));
            if (v > 0 && place % 4 > 0) sb.append("십백천".charAt(place % 4 - 1));
            group |= v > 0;
            if (place % 4 == 0 && place > 0 && group) {
                sb.append("만억조".charAt(place / 4 - 1));
                group = false;
            }
        }
        return sb.length() == 0 ? "영" : sb.toString();
    }
}
