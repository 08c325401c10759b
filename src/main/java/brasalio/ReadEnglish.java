/*
 * Turns an English word or abbreviation into a list of candidate Korean spellings, or null when
 * nothing can read it. Two dictionaries are loaded from UTF-8 text files into static maps that
 * every later call shares, so they should be loaded before Read is used. Read tries the sources in
 * a fixed order: the English-Korean map, ReadEnglishByRule.ReadByDict, the phoneme map, a two-word
 * split, a plural stem, letter-by-letter spelling, then ReadEnglishByRule.Read. Phoneme strings go
 * through ReadEnglishAsKorean.Read and Korean strings through ReadKorean.Read.
 */
package brasalio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadEnglish {

	static int Verbose = 0;
	
	/**
	 * Indexed by letter minus 'a'. The letters g, s, v, x and z have two readings each, and Read
	 * tries every combination of them. The digit suffixes are stripped before the text reaches
	 * ReadKorean.
	 */
	static String Alpha[][] = {
		{"에이"},{"비1"},{"씨"},{"디"},{"이"},{"에프"},{"쥐","지1"},{"에이치"},{"아이"},{"제이"},{"케이"},
		{"엘"},{"엠"},{"엔"},{"오"},{"피"},{"큐"},{"알"},{"에쓰","에스"},{"티"},{"유"},{"브이","비2"},
		{"더블류"},{"엑쓰","엑스"},{"와이"},{"지2","제트"}
	};
	/**
	 * Maps a lowercase word to its distinct phoneme strings with the stress digits removed. Each
	 * load replaces the whole map.
	 */
	static Map<String, List<String>> EngDic = new HashMap<String, List<String>>();
	/**
	 * Stays null until LoadEnglishKoreanDictionary runs, and Read checks for that before using it.
	 */
	static Map<String, List<String>> EngKorDic = null;
	

	public static void SetVerboseLevel(int level){
		Verbose = level;
	}
	public static void LoadEnglishDictionary(String fname) throws IOException
	{
		if (Verbose >= 6) System.out.println("  Loading English Dictionary: " + fname);
		EngDic = new HashMap<String, List<String>>();
		BufferedReader br = null;
		// Double space, space-tab and tab-space separate the fields, while single spaces inside
		// the pronunciation are kept. For example "hello(1)  HH AH0 L OW1" becomes the key "hello"
		// with the value "hh ah l ow".
		String delim[] = {"  "," \t","\t "};
		String token="§§§";
		String s;
		try
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fname),"UTF-8"));
			while ((s=br.readLine())!=null)
			{
				// strip a leading byte order mark
				if(s.length()>0 && s.charAt(0)=='\ufeff'){
					s = s.substring(1);
					if(Verbose>6) System.out.println(s + " had white mark.");
				}
				
				s = s.toLowerCase();
				// The token has no regex metacharacters, so runs of it collapse into one
				// separator. Fields after the second are ignored.
				s = s.replace(delim[0],token).replace(delim[1],token).replace(delim[2],token).replaceAll("("+token+")+",token).trim();
				
				String[] words = s.split(token);
				if(words.length>=2){
					
					// strip a trailing "(..)" variant marker from the word
					if(words[0].endsWith(")")){
						int pos = words[0].lastIndexOf('(');
						if (pos >= 0){
							words[0] = words[0].substring(0,pos);
						}
					}
					
					// drop stress digits from the pronunciation
					words[1]= words[1].replace("1", "").replace("0", "").replace("2", "");
					
					List<String> ls=EngDic.get(words[0]);
					if(ls==null) {
						ls = new ArrayList<String>();
						EngDic.put(words[0], ls);
					}
					// Variant lines such as "word(1)" land under the same key in file order, and
					// exact duplicates are skipped.
					if(!ls.contains(words[1])) ls.add(words[1]);
				}
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(br!=null) br.close();
		}
	}
	
	public static void LoadEnglishKoreanDictionary(String fname) throws IOException
	{
		if (Verbose >= 6) System.out.println("  Loading English-Korean Dictionary: " + fname);
		EngKorDic = new HashMap<String, List<String>>();
		BufferedReader br = null;

		String s, delim;
		try
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fname),"UTF-8"));
			while ((s=br.readLine())!=null)
			{
				// strip a leading byte order mark
				if(s.length()>0 && s.charAt(0)=='\ufeff'){
					s = s.substring(1);
					if(Verbose>6) System.out.println(s + " had white mark.");
				}
				delim=" ";
				s = s.toLowerCase();
				// Tabs become spaces and runs collapse, so the first token is the key and the
				// second is the Korean spelling. Later tokens are dropped.
				s = s.replace("\t",delim).replaceAll("("+delim+")+",delim);
				
				String[] words = s.trim().split(delim);
				if(words.length>=2){
					
					List<String> ls=EngKorDic.get(words[0]);
					if(ls==null) {
						ls = new ArrayList<String>();
						EngKorDic.put(words[0], ls);
					}
					if(!ls.contains(words[1])) ls.add(words[1]);
				}
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if(br!=null) br.close();
		}
	}

	/**
	 * A type of 0 forces letter-by-letter reading. Any other value runs the full chain. The result
	 * is null when every source fails.
	 */
	static public List<String> Read(String vocab, int type)
	{
		List<String> pron=null;
		String s = vocab.trim();
		s=s.toLowerCase();
		
		if (type==0){
			if(Verbose >= 3) System.out.println("    Read As Abbreviation");
			List<String> res = null;
			// collect the letters that have two possible readings
			StringBuffer multi_pron_buf = new StringBuffer();
			int i;
			char c;
			for (i = 0; i < s.length();i++)
			{
				c = s.charAt(i);
				if (c>='a' && c<='z'){
					String[] alphaArray = Alpha[c - 'a'];
					// Each ambiguous letter is recorded once, so at most five letters are
					// collected and N is at most 32.
					if (alphaArray.length == 2 && multi_pron_buf.toString().indexOf(c)==-1){
						multi_pron_buf.append(c);
					}
				}
			}
			String multi_pron = multi_pron_buf.toString();
			Set<String> stringSet = new HashSet<String>();
			// enumerate every combination of readings for those letters
			int N = (int)Math.pow(2, multi_pron.length());
			for (int lineIdx=0; lineIdx<N; lineIdx++){
				StringBuffer str_buf = new StringBuffer();
				for (i=0; i<s.length(); i++){
					c = s.charAt(i);
					if (c>='a' && c<='z'){
						String[] alphaArray = Alpha[c - 'a'];
						int multi_pron_sel = 0;
						int multi_pron_index = multi_pron.indexOf(c);
						if (multi_pron_index != -1){
							// Bit k of lineIdx picks the reading of the k-th ambiguous letter, and
							// every occurrence of that letter shares it. For "gs", lineIdx 1 gives
							// g its second reading and s its first.
							multi_pron_sel = (lineIdx >> multi_pron_index) & 0x01;
						}
						// Characters other than a to z are skipped. Each reading is followed by a
						// space.
						str_buf.append(alphaArray[multi_pron_sel]+" ");
					}
				}
				// The set drops spellings that become equal once the digits are removed. N is at
				// least 1, so the set is never empty.
				stringSet.add(str_buf.toString().replace("지1","지").replace("지2", "지").replace("비1", "비").replace("비2", "비"));
			}
			Iterator<String> iter = null;
			boolean isFirst = true;
			iter = stringSet.iterator();
			// Each distinct spelling is read twice, once with spaces and once joined. All results
			// are appended to the list returned by the first ReadKorean call.
			while(iter.hasNext()){
				String pronunciation = iter.next();
				if (isFirst){
					res = ReadKorean.Read(pronunciation);
					isFirst = false;
				} else {
					res.addAll(ReadKorean.Read(pronunciation));
				}
				res.addAll(ReadKorean.Read(pronunciation.replace(" ","")));
			}
			pron=res;
		}
		else if(EngKorDic!=null && EngKorDic.containsKey(s)){
			if (Verbose>=3) System.out.println("    Read From English-Korean Dictionary");
			pron = new ArrayList<String>();
			List<String> list = EngKorDic.get(s);
			for(String s1 : list) pron.addAll(ReadKorean.Read(s1));
			
		}
		else{
			// dictionary
			pron = ReadEnglishByRule.ReadByDict(s);
			if (pron != null){
				if (Verbose >= 3) System.out.println("    Read From Konglish Pronunciation Dictionary");
			} else if (EngDic!=null && EngDic.containsKey(s)){
				
				if (Verbose>=3) System.out.println("    Read From English Pronunciation Dictionary");
				if (Verbose>=3) for (String t:EngDic.get(s)) {System.out.println("    Pronunication: "+t);}
				pron = ReadEnglishAsKorean.Read(EngDic.get(s));
			} else {
				List<String> pron1 = SplitWord(s);
				if (pron1 != null){
					if (Verbose >= 3) System.out.println("    Read As Two Words");
					pron = ReadEnglishAsKorean.Read(pron1);
				} else {
					pron1 = ReadPlural(s);
					if (pron1 != null){
						if (Verbose >= 3) System.out.println("    Read As Plural Word");
						pron = ReadEnglishAsKorean.Read(pron1);
					} else if (isAbbreviation(s)){
						// The text is already trimmed and lowercased when it goes into the forced
						// letter-by-letter reading.
						pron = Read(s,0);
					} else {
						if (Verbose >= 3) System.out.println("    All Failed.. Read By Rule");
						pron = ReadEnglishByRule.Read(s);
						
						if (pron == null){
							if (Verbose >= 3) System.out.println("    FAIL!! Unable to Read");
							pron = null;
						}
					}
				}
			}
		}

		return pron;
	}
	
	/**
	 * Returns every left-right pairing of pronunciations joined by a space, or null when no split
	 * works. For "sunflower", only i = 3, 4 and 5 are tried.
	 */
	static List<String> SplitWord(String vocab){
		if(EngDic == null)
			return null;
		int maxindex = -1;
		int maxval = 0;
		String word1, word2;
		// The left part has at least three letters and the right part at least four, so words
		// shorter than seven letters never split.
		for (int i=3;i<vocab.length() - 3;i++){
			String left = vocab.substring(0, i);
			String right = vocab.substring(i);
			if ((i == 3 || right.length() == 3) && "aeiouy".contains(right.charAt(0)+""))
				continue;
			if (EngDic.containsKey(left) && EngDic.containsKey(right)) {
				// The product of the two part lengths favours balanced splits, and the strict
				// comparison keeps the earlier split on a tie. For a nine-letter word, i = 4 and i
				// = 5 both score 20 against 18 for i = 3.
				if (maxval < i*(vocab.length()-i)){
					maxindex=i;
					maxval=i*(vocab.length()-i);
				}
			}
		}
		if (maxval >0){
			word1 = vocab.substring(0, maxindex);
			word2 = vocab.substring(maxindex);
			if (Verbose >= 4) System.out.println("      Read as "+word1+" + "+word2);
			if (Verbose >= 4) for (String p:EngDic.get(word1)) System.out.println("      "+word1+": "+p);
			if (Verbose >= 4) for (String n:EngDic.get(word2)) System.out.println("      "+word2+": "+n);
			List<String> list = new ArrayList<String>();
			for (String p:EngDic.get(word1)) {
				for (String n:EngDic.get(word2)){
					list.add(p+" "+n);
				}
			}
			return list;
		}
		return null;
	}
	
	static List<String> ReadPlural(String vocab){
		String temp;
		List<String> pron=null;
		// Dropping "es" is tried only when the stem without "s" is not in the dictionary. "boxes"
		// fails as "boxe" and then reads as "box".
		if (vocab.endsWith("s") && EngDic.containsKey(vocab.substring(0, vocab.length()-1))){
			if (Verbose >= 4) System.out.println("      Read as Plural of "+vocab.substring(0, vocab.length()-1));
			pron= new ArrayList<String>();
			pron.addAll(EngDic.get(vocab.substring(0, vocab.length()-1)));
		}
		else if ((vocab.endsWith("ses") || vocab.endsWith("zes") || vocab.endsWith("ches")
				|| vocab.endsWith("shes") || vocab.endsWith("xes")) && EngDic.containsKey(vocab.substring(0, vocab.length()-2))){
			if (Verbose >= 4) System.out.println("      Read as Plural of "+vocab.substring(0, vocab.length()-2));
			// Both branches copy the dictionary list, so the in-place edits below never change
			// EngDic.
			pron= new ArrayList<String>(EngDic.get(vocab.substring(0, vocab.length()-2)));
		}
		if (pron == null){
			pron= null;
		} else {
			for(int i=0;i<pron.size();i++){
				// Voiceless final phonemes take " s", sibilants take " ih z" and everything else
				// takes " z". A one-phoneme string has no leading space and therefore always takes
				// " z".
				if (pron.get(i).endsWith(" f") || pron.get(i).endsWith(" hh") || pron.get(i).endsWith(" k")
				|| pron.get(i).endsWith(" p") || pron.get(i).endsWith(" t") || pron.get(i).endsWith(" th")){
					temp = pron.get(i)+" s";
				} else if (pron.get(i).endsWith(" ch") || pron.get(i).endsWith(" sh") || pron.get(i).endsWith(" s")
				|| pron.get(i).endsWith(" z") || pron.get(i).endsWith(" zh")){
					temp = pron.get(i)+" ih z";
				} else {
					temp = pron.get(i)+" z";
				}
				// Removing and re-adding at the same index replaces the entry without shifting the
				// loop.
				pron.remove(i);
				pron.add(i, temp);
			}
		}
		return pron;
	}
	
	// Words of up to three letters, or containing a run of four or more consonants
	// other than the listed ones, are treated as abbreviations.
	static boolean isAbbreviation(String vocab){
		boolean result = true;
		if (vocab.length()>3){
			// y is not in the class, so it counts as a vowel. Each greedy run must equal a listed
			// cluster exactly: "schwa" passes, while "strength" yields "ngth" and is treated as an
			// abbreviation.
			Pattern pattern = Pattern.compile("[bcdfghjklmnpqrstvwxz]{4,}");
			Matcher mc = pattern.matcher(vocab);
			while (mc.find()){
				String g = mc.group();
				if (g.equals("schm") || g.equals("schw") || g.equals("nthr")
					|| g.equals("rthr") || g.equals("nstr") || g.equals("phth")
					|| g.equals("rthl") || g.equals("bphr")) continue;
				return true;
			}
			return false;
		}
		return result;
	}

}
