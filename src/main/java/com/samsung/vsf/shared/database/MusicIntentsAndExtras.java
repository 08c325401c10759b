/*
 * Constants for driving a music player from voice commands: intent action strings, extra key
 * names, content URIs and package names, plus enums for the kinds of play request and query.
 * MoodType is the only part with logic. A static map, built once at class load, turns a lowercase
 * mood word into its constant, and UNDEFINED is the fallback.
 */
package com.samsung.vsf.shared.database;

import java.util.HashMap;
import java.util.Map;

public class MusicIntentsAndExtras {
	// INTENTS
	// Main access to music player. Accepts a "play this type of data"
	// type intent.
	// The subset can be specified with extras.
	public static final String ACTION_PLAY = "com.sec.android.music.intent.action.PLAY";
	/**
	 * Actions use two prefixes, com.sec.android.music and com.sec.android.app.music. Each string
	 * is used whole as an action, so the difference in prefix matters and neither can be edited to
	 * match the other without changing which action is named.
	 */
	public static final String ACTION_STOP = "com.sec.android.app.music.intent.action.STOP";

	public static final String ACTION_PAUSE = "com.sec.android.app.music.intent.action.PAUSE";

	public static final String ACTION_PLAY_NEXT = "com.sec.android.app.music.intent.action.PLAY_NEXT";
	public static final String ACTION_PLAY_PREVIOUS = "com.sec.android.app.music.intent.action.PLAY_PREVIOUS";

	public static final String ACTION_LAUNCH_MUSIC_SQAURE = "com.sec.android.music.intent.action.LAUNCH_MUSIC_SQUARE";
	public static final String ACTION_LAUNCH_MUSIC_PLAYER = "com.sec.android.music.intent.action.LAUNCH_MUSIC_PLAYER";

	public static final String ACTION_PLAY_VIA = "com.sec.android.app.music.intent.action.PLAY_VIA";
	public static final String ACTION_SHUFFLE_ON = "com.sec.android.app.music.intent.action.SUFFLE_ON";
	public static final String ACTION_SHUFFLE_OFF = "com.sec.android.app.music.intent.action.SUFFLE_OFF";
	public static final String ACTION_REPEAT = "com.sec.android.app.music.intent.action.REPEAT";

	public static final String ACTION_PLAY_BY_MOOD = "com.sec.android.app.music.intent.action.PLAY_BY_MOOD";


	public static final String EXTRA_ALBUM = "album";
	public static final String EXTRA_ARTIST = "artist";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PLAYLIST = "playlist";
	
	public static final String EXTRA_NAME = "extra_name";
	public static final String EXTRA_TYPE = "extra_type";	
	public static final String EXTRA_LAUNCH_MUSIC_PLAYER = "launchMusicPlayer";
	public static final String EXTRA_LAUNCH_SQUARE = "launchMusicSquare";

	
	//Music Plus Specific Changes
	public static final String ACTION_NEW_ACTION_PAUSE = "com.sec.android.app.music.musicservicecommand.pause";
	public static final String ACTION_NEW_PLAY = "com.sec.android.app.music.musicservicecommand.play";
	public static final String ACTION_NEW_PLAY_NEXT = "com.sec.android.app.music.musicservicecommand.playnext";
	public static final String ACTION_NEW_PLAY_PREVIOUS = "com.sec.android.app.music.musicservicecommand.playprevious";
	
	
	//SVoice<->Shared codes
	public static final String FAVORITE = "Favorite";
	public static final String GB_FAVORITE = "Favourite";
	public static final String QUICK_LIST_DEFAULT_VALUE = "Quick list";
	public static final String QUICK_LIST_MUSIC_PLUS_VALUE = "FavoriteList#328795!432@1341";
	public static final boolean USEMOOD =true;
	public static final boolean NONMOOD = false;
	
	public static final String DEFAULT_MUSIC_SQUARE_URL = "content://com.sec.music/music_square/music_square/";
	public static final String SAMSUNG_MUSICPLUS_AUTHORITY = "com.samsung.musicplus";
	public static final String MUSICPLUS_SQUARE_CONTENT_URI = "content://"
			+ SAMSUNG_MUSICPLUS_AUTHORITY + "/mood_";
	public static final String MILK_PACKAGE_KR = "com.samsung.radio";
	public static final String MILK_PACKAGE_US = "com.samsung.mdl.radio";
	public static final String MILK_PACKAGE_CN = "com.samsung.android.app.music.chn";
	
	public static enum PlayMusicType {ALBUM,ARTIST, TITLE, SONGLIST, PLAYLIST, NEXT, PAUSE, PLAY, PREVIOUS, MOOD };
	public static enum MusicQueryType {SONG, ALBUM, ARTIST , GENRE, PLAYLIST };

	
	/**
	 * Each mood carries the lowercase word used for lookup. UNDEFINED carries an empty string and
	 * is left out of the map, so it is returned only as the fallback.
	 */
	public static enum MoodType
	{
		JOYFUL("joyful"),
		PASSIONATE("passionate"),
		EXCITING("exciting"),
		CALM("calm"),
		UNDEFINED("");

		private static final Map<String, MoodType> MOOD_TYPE_BY_NAME_MAP  = new HashMap<String, MoodType>(4);

			/**
			 * The map is filled in a static block because an enum constructor may not refer to the
			 * enum's static fields. By the time this block runs, every constant and the map itself
			 * already exist.
			 */
			static
			{
				MOOD_TYPE_BY_NAME_MAP.put(CALM.getName(), CALM);
				MOOD_TYPE_BY_NAME_MAP.put(EXCITING.getName(), EXCITING);
				MOOD_TYPE_BY_NAME_MAP.put(JOYFUL.getName(), JOYFUL);
				MOOD_TYPE_BY_NAME_MAP.put(PASSIONATE.getName(), PASSIONATE);
			}

			private String name;

			
			private MoodType(String name)
			{
				this.name = name;
			}


   
			public String getName()
			{
				return name;
			}

			
			/**
			 * Lookup is exact and case-sensitive: "calm" gives CALM, while "Calm", "", an unknown
			 * word or null all miss the map and yield UNDEFINED. HashMap.get returns null for a
			 * null key it does not hold, so this method never returns null.
			 */
			public static MoodType getMoodTypeByName(String name)
			{
				MoodType result = MOOD_TYPE_BY_NAME_MAP.get(name);
				if (result == null)
				{
					result = UNDEFINED;
				}
				return result;
			}
		};
}
