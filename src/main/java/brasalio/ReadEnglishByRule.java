/*
 * Turns a spelled word into a list of candidate pronunciation strings, either from a dictionary
 * file or from ordered letter rules in a rule file. LoadEnglishRule and LoadEnglishDict fill the
 * static maps PronRule and PronDic, which all later calls share, so they must run before Read or
 * ReadByDict; until then those calls return null. Read walks the word left to right and takes
 * pieces from the first matching Rule at each position. It joins the pieces into every combination
 * through AppendPron, adjusts each ending with FinalPron, and expands symbols through the
 * GlobalVariables tables in ConvPron. ReadByDict skips matching and ending adjustment and sends
 * stored pronunciations straight to ConvPron.
 */
package brasalio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadEnglishByRule {
    /**
     * At 3 or more, intermediate and final pronunciations are printed; at 6 or more, file loading
     * is reported; above 6, stripped byte order marks are reported too.
     */
    static int Verbose = 0;
    /**
     * Rules grouped by the lowercased first character of their second field; each list keeps file
     * order, which is the order Read tries them in.
     */
    static Map<Character, List<Rule>> PronRule = null;
    /**
     * Holds every pronunciation given for a headword, across all its lines, in file order; null
     * until LoadEnglishDict runs.
     */
    static Map<String, List<String>> PronDic = null;
    
    public static void SetVerboseLevel(int level) {
        Verbose = level;
        // Rule keeps its own level, so both are set together.
        Rule.SetVerboseLevel(level);
    }

    public static void LoadEnglishRule(String fname) throws IOException {
        if (Verbose >= 6) System.out.println("  Loading English Pronunciation Rule: "+fname);
        // The map is replaced before the file is opened, so a file that cannot be opened leaves an
        // empty map rather than the earlier rules; the IOException is printed and swallowed, and
        // Read then returns null for any nonempty word.
        PronRule = new LinkedHashMap<Character, List<Rule>>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fname), "UTF-8"));
            for (;;) {
                String s = reader.readLine();
                if (s == null) break;
                // Character 65279 is U+FEFF, the byte order mark that UTF-8 decoding leaves at the
                // start of the first line; kept, it would become the first rule's key character.
                if (s.length() > 0 && s.charAt(0) == (char)65279) {
                    s = s.substring(1);
                    if (Verbose > 6) System.out.println(s + " had white mark.");
                }
                s = s.trim();
                // Lines beginning with "**" are treated as comments, and blank lines are skipped.
                if (s.startsWith("**") || s.length() < 1) continue;
                String[] words = SimpleUtility.splitStringByChar(s, '/');
                // Lines with fewer than five slash-separated fields are silently ignored, and
                // fields past the fifth are not used.
                if (words.length >= 5) {
                    // Keys are therefore lowercase, so Read only finds rules for lowercase
                    // characters in the word.
                    words[1] = words[1].toLowerCase();
                    List<Rule> rules = PronRule.get(words[1].charAt(0));
                    if (rules == null) {
                        rules = new ArrayList<Rule>();
                        PronRule.put(words[1].charAt(0), rules);
                    }
                    rules.add(new Rule(words[0], words[1], words[2], words[3], words[4]));
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) reader.close();
        }
    }

    public static void LoadEnglishDict(String fname) throws IOException {
        if (Verbose >= 6) System.out.println("  Loading Konglish Dictionary: "+fname);
        PronDic = new HashMap<String, List<String>>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fname), "UTF-8"));
            for (;;) {
                String s = reader.readLine();
                if (s == null) break;
                if (s.length() > 0 && s.charAt(0) == (char)65279) {
                    s = s.substring(1);
                    if (Verbose > 6) System.out.println(s + " had white mark.");
                }
                // Slashes, tabs and runs of spaces all become single separators, so "word/p1 p2"
                // and "word\tp1\tp2" give the same tokens: headword first, pronunciations after.
                String[] words = s.trim().replace("/", " ").replace("\t", " ").replaceAll("( )+", " ").trim().split(" ");
                // Only headwords carrying the "_F" suffix are lowercased; others keep their case
                // as written, and ReadByDict looks them up exactly.
                if (words[0].endsWith("_F")) {
                    words[0] = words[0].substring(0, words[0].length() - 2).toLowerCase();
                }
                // A headword repeated on several lines accumulates pronunciations rather than
                // replacing them.
                List<String> prons = PronDic.get(words[0]);
                if (prons == null) {
                    prons = new ArrayList<String>();
                    PronDic.put(words[0], prons);
                }
                for (int i=1; i<words.length; i++) {
                    prons.add(words[i]);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) reader.close();
        }
    }
    
    /**
     * Returns null when no dictionary is loaded or the word is absent; otherwise each stored
     * pronunciation is expanded by ConvPron and the results are concatenated in stored order, so
     * one entry can give several candidates.
     */
    public static List<String> ReadByDict(String vocab) {
        List<String> pron = null;
        if (PronDic != null && PronDic.containsKey(vocab)) {
            List<String> cand = PronDic.get(vocab);
            if (Verbose >= 3) for (String s : cand) {
                System.out.println("    Pronunication: " + s);
            }
            pron = new ArrayList<String>();
            for (String s : cand) {
                pron.addAll(ConvPron(s));
            }
        }
        return pron;
    }
    
    /**
     * Returns null if no rules are loaded, if the word is empty, if a character has no rules keyed
     * on it, or if no rule matches at some position.
     */
    public static List<String> Read(String vocab) {
        if (PronRule == null) return null;
        int len = 0, pos = 0;
        List<String> pron = null, curpron = null;

        while (pos < vocab.length()) {
            curpron = null;
            len = 0;
            // Keys are lowercase, so an uppercase letter, or any character that starts no rule,
            // ends the read with null.
            if (!PronRule.containsKey(vocab.charAt(pos))) return null;
            List<Rule> rules = PronRule.get(vocab.charAt(pos));
            for(Rule r: rules) {
                curpron = new ArrayList<String>();
                // The first rule whose Match returns a positive length is taken, with the pieces
                // it put in curpron, and pos advances by that length; earlier rules in the file
                // therefore win over later ones.
                len = r.Match(vocab, pos, curpron);
                if (len > 0) break;
                curpron = null;
            }
            // No rule matched here; pos stays short of the word length, so the check below returns
            // null.
            if (curpron == null) break;
            pos += len;
            if (curpron != null) pron = AppendPron(pron, curpron);
        }
        if (pos != vocab.length() || pron == null) return null;

        {
            if (Verbose >= 3) {
                for (String s : pron) {
                    System.out.println("    Pronunciation: " + s);
                }
            }
            // FinalPron needs the fully joined strings and the spelled word, so it runs after
            // every piece is appended and before conversion.
            List<String> out = FinalPron(pron, vocab);
            if (Verbose >= 3) {
                for (String s : out) {
                    System.out.println("    Final Pronunciation: " + s);
                }
            }

            return ConvPron(out);
        }
    }
    
    /**
     * Cross product: pron ["a","b"] with addpron ["x","y"] gives ["ax","ay","bx","by"], each pair
     * joined by the string AppendPron, so candidate counts multiply at each step. A null pron
     * starts from one empty string, which sends the first piece through the empty-prefix branch.
     */
    static List<String> AppendPron(List<String> pron, List<String> addpron) {
        if (pron == null) {
            pron = new ArrayList<String>();
            pron.add("");
        }
        if (addpron == null) return pron;
        List<String> res = new ArrayList<String>();
        for (String p1 : pron) {
            for (String p2 : addpron) {
                res.add(AppendPron(p1, p2));
            }    
        }
        return res;
    }
    
    /**
     * Picks the join from the last symbol of pron and the first of addpron: it may insert '_',
     * drop or replace pron's last symbol, or drop or replace addpron's first. For example "ab" and
     * "te" give "aPte", "an" and "ka" give "aNka", and "as" and "sa" merge to "asa".
     */
    static String AppendPron(String pron, String addpron) {
        if (pron.length() < 1) {
            // At the start of a word, a leading 'L' becomes 'r'.
            if (addpron.length() > 0 && addpron.charAt(0) == 'L') {
                pron += 'r' + addpron.substring(1);
            }
            else pron += addpron;
            return pron;
        }
        // Nothing to append
        if (addpron.length() < 1) return pron;
        String korpron;
        switch (pron.charAt(pron.length() - 1)) {
        // After '+', a vowel symbol replaces the '+' with 'y': "k+" and "a" give "kya", and "k+"
        // and "@" give "kya@". A following 'i' is absorbed: "k+" and "in" give "k+n".
        case '+':
            switch (addpron.charAt(0)) {
            case '^':
            case 'a':
            case 'e':
            case 'o':
            case 'u': korpron = pron.substring(0, pron.length() - 1) + "y" + addpron; break;
            case '@': korpron = pron.substring(0, pron.length() - 1) + "ya" + addpron; break;
            case 'i': korpron = pron + addpron.substring(1);        break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case '@':
            switch (addpron.charAt(0)) {
            case '^': korpron = pron.substring(0, pron.length() - 1) + 'e' + addpron; break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'L':
            switch (addpron.charAt(0)) {
            case 'L':
            // When the prefix is just "L", it is dropped and 'r' goes before the suffix: "L" and
            // "ra" give "rra". Longer prefixes are joined as they are.
            case 'r': korpron = (pron.length() == 1) ? ('r' + addpron) : (pron + addpron); break;
            case '8':
            case '@':
            case '^':
            case '_':
            case 'a':
            case 'e':
            case 'i':
            case 'o':
            // An 'r' is inserted before vowel-like symbols: "aL" and "a" give "aLra".
            case 'u': korpron = pron + 'r' + addpron;               break;
            case 'n': korpron = pron.substring(0, pron.length() - 1) + 'r' + addpron;   break;
            case 's': korpron = pron + "x" + addpron.substring(1);  break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'b':
            switch (addpron.charAt(0)) {
            case 'd':
            case 'g':
            case 'm':
            case 'r':
            case 'w':
            case 'n':
            case 'j':
            case 'L': korpron = pron + '_' + addpron;               break;
            case 'p':
            case 't': korpron = pron.substring(0, pron.length() - 1) + 'P' + addpron; break;
            case 's': korpron = pron.substring(0, pron.length() - 1) + "Px" + addpron.substring(1); break;
            case 'b': korpron = pron + addpron.substring(1);        break;
            default:  korpron = pron + addpron;                      break;
            }   break;
        case 'c':
            switch (addpron.charAt(0)) {
            case 'i': korpron = pron + "+" + addpron.substring(1);  break;
            case 'm':
            case 't': korpron = pron + "+" + addpron;               break;
            case 'L':
            case 'r': korpron = pron + "_" + addpron;               break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'd':
            switch (addpron.charAt(0)) {
            case 'b':
            case 'h':
            case 'j':
            case 'k':
            case 'm':
            case 'n':
            case 'p':
            case 's':
            case 't':
            case 'w':
            case 'r':
            case 'L': korpron = pron + '_' + addpron;               break;
            case 'd': korpron = pron.substring(0, pron.length() - 1) + addpron; break;
            // A lone "d" is kept apart with '_'; otherwise 'd' becomes 'T', so "ad" and "xa" give
            // "aTxa".
            case 'x': korpron = (pron.length() == 1) ?              // 'd', 'x'
                              (pron + '_' + addpron) :              // block
                              (pron.substring(0, pron.length() - 1) + 'T' + addpron); break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'g':
            switch (addpron.charAt(0)) {
            case 'b':
            case 'm':
            case 'n':
            case 'r':
            case 'p':
            case 'x':
            case 'L': korpron = pron + '_' + addpron;               break;
            case 's': korpron = pron.substring(0, pron.length() - 1) + 'K' + addpron; break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'i':
            switch (addpron.charAt(0)) {
            case 'i': korpron = pron + addpron.substring(1);        break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'j':
            switch (addpron.charAt(0)) {
            case 'n':
            case 'd':
            case 't': korpron = pron + '_' + addpron;               break;
            case 'j': korpron = pron.substring(0, pron.length() - 1) + addpron; break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'k':
            switch (addpron.charAt(0)) {
            case 'm':
            case 'r':
            case 'n': 
            case 'j':
            case 'L': korpron = pron + '_' + addpron;               break;
            // With 'O' before the 'k', "aOk" and "sa" give "aOk_xa"; otherwise "ak" and "sa" give
            // "aKxa".
            case 's': korpron = (pron.length() >= 2 && pron.charAt(pron.length() - 2) == 'O') ?
                              (pron + '_' + 'x' + addpron.substring(1)) :
                              (pron.substring(0, pron.length() - 1) + "Kx" + addpron.substring(1)); break;
            case 'h':
            case 'p':
            case 'b':
            case 'x':
            case 'g':
            case 'c':
            case 't':    
            case 'd': korpron = (pron.length() >= 2 && pron.charAt(pron.length() - 2) == 'O') ?
                              (pron + '_' + addpron) :              // Don't change Komiq
                              (pron.substring(0, pron.length() - 1) + 'K' + addpron);
                              break;
            case 'k': korpron = pron.substring(0, pron.length() - 1 ) + addpron;
                      break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'm':
            switch (addpron.charAt(0)) {
            case 's':
            case 'x':
            case 'r':
            case 'j':
            case 't':
            case 'p':
            case 'k':
            case 'g':
            case 'h':
            case 'd':
            case 'c':
            case 'b': 
            case 'n':
            // Before most consonants 'm' becomes 'M'; before 'L' it becomes "Mn" and the 'L' is
            // dropped, so "am" and "La" give "aMna".
            case 'w': korpron = pron.substring(0, pron.length() - 1) + 'M' + addpron; break;
            case 'L': korpron = pron.substring(0, pron.length() - 1) + "Mn" + addpron.substring(1);   break;
            case 'm': korpron = pron.substring(0, pron.length() - 1) + addpron;   break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'n':
            switch (addpron.charAt(0)) {
            case 's':
            case 'x':
            case 'r':
            case 'j':
            case 't':
            case 'p':
            case 'k':
            case 'g':
            case 'h':
            case 'd': 
            case 'b': 
            case 'w':
            case 'm':
            // Follows the 'm' pattern with 'N': "an" and "La" give "aNna", and a doubled 'n'
            // merges.
            case 'c': korpron = pron.substring(0, pron.length() - 1) + 'N' + addpron; break;
            case 'n': korpron = pron.substring(0, pron.length() - 1) + addpron;   break;
            case 'L': korpron = pron.substring(0, pron.length() - 1) + "Nn" + addpron.substring(1);   break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'p':
            switch (addpron.charAt(0)) {
            case 'g':
            case 'r':
            case 'h':
            case 'L': korpron = pron + "_" + addpron;               break;
            case 'b':
            case 's':
            case 'm':
            case 'k': 
            case 't':
            case 'c':
            case 'd':
                      // After 'M' or 'L' the 'p' is kept and separated by '_'; otherwise it
                      // becomes 'P'.
                      korpron = (pron.length() >= 2 && (pron.charAt(pron.length() - 2) == 'M' || pron.charAt(pron.length() - 2) == 'L')) ?
                              (pron + '_' + addpron) :              // Don't change Nomp
                              (pron.substring(0, pron.length() - 1) + 'P' + addpron);
                              break;
            case 'p': korpron = pron.substring(0, pron.length() - 1) + addpron;     break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'r':
            switch (addpron.charAt(0)) {
            case 'd':
            case 'j':
            // The 'r' is dropped before 'd', 'j' or 'r'.
            case 'r': korpron = pron.substring(0, pron.length() - 1) + addpron;     break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 's':
            switch (addpron.charAt(0)) {
            case 'b':
            case 'c':
            case 'd':
            case 'g':
            case 'h':
            case 'k':
            case 'm':
            case 'n':
            case 'p':
            case 'r':
            case 't':
            case 'w':
            case 'L': korpron = pron + "_" + addpron;               break;
            case 's': korpron = pron.substring(0, pron.length() - 1) + addpron;     break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 't':
            switch (addpron.charAt(0)) {
            case 'n':
            case 'm':
            case 'k':
            case 'g':
            case 'r':
            case 'w':
            case 'p':
            case 'L': korpron = pron + "_" + addpron;               break;
            case 's': 
            case 'b': 
            // After 'K' the 't' is kept and separated; otherwise it becomes 'T'.
            case 'd': korpron = (pron.length() >= 2 && pron.charAt(pron.length() - 2) == 'K') ?
                      (pron + '_' + addpron) :                      // Don't change Fekt
                      (pron.substring(0, pron.length() - 1) + 'T' + addpron);
                      break;
            case 'c':
            case 't': korpron = pron.substring(0, pron.length() - 1) + addpron;   break;
            // 't' becomes 'z' and the following 'j' is dropped: "at" and "ja" give "aza".
            case 'j': korpron = pron.substring(0, pron.length() - 1) + 'z' + addpron.substring(1);   break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'w':
            switch (addpron.charAt(0)) {
            // 'w' and 'i' combine into '+': "aw" and "in" give "a+n". Before 'o', a '^' replaces
            // the 'o', and before 'u' the 'w' is dropped.
            case 'i': korpron = pron.substring(0, pron.length() - 1) + '+' + addpron.substring(1);  break;
            case 'o': korpron = pron + '^' + addpron.substring(1);  break;
            case 'u': korpron = pron.substring(0, pron.length() - 1) + addpron;     break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'x':
            switch (addpron.charAt(0)) {
            case 's':
            // A doubled sibilant collapses: "ax" and "sa" give "axa".
            case 'x': korpron = pron + addpron.substring(1);        break;
            case 'p':
            case 'b':
            case 'k':
            case 't':
            case 'c':
            case 'd':
            case 'm':
            case 'n': 
            case 'r':
            case 'w':
            case 'L': korpron = pron + "_" + addpron;               break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'y':
            switch (addpron.charAt(0)) {
            // "ay" and "@b" give "ayab".
            case '@': korpron = pron + 'a' + addpron.substring(1);  break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        case 'z':
            switch (addpron.charAt(0)) {
            case 'm': korpron = pron + "_" +  addpron;              break;
            default:  korpron = pron + addpron;                     break;
            }   break;
        // Any other last symbol is joined unchanged.
        default:    korpron = pron + addpron;                       break;
        }
        return korpron;
    }
    
    /**
     * Keeps the order and count of candidates.
     */
    static List<String> FinalPron(List<String> pron, String vocab) {
        List<String> res = new ArrayList<String>();
        for (String p : pron) res.add(FinalPron(p, vocab));
        return res;
    }
    
    /**
     * Rewrites only the last symbol, using the symbol before it and sometimes the spelled word;
     * endings not listed are returned unchanged. For example "kab" becomes "ka" but "kib" becomes
     * "kib_", "kar" becomes "ka^", "kas" becomes "kax_", and "kan" becomes "kaN".
     */
    static String FinalPron(String pron, String vocab) {
        if (pron.length() == 0) return "";
        switch (pron.charAt(pron.length() - 1)) {
        case 'b': pron = (pron.length() < 2 || pron.charAt(pron.length() - 2) != 'i') 
                       ? (pron.substring(0, pron.length() - 1)) : (pron + '_'); break;
        case 'z':
        case 't':
        case 'd':
        case 'x': pron += '_'; break;
        // The test reads the second-to-last letter of the spelled word, not of the pronunciation:
        // "judge" has 'g' there, so '+' is appended; otherwise '_' is.
        case 'j': pron = vocab.length() >= 2 && vocab.charAt(vocab.length() - 2) == 'g' 
                       ? (pron + '+') : pron + '_'; break;
        case 'c': pron += '+'; break;
        case 'r': pron = pron.substring(0, pron.length() - 1) + '^'; break;
        // "kap" becomes "kaP", but "kaMp" becomes "kaMp_".
        case 'p': pron = (pron.length() < 2 || (pron.charAt(pron.length() - 2) != 'M' && pron.charAt(pron.length() - 2) != 'N')) 
                       ? (pron.substring(0, pron.length() - 1) + 'P') : (pron + '_'); break;
        // "kam" becomes "kaM"; after 'L', "kaLm" becomes "kaLr_M".
        case 'm': pron = (pron.length() < 2 || pron.charAt(pron.length() - 2) != 'L') 
                       ? (pron.substring(0, pron.length() - 1) + 'M') : (pron.substring(0, pron.length() - 1) + "r_M"); break;
        case 's': pron = pron.substring(0, pron.length() - 1) + "x_";
                  break;
        case 'n': pron = pron.substring(0, pron.length() - 1) + 'N'; break;
        case 'k': 
        // After 'N' or 'O', the pair is rewritten as 'O' plus the stop and '_', so "kaNg" becomes
        // "kaOg_". Otherwise a word spelled ending in "ke" keeps the stop and gets '_', and any
        // other word has the stop turned into 'K'.
        case 'g': if (pron.length() >= 2 && 
                      (pron.charAt(pron.length() - 2) == 'N' || pron.charAt(pron.length() - 2) == 'O')) {
                             pron = pron.substring(0, pron.length() - 2) + "O" + pron.charAt(pron.length() - 1) + "_";
                  }
                  else if (vocab.endsWith("ke")) pron += '_';
                  else pron = pron.substring(0, pron.length() - 1) + 'K'; 
                  break;
        }
        return pron;
    }

    /**
     * Flattens every candidate's expansions into one list, which can be longer than the input.
     */
    static List<String> ConvPron(List<String> pron) {
        List<String> res = new ArrayList<String>();
        for (String p : pron) {
            res.addAll(ConvPron(p));
        }
        return res;
    }
    
    /**
     * Builds every spelling of one symbol string, starting from one empty prefix. A symbol in
     * CharDic appends its single mapping to every prefix, a symbol in MultiDic multiplies the
     * prefixes by its number of alternatives, and a symbol in neither table adds nothing.
     */
    static List<String> ConvPron(String pron) {
        List <String> PronList = new ArrayList<String>();
        PronList.add("");
        for (int charIndex = 0; charIndex < pron.length(); charIndex++) {
            char c = pron.charAt(charIndex);
            if (GlobalVariables.CharDic.containsKey(c)) {
                for (int i=0; i<PronList.size(); i++) {
                    // Replacing in place keeps the list order.
                    String temp = new String(PronList.get(i) + GlobalVariables.CharDic.get(c));
                    PronList.remove(i);
                    PronList.add(i, temp);
                }
            }
            else if (GlobalVariables.MultiDic.containsKey(c)) {
                int myLength = PronList.size();
                String[] temp_cache = GlobalVariables.MultiDic.get(c);
                int specialBranches = temp_cache.length;
                
                // Only the first myLength entries are earlier prefixes. New alternatives go after
                // them, so the loop never revisits them. For example ["A","B"] with alternatives
                // {"x","y"} becomes ["Ax","Bx","Ay","By"]: the first alternative is applied in
                // place and the others are appended at the end.
                for (int i=0; i<myLength; i++) {
                    for (int j=1; j<specialBranches; j++) {
                        PronList.add(PronList.get(i) + temp_cache[j]);
                    }
                    String temp = new String(PronList.get(i) + temp_cache[0]);
                    PronList.remove(i);
                    PronList.add(i, temp);
                }                
            }
        }
        return PronList;
    }
}
