package brasalio;

import java.util.List;

/**
 * One English spelling rule, from a line "left/letters/right/pron/second pron". The letters must
 * stand at the position, with the left context just before them and the right context just after.
 * In a context '#' is the word edge, 'V' any vowel letter (aeiouy), 'C' any other letter; other
 * characters stand for themselves. An empty context matches anything. The pronunciations are
 * pieces in the symbols of GlobalVariables; the second one may be empty.
 */
public class Rule {
    static int Verbose = 0;

    String left;
    String pattern;
    String right;
    String pron;
    String pron2;

    public Rule(String left, String pattern, String right, String pron, String pron2) {
        this.left = left;
        this.pattern = pattern.toLowerCase();
        this.right = right;
        this.pron = pron;
        this.pron2 = pron2;
    }

    public static void SetVerboseLevel(int level) {
        Verbose = level;
    }

    /**
     * Returns the number of letters the rule reads at pos and adds its pieces to out, or 0 when it
     * does not apply.
     */
    public int Match(String vocab, int pos, List<String> out) {
        if (!vocab.startsWith(pattern, pos)
                || !context(left, vocab, pos - 1, -1)
                || !context(right, vocab, pos + pattern.length(), 1)) return 0;
        out.add(pron);
        if (pron2.length() > 0) out.add(pron2);
        if (Verbose >= 5) System.out.println("      " + left + "/" + pattern + "/" + right + " -> " + out);
        return pattern.length();
    }

    /** Walks ctx from pos in the direction of step: right contexts forward, left ones backward. */
    static boolean context(String ctx, String vocab, int pos, int step) {
        int n = ctx.length();
        for (int i = 0; i < n; i++) {
            char c = ctx.charAt(step > 0 ? i : n - 1 - i);
            boolean inside = pos >= 0 && pos < vocab.length();
            if (c == '#') {
                if (inside) return false;
                continue;
            }
            if (!inside) return false;
            boolean vowel = "aeiouy".indexOf(vocab.charAt(pos)) >= 0;
            if (c == 'V' ? !vowel : c == 'C' ? vowel : c != vocab.charAt(pos)) return false;
            pos += step;
        }
        return true;
    }
}
