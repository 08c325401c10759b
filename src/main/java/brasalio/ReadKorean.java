package brasalio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads Hangul as phones. Each syllable splits into its initial, medial and final jamo; at each
 * join of two syllables the usual sound changes apply. Any other character (a blank) ends a run,
 * and no change crosses it.
 */
public class ReadKorean {
    static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    static final String[] CHO_PHONE = {"g", "gg", "n", "d", "dd", "r", "m", "b", "bb", "s", "ss", "",
            "j", "jj", "ch", "k", "t", "p", "h"};
    static final String[] VOWEL = {"a", "ae", "ya", "yae", "eo", "e", "yeo", "ye", "o", "wa", "wae",
            "oe", "yo", "u", "weo", "we", "wi", "yu", "eu", "ui", "i"};
    static final String JONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    // Before a vowel, KEEP is what stays of each final and MOVE the initial it gives the vowel.
    static final String KEEP = "   ㄱ ㄴ   ㄹㄹㄹㄹㄹㄹ   ㅂ  ㅇ      ";
    static final String MOVE = "ㅇㄱㄲㅆㄴㅈㄴㄷㄹㄱㅁㅂㅆㅌㅍㄹㅁㅂㅆㅅㅆㅇㅈㅊㅋㅌㅍㅇ";
    // The seven final sounds of each final (G is ng); blank for none.
    static final String CODA = " KKKNNNTLKMLLLPLMPPTTGTTKTPT";

    public static List<String> Read(String hangul) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (int i = 0; i <= hangul.length(); i++) {
            if (i == hangul.length() || !isSyllable(hangul.charAt(i))) {
                if (i > start) sb.append(readRun(hangul.substring(start, i))).append(' ');
                start = i + 1;
            }
        }
        List<String> res = new ArrayList<String>();
        res.add(sb.toString().trim());
        return res;
    }

    static boolean isSyllable(char c) {
        return c >= 0xAC00 && c <= 0xD7A3;
    }

    static String readRun(String run) {
        int n = run.length();
        char[] on = new char[n];
        char[] fin = new char[n];
        int[] nu = new int[n];
        for (int i = 0; i < n; i++) {
            int c = run.charAt(i) - 0xAC00;
            on[i] = CHO.charAt(c / 588);
            nu[i] = c % 588 / 28;
            fin[i] = JONG.charAt(c % 28);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            char f = (i + 1 < n) ? join(fin[i], on, nu, i + 1) : CODA.charAt(JONG.indexOf(fin[i]));
            sb.append(CHO_PHONE[CHO.indexOf(on[i])]).append(' ').append(VOWEL[nu[i]]).append(' ');
            if (f != ' ') sb.append(f == 'G' ? "NX" : String.valueOf(f)).append(' ');
        }
        return sb.toString().replaceAll(" +", " ").trim();
    }

    /**
     * Applies the sound changes between final c and the initial of syllable j: it returns the
     * final sound left (a CODA letter) and may change on[j].
     */
    static char join(char c, char[] on, int[] nu, int j) {
        int k = JONG.indexOf(c);
        char o = on[j];
        if (o == 'ㅇ') {
            // liaison: the final (or the second part of a double final) opens the next syllable
            o = MOVE.charAt(k);
            // palatalisation: 굳이 -> 구지, 같이 -> 가치
            if (nu[j] == 20 && o == 'ㄷ') o = 'ㅈ';
            if (nu[j] == 20 && o == 'ㅌ') o = 'ㅊ';
            on[j] = o;
            return CODA.charAt(JONG.indexOf(KEEP.charAt(k)));
        }
        int a = "ㄱㄷㅈㅅ".indexOf(o);
        if (a >= 0 && "ㅎㄶㅀ".indexOf(c) >= 0) {
            // aspiration after ㅎ: 좋다 -> 조타, 많고 -> 만코
            on[j] = "ㅋㅌㅊㅆ".charAt(a);
            return c == 'ㅎ' ? ' ' : CODA.charAt(k);
        }
        char f = CODA.charAt(k);
        a = "KTP".indexOf(f);
        if (o == 'ㅎ' && a >= 0) {
            // aspiration before ㅎ: 축하 -> 추카, 입학 -> 이팍, 맞히다 -> 마치다
            on[j] = (c == 'ㅈ' || c == 'ㄵ') ? 'ㅊ' : "ㅋㅌㅍ".charAt(a);
            return CODA.charAt(JONG.indexOf(KEEP.charAt(k)));
        }
        if (o == 'ㄹ' && (f == 'N' || f == 'L')) {
            f = 'L';                                  // 신라 -> 실라
        } else if (o == 'ㄹ' && f != ' ') {
            o = 'ㄴ';                                 // 종로 -> 종노, 국립 -> 궁닙
        } else if (o == 'ㄴ' && f == 'L') {
            o = 'ㄹ';                                 // 설날 -> 설랄
        }
        if (o == 'ㄴ' || o == 'ㅁ') {
            if (a >= 0) f = "GNM".charAt(a);          // nasalisation: 국물 -> 궁물
        } else if (a >= 0 && "ㄱㄷㅂㅅㅈ".indexOf(o) >= 0) {
            o = "ㄲㄸㅃㅆㅉ".charAt("ㄱㄷㅂㅅㅈ".indexOf(o));   // tensification: 학교 -> 학꾜
        }
        on[j] = o;
        return f;
    }
}
