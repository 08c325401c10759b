/*
 * Collects the string constants used as JSON keys and values in embedded responses. The generators
 * in this package read the key constants NAME, TYPE and VALUE, the app and contact data keys, the
 * data types and the command names. The larger groups hold setting names and feature strings, most
 * of them in sets of on, off, already on and already off. All members are public static final
 * String compile-time constants, so classes that use them must be recompiled after a value
 * changes.
 */
package com.samsung.vsf.core.embedded;

public class EmbeddedResponseConstants {

    public static final String RESPONSE_NOT_AVAILABLE = "Not Available";
    /*
     * Response Constants
     */
    public static final String NAME = "name";
    /**
     * NAME and TYPE are the two keys of every action object the generators build, and VALUE is the
     * single key inside each wrapped data field, such as contactID or appName.
     */
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final String SETTINGS_NAME = "settingsName";
    /**
     * Lowercase "none" is the dataType of the car-mode and music responses; the catch entries in
     * the car-mode HFD table use their own literal "None" and do not follow this constant.
     */
    public static final String NONE = "none";

    /*
     * Response Values
     */
    public static final String RESPONSE_APP_NAME = "appName";
    /**
     * RESPONSE_APP_NAME and RESPONSE_PACKAGE are the two keys of the data object in the app launch
     * response, each holding a {value: ...} object.
     */
    public static final String RESPONSE_PACKAGE = "package";

    /*
     * DataType Values
     */
    public static final String LAUNCH_APPLICATION = "Launch App";
    /**
     * LAUNCH_APPLICATION, just above, is the dataType of both Launch Apps responses and has the
     * same text as the literal action name set in getLauchAppResponse; changing one does not
     * change the other.
     */
    public static final String RESPONSE_DATATYPE_SETTING = "Setting";
    /**
     * Data type of the call-by-name response and of the "Redial Confirmed" entry in the car-mode
     * HFD table.
     */
    public static final String HFD_RESPONSE_DATATYPE_CONTACT = "Contact";


    /*
     * Setting Names
     */
    public static final String RESPONSE_SETTINGS_NAME_VALUE_WIFI = "Wi-fi";
    /**
     * Setting names vary in case: most are title case, while "location" and "sound and
     * notifications" are lowercase, so any text comparison against them depends on this exact
     * spelling.
     */
    public static final String RESPONSE_SETTINGS_NAME_VALUE_BLUETOOTH = "Bluetooth";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_BATTERY = "Battery";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_LANGUAGE_AND_INPUT =
            "Language and Input";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_LOCATION = "location";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_DATA_USAGE = "Data Usage";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_DISPLAY = "Display";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_SOUNDS_AND_NOTIFICATION =
            "sound and notifications";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_ACCESSIBILITY = "Accessibility";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_STORAGE = "Storage";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_APPLICATIONS = "Applications";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_DATE_AND_TIME_SETINGS =
            "Date and Time";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_THEME = "Theme";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_LOCK_SCREEN_AND_SECURITY =
            "Lock Screen And Security";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_NFC_AND_PAYMENT = "NFC and Payment";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_EDGE_SCREEN = "Edge Screen";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_ACCOUNTS = "Accounts";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_BACKUP_AND_RESET = "Backup and Reset";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_S_PEN_SETTINGS = "S Pen";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_EASY_MODE = "Easy Mode";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_SCREEN_MIRRORING = "Screen Mirroring";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_TORCH = "Torch";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_MOBILE_NETWORKS = "Mobile Networks";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_TETHERING_AND_MOBILE_HOTSPOT =
            "Tethering and Mobile Hotspot";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_USERS = "Users";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_MORE = "More";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_ABOUT_DEVICE = "About Device";
    public static final String RESPONSE_SETTINGS_NAME_VALUE_AIRPLANE_MODE_SETTINGS = "Airplane Mode";


    /*
     * WIFI Constants
     */

    public static final String RESPONSE_ACTION_NAME_WIFI_ALREADY_OFF = "Wi-Fi Already Off";
    /**
     * The Wi-Fi group mixes plain and hotspot strings, and the already-connected text carries no
     * Wi-Fi prefix.
     */
    public static final String RESPONSE_ACTION_NAME_WIFI_ALREADY_CONNECTED = "Already Connected";
    public static final String RESPONSE_ACTION_NAME_WIFI_OFF = "Turn Wi-Fi Off";
    public static final String RESPONSE_ACTION_NAME_WIFI_ON = "Turn Wi-Fi On";
    public static final String RESPONSE_ACTION_NAME_WIFI_HOTSPOT_ALREADY_OFF = "Wi-Fi Hotspot Already Off";
    public static final String RESPONSE_ACTION_NAME_WIFI_HOTSPOT_ALREADY_ON = "Wi-Fi Hotspot Already On";
    public static final String RESPONSE_ACTION_NAME_WIFI_HOTSPOT_OFF = "Wi-Fi Hotspot Off";
    public static final String RESPONSE_ACTION_NAME_WIFI_HOTSPOT_ON = "Wi-Fi Hotspot On";
    /*
     * Bluetooth Constants
     */
    public static final String RESPONSE_ACTION_NAME_BLUETOOTH_ALREADY_OFF = "Bluetooth Already Off";
    /**
     * Bluetooth has on, off and both already variants, plus a separate device-request string
     * outside that set.
     */
    public static final String RESPONSE_ACTION_NAME_BLUETOOTH_ALREADY_ON = "Bluetooth Already On";
    public static final String RESPONSE_ACTION_NAME_BLUETOOTH_OFF = "Bluetooth Off";
    public static final String RESPONSE_ACTION_NAME_BLUETOOTH_ON = "Bluetooth On";
    public static final String RESPONSE_ACTION_NAME_BLUETOOTH_DEVICE_REQUEST = "Bluetooth Device Request";

    /*
     * Blockmode Constants
     */

    public static final String RESPONSE_ACTION_NAME_BLOCK_MODE_OFF = "Block Mode Off";
    /**
     * Block mode, mobile data, airplane mode, auto rotate, sync and power saving each have four
     * strings: on, off, already on and already off.
     */
    public static final String RESPONSE_ACTION_NAME_BLOCK_MODE_ON = "Block Mode On";
    public static final String RESPONSE_ACTION_NAME_BLOCK_MODE_ALREADY_OFF = "Block Mode Already Off";
    public static final String RESPONSE_ACTION_NAME_BLOCK_MODE_ALREADY_ON = "Block Mode Already On";

    /*
     * Mobile Data Constants
     */

    public static final String RESPONSE_ACTION_NAME_MOBILE_DATA_ALREADY_OFF = "Mobile Data Already Off";
    public static final String RESPONSE_ACTION_NAME_MOBILE_DATA_ALREADY_ON = "Mobile Data Already On";
    public static final String RESPONSE_ACTION_NAME_MOBILE_DATA_OFF = "Mobile Data Off";
    public static final String RESPONSE_ACTION_NAME_MOBILE_DATA_ON = "Mobile Data On";

    /*
     * Vibrate Mode Constants
     */

    public static final String RESPONSE_ACTION_NAME_VIBRATE_ON = "Vibrate On";
    /**
     * Vibrate has only the on and already-on strings; this class defines no vibrate off string.
     */
    public static final String RESPONSE_ACTION_NAME_VIBRATE_ALREADY_ON = "Vibrate Already On";

    /*
     * Airplane Mode Constants
     */

    public static final String RESPONSE_ACTION_NAME_AIRPLANE_MODE_OFF = "Airplane Mode Off";
    public static final String RESPONSE_ACTION_NAME_AIRPLANE_MODE_ON = "Airplane Mode On";
    public static final String RESPONSE_ACTION_NAME_AIRPLANE_MODE_ALREADY_OFF = "Airplane Mode Already Off";
    public static final String RESPONSE_ACTION_NAME_AIRPLANE_MODE_ALREADY_ON = "Airplane Mode Already On";

    /*
     * Auto Rotate Constants
     */

    public static final String RESPONSE_ACTION_NAME_AUTO_ROTATE_OFF = "Auto Rotate Off";
    public static final String RESPONSE_ACTION_NAME_AUTO_ROTATE_ON = "Auto Rotate On";
    public static final String RESPONSE_ACTION_NAME_AUTO_ROTATE_ALREADY_OFF = "Auto Rotate Already Off";
    public static final String RESPONSE_ACTION_NAME_AUTO_ROTATE_ALREADY_ON = "Auto Rotate Already On";

    /*
     * Sync Constants
     */

    public static final String RESPONSE_ACTION_NAME_SYNC_ON = "Sync On";
    public static final String RESPONSE_ACTION_NAME_SYNC_OFF = "Sync Off";
    public static final String RESPONSE_ACTION_NAME_SYNC_ALREADY_ON = "Sync Already On";
    public static final String RESPONSE_ACTION_NAME_SYNC_ALREADY_OFF = "Sync Already Off";
    /*
     * Power Saving Constants
     */
    public static final String RESPONSE_ACTION_NAME_POWER_SAVING_OFF = "Power Saving Off";
    /**
     * The power saving on and off texts are not worded in parallel, because the on text includes
     * "Mode" and the off text does not, so the two cannot be built from one prefix.
     */
    public static final String RESPONSE_ACTION_NAME_POWER_SAVING_MODE_ON = "Power Saving Mode On";
    public static final String RESPONSE_ACTION_NAME_POWER_SAVING_ALREADY_OFF = "Power Saving Already Off";
    public static final String RESPONSE_ACTION_NAME_POWER_SAVING_ALREADY_ON = "Power Saving Already On";


    /*
     * Launch Action Constants
     */

    public static final String LAUNCH_ACTION_TAKE_SELFIE = "Take Selfie";

    /*
     * HFD Response Constants
     */

    public static final String HFD_RESPONSE_ACTION = "Call Contact Confirmed";
    /**
     * contactID, contactName and phoneNumber are the data keys of the call-by-name response, each
     * wrapping one {value: ...} object; HFD_RESPONSE_ACTION above is that response's action name.
     */
    public static final String HFD_CONTACT_ID = "contactID";
    public static final String HFD_CONTACT_NAME = "contactName";
    public static final String HFD_PHONE_NUMBER = "phoneNumber";


    /*
     * Command Names Constants
     */

    public static final String COMMAND_APPLICATION_INSTALLED = "Launch App - Installed";
    /**
     * Written under commandName: the call-by-name, navigate-catch and resume values go to the HFD,
     * car-mode and music responses, and COMMAND_APPLICATION_INSTALLED above goes to both Launch
     * Apps responses.
     */
    public static final String COMMAND_CALL_BY_NAME = "Call - By Name";
    public static final String COMMAND_NAVIGATE_CATCH = "Navigate Catch";
    public static final String COMMAND_RESUME = "Resume";
    /**
     * Unlike its neighbours, this value is a single camel-case word with no spaces.
     */
    public static final String COMMAND_SCREEN_OFF = "DeviceLcdOff";

    /* Quick Settings constants */
    public static final String RESPONSE_ACTION_NAME_QUICK_SETTINGS_TURN_ON = "Quick Settings - Turn On";
    /**
     * Both quick settings strings share the "Quick Settings - " prefix with a spaced dash, like
     * "Call - By Name".
     */
    public static final String RESPONSE_ACTION_NAME_QUICK_SETTINGS_TURN_OFF = "Quick Settings - Turn Off";

    /* Nfc constants */
    public static final String RESPONSE_ACTION_NAME_NFC_ON = "NFC On";
    /**
     * NFC here and GPS below each follow the on, off, already on and already off set.
     */
    public static final String RESPONSE_ACTION_NAME_NFC_OFF = "NFC Off";
    public static final String RESPONSE_ACTION_NAME_NFC_ALREADY_ON = "NFC Already On";
    public static final String RESPONSE_ACTION_NAME_NFC_ALREADY_OFF = "NFC Already Off";

    /* Gps constants */
    public static final String RESPONSE_ACTION_NAME_GPS_ON = "GPS On";
    public static final String RESPONSE_ACTION_NAME_GPS_OFF = "GPS Off";
    public static final String RESPONSE_ACTION_NAME_GPS_ALREADY_ON = "GPS Already On";
    public static final String RESPONSE_ACTION_NAME_GPS_ALREADY_OFF = "GPS Already Off";

    /* Ultra Power Saving Mode constants */
    public static final String RESPONSE_ACTION_NAME_LAUNCH_ULTRA_POWER_SAVING_MODE_ON = "Ultra Power Saving Mode On";
    /**
     * Ultra power saving has only on and off strings, with no already variants.
     */
    public static final String RESPONSE_ACTION_NAME_LAUNCH_ULTRA_POWER_SAVING_MODE_OFF = "Ultra Power Saving Mode Off";
    
    /**
     * Mute and unmute request strings form a pair without already variants.
     */
    public static final String RESPONSE_ACTION_NAME_MUTE_REQUEST = "Mute Request";
    public static final String RESPONSE_ACTION_NAME_UNMUTE_REQUEST = "Unmute Request";

    /**
     * The doubled underscore belongs to these two identifiers and must be typed as is; the text
     * values carry no such marker.
     */
    public static final String RESPONSE_ACTION_NAME_LAUNCH__PRIVATE_MODE_ON = "Private Mode On";
    public static final String RESPONSE_ACTION_NAME_LAUNCH__PRIVATE_MODE_OFF = "Private Mode Off";

    /**
     * A single launch string with no on or off pair.
     */
    public static final String RESPONSE_ACTION_NAME_LAUNCH_SMARTSTAY = "Smart Stay";
}
