/*
 * Builds a pronunciation dictionary and FSG grammars from a SQLite personal-data database.
 * genASRPLM resolves output and template paths from a JSON PLM config and a recognizer config, all
 * under filesPath. It then reads the update-check table, the wakeup word, and app and contact rows
 * into word maps, and writes a sorted dictionary plus up to two grammars with the slots filled.
 * genASRPLMforFullList instead writes a contact dictionary and one contact grammar per database,
 * and genASRPLMforListCommand builds files from a plain command list. Path fields grow by
 * appending, so each run starts from resetPath. The G2P engine is initialised once per instance,
 * and removeTmp closes the database and empties the word maps after a run.
 */
package com.samsung.plmgen.asrgen.ko_kr;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.plmgen.ASRPLMGenInterface;
import com.samsung.plmgen.BuildCmd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.regex.Pattern;

import brasalio.Pronunciation;

/**
 * Builds Korean personal language model files: a pronunciation dictionary and FSG grammars whose
 * app and contact slots are filled from a SQLite database, with pronunciations from BrasaLio.
 * Keyword maps built on the way are handed out through the getters.
 */
public class ASRPLMGenTool implements ASRPLMGenInterface {
	private final String TAG = this.getClass().getSimpleName();
	private static String version = "ASRPLMGenTool.ko-KR.20150407";
	/**
	 * Fixed dictionary word that stands for whatever wakeup word the database holds, so the
	 * grammars never change when the user changes it.
	 */
	private final String WAKEUPKEY = "slot_wakeup_start__WAKEUP__slot_wakeup_end";
	// Separates the combined entries returned for one PLM row
	private final String COMBINATION_DELIM = "__COMBINATION__";
	/**
	 * Wakeup word used when the database yields none, so a dictionary entry and grammar token
	 * still exist.
	 */
	private final String DUMMY_WORD = "GARBAGE_DUMMY_DUMMY_GARBAGE";

	/**
	 * Slot descriptions read from the JSON config; generatePLM needs exactly two, the first for
	 * apps and the second for contacts.
	 */
	private ArrayList<PLM> plm = null;
	private String dirPath;
	private String filesPath;
	private String mRootDirPath;
	/**
	 * These paths start as filesPath and get a relative path from the configs appended, so they
	 * are only valid after the config has been read.
	 */
	private String lmWithWakeUp;
	private String lmWithoutWakeUp;
	private String dict;
	private String g2pCfg;
	private String wakeupWord;
	private String wakeupWordG2POut;
	private String templateWithWakeUp;
	private String templateWithoutWakeUp;

	/**
	 * Set once initG2P returns 0; later runs on the same instance skip G2P initialisation.
	 */
	private boolean g2pFlag;

	/**
	 * Grammar word (spaces turned to underscores) mapped to the activity text derived from the
	 * row's second column.
	 */
	private HashMap<String, String> mAppPlm;
	/**
	 * Contact grammar word mapped to its distinct data values, in first-seen order.
	 */
	private HashMap<String, LinkedList<String>> mContactPlm;
	private HashMap<String, LinkedList<String>> mFullContactPlm;

	/**
	 * These four maps hold a dictionary word mapped to its full tab-separated dictionary line,
	 * which is written out unchanged.
	 */
	private HashMap<String, String> wkupWordMap;
	private HashMap<String, String> appWordMap;
	private HashMap<String, String> contactWordMap;
	private HashMap<String, String> nonPlmWordMap;
	/**
	 * Update-check table name mapped to its flag; genASRPLM writes files only if some flag equals
	 * "1".
	 */
	private HashMap<String, String> updateCheckMap;
	private BrasaLio brasaLio;
	private SQLiteDatabase koreanDB;

	/**
	 * dirPath is kept as the root returned by getParentDirPath, and filesPath is the prefix every
	 * generated path is appended to.
	 */
	public ASRPLMGenTool(String project_path, String projectPath, String language) {
		dirPath = project_path;
		filesPath = projectPath;
		g2pFlag = false;

		mAppPlm = new HashMap<String, String>();
		mContactPlm = new HashMap<String, LinkedList<String>>();
		mFullContactPlm = new HashMap<String, LinkedList<String>>();

		wkupWordMap = new HashMap<String, String>();
		appWordMap = new HashMap<String, String>();
		contactWordMap = new HashMap<String, String>();
		nonPlmWordMap = new HashMap<String, String>();
		updateCheckMap = new HashMap<String, String>();
		brasaLio = new BrasaLio();
		koreanDB = null;
		resetPath();
	}

	/**
	 * Puts every path back to its base and replaces the slot list; the word maps and the maps
	 * behind the getters are left as they are.
	 */
	private void resetPath() {
		lmWithWakeUp = filesPath;
		lmWithoutWakeUp = filesPath;
		dict = filesPath;
		g2pCfg = filesPath;
		templateWithWakeUp = filesPath;
		templateWithoutWakeUp = filesPath;
		mRootDirPath = dirPath;
		wakeupWord = "";
		wakeupWordG2POut = "";
		plm = new ArrayList<PLM>();
	}

	public static String getVersion() {
		return version;
	}

	public String getParentDirPath() {
		return mRootDirPath;
	}

	public String getFilesDirPath() {
		// The root is joined with no separator, so it needs a trailing one: "/x/" gives
		// "/x/files/".
		return mRootDirPath + "files" + File.separator;
	}

	@Override
	public int genASRPLMforFrqList(String plmCfg, String inDB, String config){
		// genASRPLM appends to the path fields without resetting them, so the reset has to come
		// first.
		resetPath();
		return genASRPLM(plmCfg, inDB, config);
	}

	@Override
	public int genASRPLMforFullList(String plmCfg, String inDB, String config){
		// Each step returns 0 on success; the first non-zero code is returned after cleanup, and
		// the later steps are skipped.
		resetPath();

		int resultCode = 0;
		resultCode = readPLMConfig(plmCfg, inDB, config);
		if (resultCode != 0) {
			Log.e(TAG, "Read PLM Config error!");
			removeTmp();
			return resultCode;
		}

		resultCode = readDBforFullList();
		if (resultCode != 0) {
			Log.e(TAG, "Error while reading db!");
			removeTmp();
			return resultCode;
		}

		resultCode = readLMforOWC();
		if (resultCode != 0) {
			Log.e(TAG, "Error while making HashMap for Non PLM Word");
			removeTmp();
			return resultCode;
		}

		resultCode = makeFullContactDict();
		if (resultCode != 0) {
			Log.e(TAG, "Error while making OWC Dict");
			removeTmp();
			return resultCode;
		}

		// The second pass of generatePLMforOWC reads this favourites database from a fixed place
		// under filesPath.
		String db2 = filesPath+"db/PersonalDataDatabase_FavFreqContact.sqlite";
		resultCode = generatePLMforOWC(plmCfg, inDB, db2);
		if (resultCode != 0) {
			Log.e(TAG, "Error while making OWC FSG");
			removeTmp();
			return resultCode;
		}

		removeTmp();
		resultCode = 0;

		return resultCode;
	}

	@Override
	public int genASRPLM(String plmCfg, String inDB, String config) {
		int resultCode = 0;
		Log.d(TAG, "Korean ASR PLM Tool Version: " + getVersion());
		resultCode = readPLMConfig(plmCfg, inDB, config);
		if (resultCode != 0) {
			Log.e(TAG, "Read PLM Config error!");
			removeTmp();
			return resultCode;
		}

		resultCode = readDB();
		if (resultCode != 0) {
			Log.e(TAG, "Error while reading db!");
			removeTmp();
			return resultCode;
		} 

		// Nothing in the database is marked as changed, so existing output files are kept and
		// success is reported.
		if( !updateCheckMap.containsValue("1") ) {
			Log.d( TAG, "There are not update table and no more action");
			removeTmp();
			return resultCode;
		}

		resultCode = readLM(config);
		if (resultCode != 0) {
			Log.e(TAG, "Error while reading template fsg");
			removeTmp();
			return resultCode;
		}

		resultCode = makeDict();
		if (resultCode != 0) {
			Log.e(TAG, "Error while generating dicts");
			removeTmp();
			return resultCode;
		}

		resultCode = generatePLM();
		if (resultCode != 0) {
			Log.e(TAG, "Error while generating PLM");
			removeTmp();
			return resultCode;
		}

		// Cleanup runs before the existence check, which only looks at files already on disk.
		removeTmp();

		File outDict = new File(dict);
		File outFSG = new File(lmWithWakeUp);
		File outFSG2 = new File(lmWithoutWakeUp);

		// A missing second grammar is only logged; it does not change the result.
		if( !outFSG2.exists() ) {
			Log.e(TAG, "fsg2 file (LM Without WakeUp Word) doesnot exists!");
		}

		if (outDict.exists() && outFSG.exists()) {
			return 0;
		} else
			Log.e(TAG, "fsg and dict file doesnot exists!");

		return 1;
	}

	@Override
	public int genASRPLMforListCommand(BuildCmd mbuildCmd, String config, String plmCfg) {
		Collection<String> mCommandList = mbuildCmd.getCommandsList();
		resetPath();

		int resultCode = 0;

		JSONUtils json = new JSONUtils(plmCfg);
		plm = json.getPLM();
		g2pCfg += json.getStringKey("G2Pcfg");

		SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
		String tmpFSG = sphinxCfg.getFSG(config);
		if (tmpFSG == null || tmpFSG.equals("")) {
			Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
			return resultCode;
		}
		else {
			lmWithWakeUp += tmpFSG;
			// The template sits beside the output with ".fsg" replaced by ".fsg.org", so
			// "lm/a.fsg" reads from "lm/a.fsg.org".
			templateWithWakeUp = lmWithWakeUp.replace(".fsg", ".fsg.org");
		}

		tmpFSG = sphinxCfg.getFSG2(config);
		if (tmpFSG == null || tmpFSG.equals("")) {
			Log.d(TAG, "FSG without WakeUp Word Path is not correct.");
			return resultCode;
		}
		else {
			lmWithoutWakeUp += tmpFSG;
			templateWithoutWakeUp = lmWithoutWakeUp.replace(".fsg", ".fsg.org");
		}		

		dict += sphinxCfg.getDict(config);

		// A failed initialisation leaves g2pFlag false, so the next call tries again.
		if (!g2pFlag) {
			if (brasaLio.initG2P(g2pCfg) != 0) {
				g2pFlag = false;
				return resultCode;
			}
			g2pFlag = true;
		}

		// Opening the stream truncates any existing dictionary, so an empty command list leaves an
		// empty file.
		try (BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(dict).getAbsoluteFile()),
					"UTF-8"))) {

			if (!mCommandList.isEmpty()) {
				ArrayList<String> words = new ArrayList<String>();
				words.addAll(mCommandList);
				
				// The returned lines are written as they are, with no newline added between them.
				ArrayList<String> output = (ArrayList<String>) Pronunciation.makeDict_strList(words);

				//make dict using Korean G2P
				for (String op : output) {
					wfile.write(op);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Korean Dictionary Writting Error !!");
			return resultCode;
		}
		
		try (BufferedReader rfile = new BufferedReader(new InputStreamReader(
					new FileInputStream(templateWithWakeUp), "UTF-8"));
				BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(lmWithWakeUp), "UTF-8"))) {

			String tmpLine = null;
			while ((tmpLine = rfile.readLine()) != null) {
				// A template line ending in LIST_COMMAND becomes one line per command: "0 1
				// LIST_COMMAND" with command " open camera " gives "0 1 open_camera".
				if (tmpLine.endsWith("LIST_COMMAND")) {
					tmpLine = tmpLine.replace("LIST_COMMAND", "");
					Collection<String> value = mCommandList;
					if (value != null && !value.isEmpty()) {
						Iterator<String> iter = value.iterator();

						while (iter.hasNext()) {
							String data = iter.next();
							data = data.trim();
							data = data.replace(" ", "_");
							wfile.write(tmpLine + data + "\n");
						}
					}
				} else {
					wfile.write(tmpLine + "\n");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return resultCode;
		}

		// Same expansion for the grammar without the wakeup word. An I/O failure here leaves the
		// first grammar already written.
		try (BufferedReader rfile = new BufferedReader(new InputStreamReader(
					new FileInputStream(templateWithoutWakeUp), "UTF-8"));
				BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(lmWithoutWakeUp), "UTF-8"))) {

			String tmpLine = null;

			while ((tmpLine = rfile.readLine()) != null) {
				if (tmpLine.endsWith("LIST_COMMAND")) {
					tmpLine = tmpLine.replace("LIST_COMMAND", "");
					Collection<String> value = mCommandList;
					if (value != null && !value.isEmpty()) {
						Iterator<String> iter = value.iterator();

						while (iter.hasNext()) {
							String data = iter.next();
							data = data.trim();
							data = data.replace(" ", "_");
							wfile.write(tmpLine + data + "\n");
						}
					}
				} else {
					wfile.write(tmpLine + "\n");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return resultCode;
		}

		resultCode = 1;

		return resultCode;
	}

	/**
	 * Closes the database and empties only the four dictionary-line maps. The fields stay set and
	 * the maps behind the getters keep their contents.
	 */
	private void removeTmp() {
		if (koreanDB != null) {
			koreanDB.close();
		}

		if (wkupWordMap != null)
			wkupWordMap.clear();
		if (appWordMap != null)
			appWordMap.clear();
		if (contactWordMap != null)
			contactWordMap.clear();
		if (nonPlmWordMap != null)
			nonPlmWordMap.clear();
	}

	/**
	 * Returns 0xff if the PLM config file is missing or the recognizer config gives no wakeup
	 * grammar, 4 if G2P fails to start, and 1 if the database does not open; otherwise 0. A
	 * missing second grammar leaves lmWithoutWakeUp empty, and generatePLM then skips it.
	 */
	private int readPLMConfig(String plmCfg, String asrDB, String config) {
		File config_tmp = new File(plmCfg).getAbsoluteFile();
		int returnCode = 0xff;
		if (config_tmp.exists()) {
			JSONUtils json = new JSONUtils(plmCfg);
			plm = json.getPLM();

			g2pCfg += json.getStringKey("G2Pcfg");
			// The template paths come from the JSON keys OrgLM and OrgLM2, while the output paths
			// come from the recognizer config.
			templateWithWakeUp += json.getStringKey("OrgLM");
			templateWithoutWakeUp += json.getStringKey("OrgLM2");
			json.clear();

			SphinxCfgUtils sphinxCfg = new SphinxCfgUtils();
			String tmpFSG = sphinxCfg.getFSG(config);
			if (tmpFSG == null || tmpFSG.equals("")) {
				Log.d(TAG, "FSG with WakeUp Word Path is not correct.");
				return returnCode;
			}
			else {
				lmWithWakeUp += tmpFSG;
			}
			
			tmpFSG = sphinxCfg.getFSG2(config);
			if (tmpFSG == null || tmpFSG.equals("")) {
				Log.d(TAG, "FSG without WakeUp Word Path doesn't exit.");
				lmWithoutWakeUp = "";
			}
			else {
				lmWithoutWakeUp += tmpFSG;
			}
			
			dict += sphinxCfg.getDict(config);

			if (!g2pFlag) {
				int tmpFlag = brasaLio.initG2P(g2pCfg);
				if (tmpFlag != 0) {
					g2pFlag = false;
					return 4;
				}

				g2pFlag = true;
			}

			// A database left open by an earlier run is closed before the new one is opened.
			if (koreanDB != null){
				koreanDB.close();
				koreanDB = null;
			}

			koreanDB = SQLUtils.initDB(asrDB);
			if ( koreanDB == null)
				returnCode = 1;
			else
				returnCode = 0;
		}

		return returnCode;
	}

	/**
	 * Like readDB, but it keeps only contact rows and fills mFullContactPlm instead of
	 * mContactPlm. It reads no update flags and no wakeup word.
	 */
	private int readDBforFullList() {
		ArrayList<String[]> combinationList = new ArrayList<String[]>();

		if ( koreanDB == null)
			return 1;

		for(int i=0;i<plm.size();++i){
			String table = plm.get(i).table;
			ArrayList<String> column = plm.get(i).column;
			String slot = plm.get(i).slot;
			String id = plm.get(i).id;
			String uniqId = plm.get(i).uniqId;
			ArrayList<String> cnd = plm.get(i).combination;

			combinationList = SQLUtils.readWritePLM(brasaLio, koreanDB,
					table, column, slot, cnd, id, uniqId, COMBINATION_DELIM);

			for (int mm=0;mm<combinationList.size();++mm){
				// The first column packs several dictionary lines joined by COMBINATION_DELIM; a
				// piece containing a tab is a line whose first field is the slot-wrapped word.
				if (combinationList.get(mm).length >= 1 && combinationList.get(mm)[0].contains(COMBINATION_DELIM)){
					String lineWord[] = combinationList.get(mm)[0].split(COMBINATION_DELIM);
					for (String tmpline : lineWord) {
						if (tmpline.contains("\t") ) {
							String key = tmpline.split("\t")[0];
							String plmName = "slot_" + slot + "_start__";
							String plmEnd = "__slot_" + slot + "_end";
							
							// With slot "contact", the word "slot_contact_start__ab
							// cd__slot_contact_end" becomes the key "ab_cd".
							if (table.equalsIgnoreCase("ContactsAgentContacts")) {
								contactWordMap.put(key, tmpline);
								key = key.replace(plmName, "");
								key = key.replace(plmEnd, "");
								key = key.trim();
								key = key.replaceAll(" ", "_");
								String data = combinationList.get(mm)[1];
								updateFullContactHashMap(key, data);
							}
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Returns 1 with no database, and 0xff when the slot list is empty or no usable update-check
	 * row exists. Otherwise it returns 0, even when no apps or contacts were found.
	 */
	private int readDB() {
		ArrayList<String[]> combinationList = new ArrayList<String[]>();

		if ( koreanDB == null)
			return 1;

		if( plm.size() == 0 )
			return 0xff;

		combinationList = SQLUtils.readUpdateCheckTable(koreanDB);
		for( int i = 0; i < combinationList.size(); ++i ) {
			String[] lineWord = combinationList.get(i);

			// Only rows with exactly two non-empty fields count as update flags.
			if( lineWord.length == 2 && !lineWord[0].equals("") && !lineWord[1].equals("") ){
				updateCheckMap.put( lineWord[0], lineWord[1]);
			}
		}

		if (updateCheckMap.size() == 0) {
			Log.e(TAG, "Read UpdateCheck table in korean DB error!");
			return 0xff;
		}

		combinationList.clear();
		combinationList = SQLUtils.readWakeupWord(koreanDB);
		// Rows with an empty first column are skipped, and each later row overwrites the earlier
		// one, so the last non-empty row gives the wakeup word.
		for (int i = 0; i < combinationList.size(); ++i) {
			if (combinationList.get(i).length == 0 || combinationList.get(i)[0].equals(""))
				continue;

			String[] lineWord = combinationList.get(i);
			if (lineWord.length > 0) {
				if (lineWord[0].equals("")){
					wakeupWord = DUMMY_WORD;
				}
				else{
					wakeupWord = lineWord[0];
				}
			}
		}

		if (wakeupWord == null || wakeupWord.equals("")){
			Log.d(TAG, "Read WakeupWord tables in korean DB error!");
			wakeupWord = DUMMY_WORD;
		}

		// wakeupWord dictionary
		wakeupWordG2POut = brasaLio.getPronunciation(wakeupWord);
		// The grammar refers to the wakeup word by the fixed token WAKEUPKEY. wakeupWord is matched
		// here as literal text.
		wakeupWordG2POut = wakeupWordG2POut.replace(wakeupWord, WAKEUPKEY);
		// The single wakeup entry goes into its own map, which makeDict writes first.
		wkupWordMap.put(WAKEUPKEY, wakeupWordG2POut);

		combinationList.clear();

		for(int i=0;i<plm.size();++i){
			String table = plm.get(i).table;
			ArrayList<String> column = plm.get(i).column;
			String slot = plm.get(i).slot;
			String id = plm.get(i).id;
			String uniqId = plm.get(i).uniqId;
			ArrayList<String> cnd = plm.get(i).combination;

			combinationList = SQLUtils.readWritePLM(brasaLio, koreanDB,
					table, column, slot, cnd, id, uniqId, COMBINATION_DELIM);
			

			for (int mm=0;mm<combinationList.size();++mm){
				if (combinationList.get(mm).length >= 1 && combinationList.get(mm)[0].contains(COMBINATION_DELIM)){
					String lineWord[] = combinationList.get(mm)[0].split(COMBINATION_DELIM);
					for (String tmpline : lineWord) {
						if (tmpline.contains("\t") ) {
							String key = tmpline.split("\t")[0];
							String plmName = "slot_" + slot + "_start__";
							String plmEnd = "__slot_" + slot + "_end";
							
							// The table name decides the map: installed-app rows fill appWordMap
							// and mAppPlm, contact rows fill contactWordMap and mContactPlm, and
							// other tables are ignored.
							if (table.equalsIgnoreCase("LaunchAppsAgentInstalled_Apps")) {
								appWordMap.put(key, tmpline);
								key = key.replace(plmName, "");
								key = key.replace(plmEnd, "");	
								
								String data = combinationList.get(mm)[1];
								mAppPlm.put(key.trim().replaceAll(" ", "_"),
										getActivityInfoUsingRegex(data));
							} else if (table.equalsIgnoreCase("ContactsAgentContacts")) {
								contactWordMap.put(key, tmpline);
								key = key.replace(plmName, "");
								key = key.replace(plmEnd, "");
								key = key.trim();
								key = key.replaceAll(" ", "_");
								String data = combinationList.get(mm)[1];
								updateContactHashMap(key, data);
							}
						}
					}
				}
			}
		}

		// Empty app or contact lists are only logged; the grammars are still generated with
		// whatever is present.
		if( appWordMap.size() <= 0 )
			Log.d(TAG, "There are no apps in Korean DB!" );
		if( contactWordMap.size() <= 0 )
			Log.d(TAG, "There are no contacts in Korean DB!" );
		return 0;
	}

	/**
	 * Returns 2 if the recognizer config is missing and 3 if the template is missing or yields no
	 * words; otherwise 0.
	 */
	private int readLM(String config) {
		int returnCode = 3;
		File config_tmp = new File(config).getAbsoluteFile();
		if (!config_tmp.exists()) {
			Log.e(TAG, "No ASR Config File in Path " + config);
			return 2;
		}

		File fsg_tmp = new File(templateWithWakeUp).getAbsoluteFile();
		if (!fsg_tmp.exists()) {
			Log.e(TAG, "No ASR Config File in Path " + templateWithWakeUp);
			return returnCode;
		}

		ArrayList<String> bufferTmp = new ArrayList<String>();
		ArrayList<String> bufferTmpOri = new ArrayList<String>();
		FSGUtils fsg = new FSGUtils();

		bufferTmp = fsg.extractWord(templateWithWakeUp);

		if ((bufferTmp != null && bufferTmp.size() > 0)) {
			bufferTmpOri.addAll(brasaLio.makeDict(bufferTmp));
			// Words and pronunciation lines are paired by index, so the map is filled only when
			// makeDict returns one line per word. On a count mismatch the map stays empty, but 0
			// is still returned.
			if (bufferTmp.size() == bufferTmpOri.size()) {
				for (int i = 0; i < bufferTmpOri.size(); ++i) {
					nonPlmWordMap.put(bufferTmp.get(i), bufferTmpOri.get(i));
				}
			}
			returnCode = 0;
		} else
			Log.e(TAG, "Read Non PLM Word List in korean LM error!");

		return returnCode;
	}

	/**
	 * Same as readLM, but it reads the fixed contact template and does not check the recognizer
	 * config.
	 */
	private int readLMforOWC() {
		int returnCode = 3;

		ArrayList<String> bufferTmp = new ArrayList<String>();
		ArrayList<String> bufferTmpOri = new ArrayList<String>();
		FSGUtils fsg = new FSGUtils();

		String findWord = filesPath+"lm/contact.template.fsg";
		bufferTmp = fsg.extractWord(findWord);

		if ((bufferTmp != null && bufferTmp.size() > 0)) {
			bufferTmpOri.addAll(brasaLio.makeDict(bufferTmp));
			if (bufferTmp.size() == bufferTmpOri.size()) {
				for (int i = 0; i < bufferTmpOri.size(); ++i) {
					nonPlmWordMap.put(bufferTmp.get(i), bufferTmpOri.get(i));
				}
			}
			returnCode = 0;
		} else
			Log.e(TAG, "Read Non PLM Word List in korean LM for OWC error!");

		return returnCode;
	}

	/**
	 * Writes contact.dict with the contact lines, then the template word lines, each group sorted
	 * by word through a TreeSet. Returns 0, or 0xff if writing fails.
	 */
	private int makeFullContactDict() {
		int returnCode = 0xff;

		// make dictionary
		try {
			BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(filesPath+"dict/contact.dict").getAbsoluteFile()), "UTF-8"));

			try {
				TreeSet<String> treeSet = new TreeSet<String>(contactWordMap.keySet());

				for( String key : treeSet ) {
					String tmpwrite = contactWordMap.get(key);
					wfile.write(tmpwrite);
				}

				treeSet.clear();

				treeSet = new TreeSet<String>(nonPlmWordMap.keySet());

				for( String key : treeSet ) {
					String tmpwrite = nonPlmWordMap.get(key);
					wfile.write(tmpwrite);
				}

				treeSet.clear();
			} finally {
				// close file
				wfile.close();
			}

			returnCode = 0;
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.e(TAG, "FullContact Dict Writting Error !!");
		}

		return returnCode;
	}

	/**
	 * Writes the wakeup, app, contact and template-word lines in that order, each group sorted by
	 * word; a word found in two maps is written twice. Returns 0, or 0xff on an I/O error.
	 */
	private int makeDict() {
		int returnCode = 0xff;

		// make dictionary
		try {
			BufferedWriter wfile = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(dict).getAbsoluteFile()), "UTF-8"));

			try {
				TreeSet<String> treeSet = new TreeSet<String>(wkupWordMap.keySet());

				for( String key : treeSet ) {
					String tmpwrite = wkupWordMap.get(key);
					wfile.write(tmpwrite);
				}

				treeSet.clear();

				treeSet = new TreeSet<String>(appWordMap.keySet());

				for( String key : treeSet ) {
					String tmpwrite = appWordMap.get(key);
					wfile.write(tmpwrite);
				}

				treeSet.clear();

				treeSet = new TreeSet<String>(contactWordMap.keySet());

				for( String key : treeSet ) {
					String tmpwrite = contactWordMap.get(key);
					wfile.write(tmpwrite);
				}

				treeSet.clear();

				treeSet = new TreeSet<String>(nonPlmWordMap.keySet());

				for( String key : treeSet ) {
					String tmpwrite = nonPlmWordMap.get(key);
					wfile.write(tmpwrite);
				}

				treeSet.clear();
			} finally {
				// close file
				wfile.close();
			}

			returnCode = 0;
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.e(TAG, "Korean Dictionary Writting Error !!");
		}

		return returnCode;
	}

	/**
	 * Returns 5 unless there are exactly two slots, and the first changeSlot's non-zero code if it
	 * fails. The result of the second changeSlot is not checked, and a missing second path only
	 * logs.
	 */
	private int generatePLM() {
		FSGUtils fsg = new FSGUtils();
		int returnCode;
		if( plm.size() != 2) {
			Log.e(TAG, "Generate PLM Error !!");
			return 5;
		}

		returnCode = fsg.changeSlot(templateWithWakeUp, lmWithWakeUp, appWordMap, plm.get(0).slotInFSG,
				contactWordMap, plm.get(1).slotInFSG);
		if (returnCode != 0) {
			Log.e(TAG, "Generate LM with WakeUp Word Error !!");
			return returnCode;
		}

		if( lmWithoutWakeUp == null || lmWithoutWakeUp.equals("")) {
			Log.e(TAG, "Generate LM without WakeUp Word Error !!");
		}
		else {
			returnCode = fsg.changeSlot(templateWithoutWakeUp, lmWithoutWakeUp, appWordMap, plm.get(0).slotInFSG,
				contactWordMap, plm.get(1).slotInFSG);
		}
		return 0;
	}

	/**
	 * Strips a leading "pkg_" and a trailing "_" plus digits: "pkg_com.example.app_12" gives
	 * "com.example.app".
	 */
	private String getActivityInfoUsingRegex(String _id) {
		final String regex = "(^pkg_|_[0-9]+$)";
		final Pattern p = Pattern.compile(regex);
		return p.matcher(_id).replaceAll("");
	}

	/**
	 * Adds data under key only if that key's list does not already hold it, so repeated rows for
	 * one contact keep a single copy.
	 */
	private void updateContactHashMap(String key, String data) {
		if (mContactPlm.containsKey(key)) {
			if (!mContactPlm.get(key).contains(data)) {
				mContactPlm.get(key).add(data);
			}
		} else {
			LinkedList<String> listForKey = new LinkedList<String>();
			listForKey.add(data);
			mContactPlm.put(key, listForKey);
		}
	}

	/**
	 * Same de-duplicating insert for the full-list contact map.
	 */
	private void updateFullContactHashMap(String key, String data) {
		if (mFullContactPlm.containsKey(key)) {
			if (!mFullContactPlm.get(key).contains(data)) {
				mFullContactPlm.get(key).add(data);
			}
		} else {
			LinkedList<String> listForKey = new LinkedList<String>();
			listForKey.add(data);
			mFullContactPlm.put(key, listForKey);
		}
	}

	/**
	 * Runs two passes: the first reads inDBTmp into lm/contact.fsg, the second reads inDBFav into
	 * lm/contact.fav.fsg. Each pass reopens the database and re-reads the JSON slot list. Returns
	 * 1 as soon as a database fails to open; changeSlot results are not checked.
	 */
	private int generatePLMforOWC(String plmCfg, String inDBTmp, String inDBFav) {
		int returnCode = 0;
		int dbNum = 0;
		ArrayList<String[]> combinationList = new ArrayList<String[]>();

		String findFullName =  "lm/contact.fsg";
		String inDB = inDBTmp;

		while (dbNum != 2) {
			++dbNum;

			// Cleared each pass, so the second grammar holds only the second database's contacts.
			contactWordMap.clear();

			if (koreanDB != null) {
				koreanDB.close();
				koreanDB = null;
			}

			koreanDB = SQLUtils.initDB(inDB);

			JSONUtils json = new JSONUtils(plmCfg);
			plm = json.getPLM();

			if (koreanDB == null)
				return 1;

			for (int i = 0; i < plm.size(); ++i) {
				String table = plm.get(i).table;
				ArrayList<String> column = plm.get(i).column;
				String slot = plm.get(i).slot;
				String id = plm.get(i).id;
				String uniqId = plm.get(i).uniqId;
				ArrayList<String> cnd = plm.get(i).combination;

				combinationList = SQLUtils.readWritePLM(brasaLio, koreanDB,
						table, column, slot, cnd, id, uniqId, COMBINATION_DELIM);

				for (int mm = 0; mm < combinationList.size(); ++mm) {
					if (combinationList.get(mm).length >= 1
							&& combinationList.get(mm)[0]
									.contains(COMBINATION_DELIM)) {
						String lineWord[] = combinationList.get(mm)[0]
								.split(COMBINATION_DELIM);
						for (String tmpline : lineWord) {
							if (tmpline.contains("\t")) {
								String key = tmpline.split("\t")[0];
								String plmName = "slot_" + slot + "_start__";
								String plmEnd = "__slot_" + slot + "_end";

								if (table
										.equalsIgnoreCase("ContactsAgentContacts")) {
									contactWordMap.put(key, tmpline);
								}
							}
						}
					}
				}
			}

			FSGUtils fsg = new FSGUtils();
			// Only the first slot's FSG name is filled, from the contact-only map.
			fsg.changeSlot(filesPath+"lm/contact.template.fsg",
					filesPath+findFullName, contactWordMap,
					plm.get(0).slotInFSG);

			// The second pass writes a different grammar from the favourites database.
			findFullName = "lm/contact.fav.fsg";
			inDB = inDBFav;

		}
		return returnCode;
	}

	@Override
	public HashMap<String, String> getAppPlm() {
		return mAppPlm;
	}

	
	@Override
	public HashMap<String, LinkedList<String>> getContactPlm() {
		// Filled by readDB through updateContactHashMap; lists only grow across runs.
		return mContactPlm;
	}

	@Override
	public HashMap<String, LinkedList<String>> getFullContactPlm() {
		// Filled by readDBforFullList; like the other getters, it returns the live map, not a
		// copy.
		return mFullContactPlm;
	}
}
