/*
 * Builds a pronunciation lexicon from a word list. main passes a config file to makeDict_init,
 * which loads the dictionaries it names into ReadComplex and sets static format flags; then
 * makeDict reads, dedupes and optionally sorts the input words and writes one entry per word. The
 * flags pick the entry format: Sphinx lines with numbered alternates, Watson lines with weighted
 * alternates plus a fixed header and footer, or plain tab-separated lines. The flags are static
 * and persist, so makeDict_init must run before makeDict.
 */
package brasalio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Pronunciation {
	/**
	 * Caps how many pronunciations of one word are written; later ones are dropped by the break in
	 * each formatter.
	 */
	public static final int PRON_NUM = 10000;

	private static boolean SortVocab = false;
	private static boolean WatsonDict = false;
	private static boolean SphinxDict = false;
	private static boolean CaseSensitive = false;
	private static boolean DigitPhone = false;

	/**
	 * Needs at least three arguments; a fourth, if given, is never read.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.out.println("ERROR: Not Enough Argument!");
			System.out.println("Usage: Read input.txt output.txt config.txt [verbose_level]");
			System.out.println("Warning: Each file should be : UTF-8 Encoding!");
			return;
		}

		String inputTxt = args[0];
		String outputTxt = args[1];
		String configTxt = args[2];
		makeDict_init(configTxt);
		makeDict(inputTxt, outputTxt);
	}

	/**
	 * A word whose first character is 'ㅇ' gets "NX " prefixed to its phones, and a bare garbage or
	 * silence pronunciation then collapses to "NX"; e.g. vocab "ㅇ", phone "sil" gives "NX", while
	 * phone "a" gives "NX a".
	 */
	public static String procNX(String vocab, String phone){
		if(vocab.charAt(0) == 'ㅇ') phone = "NX "+phone;
		return (phone.equals("NX garb") || phone.equals("NX sil")) ? ("NX") : phone;
	}




	/**
	 * Returns -1 if the config file is missing or cannot be read, else 0. Each line is matched by
	 * keyword prefix, and the text after the keyword is resolved against the config's directory:
	 * "conf/a.txt" with line "KoreanDictionary kor.txt" loads "conf/kor.txt". With no '/' in the
	 * path, index is -1 and cfg_path is empty, so paths stay relative to the working directory.
	 */
	public static int makeDict_init(String configTxt) throws IOException
	{
		String str = "";
		BufferedReader frIn = null;
		String cfg_path = "";

		if (( new File(configTxt) ).getAbsoluteFile().exists() )
		{
			// Runs before any dictionary is loaded, and only when the config exists.
			GlobalVariables.init();
			int index = configTxt.lastIndexOf('/');
			cfg_path = configTxt.substring(0, index+1);

			try {
				frIn = new BufferedReader(new InputStreamReader(
									new FileInputStream(configTxt), "UTF-8"));
				while((str = frIn.readLine()) != null) {
					str = str.trim();
					// The length test makes sure text follows the keyword; 17 is the keyword's
					// length, and each check below uses its own keyword's length the same way.
					if (str.startsWith("ComplexDictionary") && str.length()>17 ){
						String chk = cfg_path + str.substring(17).trim();
						ReadComplex.LoadComplexDictionary(chk);
					}
					if (str.startsWith("EnglishDictionary") && str.length()>17 ){
						String chk = cfg_path + str.substring(17).trim();
						ReadComplex.LoadEnglishDictionary(chk);
					}
					if (str.startsWith("KonglishDictionary") && str.length()>18 ){
						String chk = cfg_path + str.substring(18).trim();
						ReadComplex.LoadKonglishDictionary(chk);
					}

					if (str.startsWith("EnglishKoreanDictionary") && str.length()>23 ){
						String chk = cfg_path + str.substring(23).trim();
						ReadComplex.LoadEnglishKoreanDictionary(chk);
					}
					if (str.startsWith("EnglishRule") && str.length()>11 ){
						String chk = cfg_path + str.substring(11).trim();
						ReadComplex.LoadEnglishRule(chk);
					}
					if (str.startsWith("KoreanDictionary") && str.length()>16 ){
						String chk = cfg_path + str.substring(16).trim();
						ReadComplex.LoadKoreanDictionary(chk);
					}
					if (str.startsWith("UnitDictionary") && str.length()>14 ){
						String chk = cfg_path + str.substring(14).trim();
						ReadComplex.LoadUnitDictionary(chk);
					}

					if (str.startsWith("SortWords")){ SortVocab = true; }

					// WatsonDict and SphinxDict exclude each other, so whichever appears later in
					// the config wins.
					if (str.startsWith("WatsonDict")){ WatsonDict = true; SphinxDict = false;}
					if (str.startsWith("SphinxDict")){ SphinxDict = true; WatsonDict = false;}

					if (str.startsWith("CaseSensitive")){ CaseSensitive = true; }
					if (str.startsWith("DigitPhone")){ DigitPhone = true; }
					str.startsWith("RemoveUnpronouncableWords");
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				if (frIn != null) frIn.close();
			}
		}
		else
		{
			return -1;
		}
		return 0;
	}

	/**
	 * Returns -1 if the input is missing or an I/O error occurs, else 0. Only a line that is
	 * exactly one space is skipped; other blank lines trim to "" and become an entry, which the
	 * formatters then emit nothing for.
	 */
	public static int makeDict(String inputTxt, String outputTxt) throws IOException {
		String str = "";

		if (( new File(inputTxt) ).getAbsoluteFile().exists() == false)
		{
			return -1;
		}

		List<String> vocabList = new ArrayList<String>();
		BufferedReader frIn = null;
		BufferedWriter fwOut = null;

		try {
			frIn = new BufferedReader(new InputStreamReader(
								new FileInputStream(inputTxt), "UTF-8"));
			// Only the keys matter: they dedupe the words, so "Apple" and "apple" merge unless
			// CaseSensitive is set.
			Map<String, Integer> tmpdic = new HashMap<String, Integer>();	//	key, cnt
			if (CaseSensitive){
				while((str = frIn.readLine()) != null) {
					if (" ".equals(str)){ continue; }
					str = str.trim();
					if (!tmpdic.containsKey(str)){
						tmpdic.put(str, 1);
					}
				}
			} else {
				while((str = frIn.readLine()) != null) {
					if (" ".equals(str)){ continue; }
					str = str.trim().toLowerCase();
					if (!tmpdic.containsKey(str)){
						tmpdic.put(str, 1);
					}
				}
			}
			// HashMap key order is unspecified, so output order is arbitrary unless SortWords was
			// configured.
			vocabList = new ArrayList<String>(tmpdic.keySet());

			if (SortVocab){
				// TreeSet sorts by natural String order, comparing UTF-16 code units.
				Set<String> newVocab = new TreeSet<String>();
				for (String v : vocabList) {
					newVocab.add(v);
				}
				vocabList = new ArrayList<String>(newVocab);
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (frIn != null) frIn.close();
			return -1;
		} finally {
			if (frIn != null) frIn.close();
		}

		try {
			fwOut = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(outputTxt), "UTF-8"));
			// here, write output(vocabList)
			if (WatsonDict) fwOut.write("# ATT_DICT_FILE\n");

			// If any entry throws, makeDict_strList returns an empty list, so the file holds only
			// the Watson header and footer, if those are enabled.
			List<String> outputList = makeDict_strList(vocabList);
			for (String out_dict: outputList){
				fwOut.write(out_dict);
			}

			// Fixed Watson entries for garbage, silence (four variants at 0.25 each) and unknown
			// words.
			if (WatsonDict) fwOut.write(
					"_garbage : : garb / 1" + "\n"
					+ "_silence : ins"
					+ " : sil1 / 0.25"
					+ " : sil2 / 0.25"
					+ " : sil3 / 0.25"
					+ " : sil4 / 0.25\n"
					+ "_unknown : : garb / 1\n"
				);

		} catch (IOException e) {
			e.printStackTrace();
			if (fwOut != null) fwOut.close();
			return -1;
		} finally {
			if (fwOut != null) fwOut.close();
		}

		return 0;
	}

	/**
	 * Sphinx is checked first; with neither flag set, the plain format is used.
	 */
	public static List<String> makeDict_strList(List<String> inputList) throws IOException
	{
		List<String> outputList = new ArrayList<String>();
		try
		{
			if (SphinxDict){
				for (String vocab_case: inputList) {
					outputList.add(makeDict_str_sphinx(vocab_case));
				}
			}
			else if (WatsonDict)
			{
				for (String vocab_case: inputList) {
					outputList.add(makeDict_str_watson(vocab_case));
				}
			}
			else
			{
				for (String vocab_case: inputList) {
					outputList.add(makeDict_str(vocab_case));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			outputList = new ArrayList<String>();
		}

		return outputList;
	}


	/**
	 * Looks up the lowercased word but labels lines with the original vocab_case. A word shaped
	 * "slot_x__word__y" splits into three parts on "__", and only the middle part is looked up,
	 * e.g. "slot_city__seoul__1" looks up "seoul".
	 */
	public static String makeDict_str_sphinx(String vocab_case) throws IOException
	{
		String out_dict = "";

		List<String> pronunciationList = null;
		boolean flagD = false;
		try
		{
			String vocab = vocab_case.toLowerCase();
			if (vocab.startsWith("slot_")){
				String[] vocab_split = vocab.split("__");
				if (vocab_split.length==3){
					vocab = vocab_split[1];
				}
			}

			// Digit Phone
			if (vocab.endsWith("_d") && DigitPhone){
				// replaceAll removes every "_d" in the word, not just the suffix, before lookup;
				// each phone then gets "_d" appended, so "a b" becomes "a_d b_d".
				pronunciationList = ReadComplex.Read(vocab.replaceAll("_d", ""), 12);
				flagD = true;
			} else {
				pronunciationList = ReadComplex.Read(vocab, 12);
			}

			if (pronunciationList != null)
			{
				int i=0;
				for (String pron: pronunciationList)
				{
					if (flagD){ pron = pron.replaceAll(" ", "_d ")+"_d"; }	// Digit Phone
					pron = procNX(vocab, pron);
					// First alternate is "word\tpron", later ones are numbered from 2, as
					// "word(2)\tpron".
					if (i<PRON_NUM)
						if (i==0) out_dict += vocab_case + "\t" + pron + "\n";
						else out_dict += vocab_case + "("+(i+1)+")\t" + pron + "\n";
					else break;
					i++;
				}
			}
			else
			{
				if (vocab.trim().length()> 0) {
					System.out.println("[" + vocab + "] has no pronunciation!! It won't be saved.");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			out_dict = "";
		}

		return out_dict;
	}

	@SuppressWarnings("null")
	public static String makeDict_str_watson(String vocab_case) throws IOException
	{
		String out_dict = "";
		List<String> pronunciationList = null;
		boolean flagD = false;
		try
		{
			String vocab = vocab_case.toLowerCase();
			if (vocab.startsWith("_"))
			{
				out_dict = vocab + " : undef : eps / 1\n";
			}
			else
			{
				if (vocab.endsWith("_d")){
					pronunciationList = ReadComplex.Read(vocab.replaceAll("_d", ""), 12);
					flagD = true;
				} else {
					pronunciationList = ReadComplex.Read(vocab, 12);
				}

				if (pronunciationList != null)
				{
					int i=0;
					float[] weightArray = new float[pronunciationList.size()];
					out_dict += vocab_case + " :";

					// One pronunciation gets weight 1.0; otherwise the first gets 0.6 and the rest
					// share 0.4 equally, e.g. three alternates give 0.6, 0.2, 0.2 and the line
					// "word : : p1 / 0.6 : p2 / 0.2 : p3 / 0.2".
					if (pronunciationList.size()!=1){
						weightArray[0] = 0.6f;
						float weight = 0.4f/(pronunciationList.size()-1);	//weight is const
						for (i=1; i<pronunciationList.size(); i++)
						{
							weightArray[i] = weight;
						}
						// Resets i, which the weight loop advanced, so it indexes weightArray from
						// 0 in the pronunciation loop.
						i=0;
					} else {
						weightArray[0] = 1.0f;
					}

					for (String pron: pronunciationList)
					{
						if (flagD){ pron = pron.replaceAll(" ", "_d ")+"_d"; }	// Digit Phone
						pron = procNX(vocab, pron);

						if (i<PRON_NUM) out_dict += " : " + pron + " / " + weightArray[i];
						else break;
						i++;
					}
					out_dict += "\n";
				}
				else
				{
					if (vocab.trim().length()> 0) {
						System.out.println("[" + vocab + "] has no pronunciation!! It won't be saved.");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			out_dict = "";
		}

		return out_dict;
	}



	@SuppressWarnings("null")
	public static String makeDict_str(String vocab_case) throws IOException
	{
		String out_dict = "";

		List<String> pronunciationList = null;
		boolean flagD = false;
		try
		{
			String vocab = vocab_case.toLowerCase();
			if (!vocab.startsWith("_"))
			{
				// Digit Phone
				if (vocab.endsWith("_d")){
					pronunciationList = ReadComplex.Read(vocab.replaceAll("_d", ""), 12);
					flagD = true;
				} else {
					pronunciationList = ReadComplex.Read(vocab, 12);
				}

				if (pronunciationList != null)
				{
					int i=0;
					for (String pron: pronunciationList)
					{
						if (flagD){ pron = pron.replaceAll(" ", "_d ")+"_d"; }	// Digit Phone
						pron = procNX(vocab, pron);
						if (i<PRON_NUM) out_dict += vocab_case + "\t" + pron + "\n";
						else break;
						i++;
					}
				}
				else
				{
					if (vocab.trim().length()> 0) {
						System.out.println("[" + vocab + "] has no pronunciation!! It won't be saved.");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			out_dict = "";
		}

		return out_dict;
	}
}
