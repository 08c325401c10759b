/*
 * Singleton that reads media player state from the platform's active media sessions and caches it
 * as strings. findMusicPlayersStates scans the sessions and records the playback state of either
 * the Google player or the device player in PACKAGE, plus a region-specific radio app. For the
 * Google or PACKAGE player it copies title, album and artist from the session metadata and looks
 * up a genre in MediaStore by that title. The getters then return these cached values, so they
 * reflect the last scan or setter call. Music-square availability is probed once through a content
 * provider and cached in musicSq.
 */
package com.samsung.vsf.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.SemSystemProperties;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.shared.logging.VSFLog;

import java.util.List;

public class MusicHelper {
    /**
     * Compared against MediaController playback states, where 3 is playing and 2 is paused in
     * PlaybackState.
     */
    private static final int MUSICSTATE_PLAY = 3;
    private static final int MUSICSTATE_PAUSE = 2;
    /**
     * True when Build.MODEL contains any of the listed strings, and it decides which player
     * package PACKAGE names.
     */
    public static final boolean Hero_A9_Chn;
    public static final String PACKAGE;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile MusicHelper musicHelper;

    /**
     * Status strings hold "True" or "False", and isMilkMusicPlaying can also be "Pause"; each
     * stays null until a scan or setter assigns it.
     */
    private String albumName, songName, artistName, genreName, isMusicPlaying, isMilkMusicPlaying;
    /**
     * INVALID means the music-square probe has not run yet; after one probe it holds AVAILABLE or
     * NOT_AVAILABLE for the life of the singleton.
     */
    private MusicSquare musicSq = MusicSquare.INVALID;

    /**
     * title follows songName through setSongName, but a scan that finds the player neither playing
     * nor paused resets title to "" while songName keeps its last value.
     */
    public String getTitleName() {
        return title;
    }

    private MusicHelper() {}

    public static MusicHelper getInstance() {
        if (musicHelper == null) {
            synchronized (MusicHelper.class) {
                if (musicHelper == null) {
                    musicHelper = new MusicHelper();
                }
            }
        }
        return musicHelper;
    }

    static {
        Hero_A9_Chn = (Build.MODEL.contains("G9350"))
                || Build.MODEL.contains("G935X")
                || Build.MODEL.contains("G9300")
                || Build.MODEL.contains("G930X")
                || Build.MODEL.contains("A9100");

        PACKAGE = Hero_A9_Chn ? "com.samsung.android.app.music.chn" : "com.sec.android.app.music";
    }

    private enum MusicSquare {
        INVALID,
        AVAILABLE,
        NOT_AVAILABLE;
    }

    public String getSongName() {
        return songName;
    }

    /**
     * Also updates title, so getTitleName and getSongName agree until the next scan clears title.
     */
    public void setSongName(String songName) {
        this.songName = songName;
        this.title = songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setIsMusicPlaying(String isMusicPlaying) {
        this.isMusicPlaying = isMusicPlaying;
    }

    public boolean isMusicPlayerEnabled() {
        return false;
    }

    public boolean isMusicPlaying() {
        boolean isMusicPlaying = false;

        // Apps that are not system apps ask AudioManager whether any music is active; system apps
        // rely on the cached string from the last scan or setIsMusicPlaying call.
        if (!DeviceInfoUtils.isSystemApp()) {
            AudioManager audioManager = (AudioManager)VoiceFrameworkService.getSerivceContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            isMusicPlaying = audioManager.isMusicActive();
        } else {
            // Safe against null because musicPlayingStatus replaces null with "False".
            isMusicPlaying = musicPlayingStatus().equalsIgnoreCase("True");
        }

        return isMusicPlaying;
    }

    public String musicPlayingStatus() {
        // Lazily defaults to "False" and stores it, so later reads see the same value.
        if (isMusicPlaying == null) {
            isMusicPlaying = "False";
        }
        return isMusicPlaying;
    }

    public String milkMusicPlayingStatus() {
        // Can return null until a scan has run with a non-null controller list.
        return isMilkMusicPlaying;
    }

    private String title = "";

    public void findMusicPlayersStates() {

        MediaSessionManager m = (MediaSessionManager)VoiceFrameworkService.getSerivceContext()
                .getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Passing null asks for all active sessions without a notification-listener component,
        // which the platform allows only to callers holding media content control permission.
        List<MediaController> mcs = m.getActiveSessions(null);

        VSFLog.info("MUSICSTATE", "findMusicPlayer States");
        // The stopped flags stay true unless a matching controller is seen, and the play states
        // start at 0, which matches neither constant, so no match counts as "not playing".
        boolean tempPlaybackStopped = true;
        boolean tempMilkStopped = true;
        int tempPlaybackPlay = 0;
        int tempMilkPlay = 0;
        if (mcs != null) {
            for (int i = 0; i < mcs.size(); i++) {
                MediaController mc = mcs.get(i);
                long flags = mc.getFlags();
                VSFLog.info("MUSICSTATE", mc.getPackageName());

                // for GMS music player
                if (DeviceInfoUtils.activeMusicPlayer().equalsIgnoreCase("Google")
                        && mc.getPackageName().equalsIgnoreCase("com.google.android.music")
                        && (flags & MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS) != 0) {

                    // getPlaybackState can return null; the caught exception leaves
                    // tempPlaybackPlay at its previous value, which may come from an earlier
                    // controller.
                    try {
                        tempPlaybackPlay = mc.getPlaybackState().getState();
                    } catch (NullPointerException e) {
                        Log.d("MUSICSTATE", "Null exception found : " + e.getMessage());
                    }
                    VSFLog.info("MUSICSTATE", "Music state for Google player " + tempPlaybackPlay
                            + "");
                    // Marks the player as seen even when its state could not be read.
                    tempPlaybackStopped = false;

                    // Metadata is copied only while paused or playing, so a stopped session keeps
                    // the previous song details.
                    if ((tempPlaybackPlay == MUSICSTATE_PAUSE
                            || tempPlaybackPlay == MUSICSTATE_PLAY)
                            && mc.getMetadata() != null) {
                        songName = mc.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE);
                        setSongName(songName);
                        albumName = mc.getMetadata().getString(MediaMetadata.METADATA_KEY_ALBUM);
                        setAlbumName(albumName);
                        artistName = mc.getMetadata().getString(MediaMetadata.METADATA_KEY_ARTIST);
                        setArtistName(artistName);
                        String genre = "";
                        try {
                            // Must follow setSongName because getGenreFromSongTitle reads the song
                            // name just stored.
                            genre = getGenreFromSongTitle();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        setGenreName(genre);
                    }
                } else if (mc.getPackageName().equalsIgnoreCase(PACKAGE)
                        && (flags & MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS) != 0) {

                    // tempPlaybackPlay is shared with the Google branch, so when several matching
                    // controllers exist the last one scanned decides the state.
                    try {
                        tempPlaybackPlay = mc.getPlaybackState().getState();
                    } catch (NullPointerException e) {
                        Log.d("MUSICSTATE", "Null exception found : " + e.getMessage());
                    }
                    VSFLog.info("MUSICSTATE", "Music state for Samsung player " + tempPlaybackPlay
                            + "");
                    tempPlaybackStopped = false;

                    if ((tempPlaybackPlay == MUSICSTATE_PAUSE || tempPlaybackPlay == MUSICSTATE_PLAY)
                            && mc.getMetadata() != null) {
                        songName = mc.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE);
                        setSongName(songName);
                        albumName = mc.getMetadata().getString(MediaMetadata.METADATA_KEY_ALBUM);
                        setAlbumName(albumName);
                        artistName = mc.getMetadata().getString(MediaMetadata.METADATA_KEY_ARTIST);
                        setArtistName(artistName);
                        String genre = "";
                        try {
                            genre = getGenreFromSongTitle();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        setGenreName(genre);
                    }
                }

                // Not chained to the checks above, so the same controller is also tested as the
                // radio app; outside KR and US getMilkPackageName returns null, equals fails and
                // no radio state is recorded.
                if ((flags & MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS) != 0
                        && mc.getPackageName().equals(getMilkPackageName())) {
                    try {
                        tempMilkPlay = mc.getPlaybackState().getState();
                    } catch (NullPointerException e) {
                        Log.d("MUSICSTATE", "Null exception found : " + e.getMessage());
                    }
                    VSFLog.info("MUSICSTATE", "Milk state is "
                            + tempMilkPlay);
                    tempMilkStopped = false;

                }
            }

            // Radio playing forces isMusicPlaying to "False", but the player check below runs
            // afterwards and wins. For example, radio state 3 and player state 3 end with
            // isMusicPlaying "True" and isMilkMusicPlaying "False".
            if (!tempMilkStopped && tempMilkPlay == MUSICSTATE_PLAY) {
                VSFLog.info("MUSICSTATE", "Milk state is Playing");
                isMilkMusicPlaying = "True";
                isMusicPlaying = "False";
            } else if (!tempMilkStopped && tempMilkPlay == MUSICSTATE_PAUSE) {
                VSFLog.info("MUSICSTATE", "Milk state is paused");
                isMilkMusicPlaying = "Pause";
            } else {
                VSFLog.info("MUSICSTATE", "Milk state is not playing");
                isMilkMusicPlaying = "False";
            }

            if (!tempPlaybackStopped && tempPlaybackPlay == MUSICSTATE_PLAY) {
                VSFLog.info("MUSICSTATE", "Music state is playing");
                isMusicPlaying = "True";
                isMilkMusicPlaying = "False";
            } else {
                // A paused player (state 2) keeps its title, while any other state, including the
                // untouched 0, clears it.
                if (tempPlaybackPlay != MUSICSTATE_PLAY && tempPlaybackPlay != MUSICSTATE_PAUSE) {
                    title = "";
                }
                VSFLog.info("MUSICSTATE", "Music state is not playing");
                isMusicPlaying = "False";
            }

        } else {
            // With no controller list the cached states from the previous scan are left as they
            // were.
            VSFLog.info("MUSICSTATE", "Controllers are null");
        }
    }

    public static String getMilkPackageName() {
        // The country code from system properties picks the radio app package: KR and US each have
        // one, and every other region gets null.
        String localCSC = SemSystemProperties.get("ro.csc.countryiso_code");
        if (localCSC.equalsIgnoreCase("KR")) {
            return "com.samsung.radio";
        } else if (localCSC.equalsIgnoreCase("US")) {
            return "com.samsung.mdl.radio";
        } else {
            return null;
        }
    }


    public String getMusicHubAvailableStatus() {
        return "False";
    }

    public String getMusicSquareCatalogedStatus() {
        String musicSquareStatus = "False";
        musicSquareStatus = isMusicSquareAvailable() ? "True" : "False";
        return musicSquareStatus;
    }

    private boolean isMusicSquareAvailable() {
        // The probe runs only while musicSq is INVALID, so a result is computed once and then
        // reused.
        if (musicSq == MusicSquare.INVALID) {
            Boolean tooOldApk = false;
            Boolean musicSquareIntent = true;
            String moodType = "joyful";

            Cursor cursor = null;
            try {
                Intent intent = new Intent(
                        "com.sec.android.app.music.intent.action.PLAY_BY_MOOD");
                intent.putExtra("extra_type", moodType);
                intent.putExtra("launchMusicSquare", true);
                try {
                    if (usingLocalMusicDB(true)) {
                        Uri.parse("content://com.samsung.musicplus/mood_" + moodType + "/");
                    }
                    // Queries the music-square rows for the "joyful" mood; rows present means the
                    // feature is active.
                    Uri uri = Uri.parse("content://com.sec.music/music_square/music_square/"
                            + moodType);
                    Log.d("test", "musicSquareURL = " + uri.toString());
                    cursor = VoiceFrameworkService.getSerivceContext().getContentResolver()
                            .query(uri, null, null, null, null);
                } catch (SecurityException e) {
                    Log.d("MOOD", "Music APK is too old to query count of mood song");
                    tooOldApk = true;
                } catch (IllegalStateException e) {
                    Log.d("MOOD", "Music APK is too old to query count of mood song");
                    tooOldApk = true;
                }

                // Available when the app is too old or the cursor has rows; a null cursor or zero
                // rows means not available.
                if (tooOldApk || (cursor != null && cursor.getCount() != 0)) {
                    Log.d("MOOD", "Music player intent!  Action: " + intent.getAction()
                            + " moodType: " + intent.getExtras().getString("extra_type"));
                    musicSquareIntent = true;
                } else {
                    Log.d("MOOD", "Music player intent! Music Square is not activated");
                    musicSquareIntent = false;
                }
            } catch (ActivityNotFoundException e) {
                musicSquareIntent = false;
            } catch (IllegalStateException e) {
                musicSquareIntent = false;
            } finally {
                // The cursor is closed on every path, including the caught exceptions.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Caches the outcome so later calls return it without querying again.
            if (musicSquareIntent) {
                musicSq = MusicSquare.AVAILABLE;
            } else {
                musicSq = MusicSquare.NOT_AVAILABLE;
            }
            return musicSquareIntent;
        } else if (musicSq != MusicSquare.AVAILABLE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only if the local music provider exists and either mood is true or the music
     * app's versionCode is below 11. For example, with the provider present and mood true it
     * returns true without a version check; with mood false and versionCode 12 it returns false.
     */
    private boolean usingLocalMusicDB(boolean mood) {
        final String PACKAGE_MUSIC_APK = "com.sec.android.app.music";
        final String MUSIC_PLAY_DB = "com.samsung.musicplus";
        final int AVALIABLE_MUSIC_DB_MAX_VERSION = 11;

        Context ctx = VoiceFrameworkService.getSerivceContext();
        // The client is acquired only to test that the provider exists, and it is released right
        // away.
        ContentProviderClient musicApk = ctx.getContentResolver().acquireContentProviderClient(MUSIC_PLAY_DB);
        boolean localDB = (musicApk != null) ? true : false;

        if (localDB) {
            musicApk.release();
        }
        if (localDB == false || (mood == false)) {
            try {
                if (localDB == true) {
                    PackageInfo info = ctx.getPackageManager().getPackageInfo(PACKAGE_MUSIC_APK,
                            16384);
                    Log.d("MOOD", "Package verion = " + info.versionCode);
                    if (info.versionCode < AVALIABLE_MUSIC_DB_MAX_VERSION) {
                        localDB = true;
                    } else {
                        localDB = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                localDB = false;
            }
        }

        return localDB;
    }

    public String isGenreSupported() {
        return "False";
    }

    public String isRepeatSupported() {
        return "True";
    }

    /**
     * Looks up external MediaStore audio whose TITLE exactly equals the cached song name and
     * returns the first row's "genre_name". It returns "" when there is no song name, no matching
     * row, or an SQLiteException; with duplicate titles the first row wins.
     */
    private String getGenreFromSongTitle() throws RemoteException {
        String genreName = "";
        String songTitle = getSongName();

        Context ctx = VoiceFrameworkService.getSerivceContext();

        if (songTitle != null) {
            Cursor cursor = null;
            String audioSelectionClause = MediaStore.Audio.Media.TITLE + " = ? ";

            try {
                cursor = ctx.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, audioSelectionClause,
                        new String[] { songTitle }, null);

                if (cursor != null && cursor.moveToFirst()) {
                    genreName = cursor.getString(cursor
                            .getColumnIndexOrThrow("genre_name"));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return genreName;
    }


}
