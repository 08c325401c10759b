/*
 * Names the settings database, its table and its two columns, and the content authority and URI
 * built from them. It also holds the integer codes the provider's URI matcher returns for its
 * three language paths. Fields lists the row keys that the helper inserts, each with the value
 * "false", when it creates the table.
 */
package com.samsung.vsf.core.database;

import android.net.Uri;

/**
 * DB constants
 *
 */
public class SettingsValueDBConstants {

    public static final String DATABASE_NAME = "Settingsvalue.db";
    public static final String TABLE_NAME = "SettingsvalueTb";

    public static final String FIELD_NAME = "field_name";
    public static final String VALUE = "value";
    /**
     * The provider registers these codes with its URI matcher and switches on them in query.
     */
    public static final int LANGUAGE_ID = 1;
    public static final int LANGUAGE_NAMES_ID = 2;
    public static final int LANGUAGE_NAME_ISO_ID = 3;

    public static final String PROVIDER_NAME = "com.samsung.vsf.core.database.SettingsValuesDBProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME + "/" + TABLE_NAME);

    public static final String KEY_LANGUAGE = "language";
    /**
     * Rows for these keys are seeded only when the helper creates the table, so an existing
     * database keeps its old set of rows until it is recreated.
     */
    final static protected String[] Fields = { "help_about",
            "launch_voicetalk", "headset_mode", "launch_Custom_wakeup",
            "profanity_filter", "car_auto_start_speakerphone",
            "car_safereader_read_message", "svoice_launch_first_time",
            "help_voice_talk", "language", "personal_briefing",
            "tos_accepted", "tutorial_accepted", "erase_server_data",
            "welcome_from_conversation", "is_move_to_svoice",
            "always_on_settings", "update_s_voice", "device_id", "server_ip",
            "port", "supported_locales_iso", "supported_locales_names",
            "has_home_address", "asr_engine" };
}
