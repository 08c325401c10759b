package brasalio;

import java.util.HashMap;
import java.util.Map;

/**
 * The symbols of an English reading (rule pieces and Konglish dictionary entries) and the Korean
 * phones each gives. Vowels: a e i o u, @ (ae), ^ (eo), _ (eu), + (i). Onsets are lowercase,
 * finals uppercase (K M N O=NX P T, L). Each phone ends in a blank, except the glides y and w,
 * which join the next vowel ("y" + "a " gives "ya ").
 */
public class GlobalVariables {
    static Map<Character, String> CharDic = new HashMap<Character, String>();
    static Map<Character, String[]> MultiDic = new HashMap<Character, String[]>();

    static final String CHARS = "a=a e=e i=i o=o u=u @=ae ^=eo _=eu +=i b=b c=ch d=d f=p g=g h=h j=j"
            + " k=k L=L m=m n=n p=p q=k r=r s=s t=t v=b x=ss z=j K=K M=M N=N O=NX P=P T=T";

    public static void init() {
        CharDic.clear();
        MultiDic.clear();
        for (String pair : CHARS.split(" ")) {
            CharDic.put(pair.charAt(0), pair.substring(2) + " ");
        }
        CharDic.put('y', "y");
        CharDic.put('w', "w");
        // an English 'o' reads either way: "dog" as "d o K" or "d eo K"
        MultiDic.put('8', new String[] {"o ", "eo "});
    }
}
