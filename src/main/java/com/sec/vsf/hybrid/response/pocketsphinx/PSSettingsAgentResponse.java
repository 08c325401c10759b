/*
 * Turns a settings command's raw String payload into a settings action and a settings option.
 * populate() runs the base population, then findAction() reads the "action" tag through the
 * PSResponseParser and maps it to ON, OFF or OPEN. Next, the first "id(...)" group in the payload
 * is parsed as an integer and mapped by mapOption() to a SettingsOption. A missing or unrecognised
 * action gives NONE. An option id that is absent leaves the option unset, and one that cannot be
 * parsed or has no case sets NONE.
 */
package com.sec.vsf.hybrid.response.pocketsphinx;

import com.sec.vsf.hybrid.response.AgentResponse;
import com.sec.vsf.hybrid.response.SettingsAgentResponse;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PSSettingsAgentResponse extends SettingsAgentResponse
{
    /**
     * Log tag used for every message this class writes.
     */
    final static String TAG = "tickcount";

    /**
     * Action tag values accepted by findAction; comparison uses equals, so it is exact and
     * case-sensitive and "ON" or "on " both give NONE.
     */
    final static String TAG_ACTION_ON = "on";
    final static String TAG_ACTION_OFF = "off";
    final static String TAG_ACTION_OPEN_SETTING = "open";

    public PSSettingsAgentResponse() {
    }

    @Override
    public AgentResponse populate() {
        // The base class's population runs first, before this class sets the action and option.
        super.populate();

        // The payload must be a String, or this cast throws ClassCastException.
        String rawData = (String) getPayload();

        // get action
        setAction(findAction(rawData));
        SVoiceLog.info(TAG, getAgentName() + ": Settings action is " + getAction());

        // get option
        Pattern regByName = Pattern.compile("id\\((.+?)\\)");
        Matcher m1 = regByName.matcher(rawData);
        // When no "id(...)" appears, setSettingsOption is never called, so the option keeps
        // whatever value it had before this method ran.
        if ( m1.find() ) {
            String option = m1.group(1);
            // For example, a payload containing "id(12)" yields SECURITY and "id(20)" yields
            // FLASHLIGHT.
            setSettingsOption(mapOption(option));
            SVoiceLog.info(TAG, getAgentName() + ": Option is " + getSettingsOption());
        } else {
            SVoiceLog.error(TAG, getAgentName() + ": Could not get option name");
        }

        return this;
    }

    private SettingsAction findAction(String rawData)
    {
        // NONE is returned whenever the tag is absent or matches none of the three known values.
        SettingsAction action = SettingsAction.NONE;

        // getParser() must return a PSResponseParser, or this cast throws ClassCastException.
        String sAction = ((PSResponseParser) getParser()).getTag("action", rawData);
        if (sAction != null) {
            if (sAction.equals(TAG_ACTION_ON)) {
                action = SettingsAction.ON;
            } else if (sAction.equals(TAG_ACTION_OFF)) {
                action = SettingsAction.OFF;
            } else if (sAction.equals(TAG_ACTION_OPEN_SETTING)) {
                action = SettingsAction.OPEN;
            } else {
                // Both failure paths log the same message and leave the action as NONE.
                SVoiceLog.error(TAG, getAgentName() + ": Could not get find setting action name");
            }
        } else {
            SVoiceLog.error(TAG, getAgentName() + ": Could not get find setting action name");
        }

        return action;
    }

    private SettingsOption mapOption(String optionName)
    {
        // Stays NONE if parsing throws below, because the switch is then never reached.
        SettingsOption option = SettingsOption.NONE;
        try
        {
            // parseInt does not trim, so a captured " 3" throws NumberFormatException and the
            // result is NONE rather than MORE_CONNECTION_SETTINGS.
            int id = Integer.parseInt(optionName);

            // Fixed table from numeric id to option: for example 0 is WIFI, 19 is AIRPLANE_MODE
            // and 53 is QUICK_CONNECT.
            switch (id)
            {
                case 0:
                    option = SettingsOption.WIFI;
                    break;
                case 1:
                    option = SettingsOption.BLUETOOTH;
                    break;
                case 2:
                    option = SettingsOption.LOCATION;
                    break;
                case 3:
                    option = SettingsOption.MORE_CONNECTION_SETTINGS;
                    break;
                case 4:
                    option = SettingsOption.RINGTONE;
                    break;
                case 5:
                    option = SettingsOption.VIBRATIONS;
                    break;
                case 6:
                    option = SettingsOption.MUTE;
                    break;
                case 7:
                    option = SettingsOption.NFC_CARD_MODE;
                    break;
                case 8:
                    option = SettingsOption.BACKUP_RESET;
                    break;
                case 9:
                    option = SettingsOption.ACCESSIBILITY;
                    break;
                case 10:
                    option = SettingsOption.DATE_TIME;
                    break;
                case 11:
                    option = SettingsOption.STORAGE;
                    break;
                case 12:
                    option = SettingsOption.SECURITY;
                    break;
                case 13:
                    option = SettingsOption.DEVICE_INFO;
                    break;
                case 14:
                    option = SettingsOption.APPLICATION_MANAGER;
                    break;
                case 15:
                    option = SettingsOption.QUICK_SETTING_PANEL;
                    break;
                case 16:
                    option = SettingsOption.SOUNDS_NOTIFICATIONS;
                    break;
                case 17:
                    option = SettingsOption.SCREEN_ORIENTATION;
                    break;
                case 18:
                    option = SettingsOption.MOBILE_DATA;
                    break;
                case 19:
                    option = SettingsOption.AIRPLANE_MODE;
                    break;
                case 20:
                    option = SettingsOption.FLASHLIGHT;
                    break;
                case 21:
                    option = SettingsOption.TETHERING;
                    break;
                case 22:
                    option = SettingsOption.DISPLAY;
                    break;
                case 23:
                    option = SettingsOption.CURVED_SCREEN;
                    break;
                case 24:
                    option = SettingsOption.MOTIONS_GESTURES;
                    break;
                case 25:
                    option = SettingsOption.APPLICATIONS;
                    break;
                case 26:
                    option = SettingsOption.THEMES;
                    break;
                case 27:
                    option = SettingsOption.LOCK_SCREEN_SECURITY;
                    break;
                case 28:
                    option = SettingsOption.EASY_MODE;
                    break;
                case 29:
                    option = SettingsOption.ACCOUNTS;
                    break;
                case 30:
                    option = SettingsOption.LANGUAGE_INPUT;
                    break;
                case 31:
                    option = SettingsOption.BATTERY;
                    break;
                case 32:
                    option = SettingsOption.USER_GUIDE;
                    break;
                case 33:
                    option = SettingsOption.POWER_SAVING_MODE;
                    break;
                case 34:
                    option = SettingsOption.ULTRA_POWER_SAVING;
                    break;
                case 35:
                    option = SettingsOption.SYNC;
                    break;
                case 36:
                    option = SettingsOption.PRIVATE_MODE;
                    break;
                case 37:
                    option = SettingsOption.SMART_STAY;
                    break;
                case 38:
                    option = SettingsOption.SCREEN_MIRRORING;
                    break;
                case 39:
                    option = SettingsOption.DATA_USAGE;
                    break;
                case 40:
                    option = SettingsOption.GLOBAL_ROAMING;
                    break;
                case 41:
                    option = SettingsOption.MOBILE_HOTSPOT;
                    break;
                case 42:
                    option = SettingsOption.DO_NOT_DISTURB;
                    break;
                case 43:
                    option = SettingsOption.NFC_PAYMENT;
                    break;
                case 44:
                    option = SettingsOption.WALLPAPER;
                    break;
                case 45:
                    option = SettingsOption.MOBILE_NETWORKS;
                    break;
                case 46:
                    option = SettingsOption.PRIVACY_SAFETY;
                    break;
                case 48:
                    option = SettingsOption.CARRIER_ROAMING;
                    break;
                case 49:
                    option = SettingsOption.S_PEN;
                    break;
                case 50:
                    option = SettingsOption.USERS;
                    break;
                case 51:
                    option = SettingsOption.HELP;
                    break;
                case 52:
                    option = SettingsOption.S_FINDER;
                    break;
                case 53:
                    option = SettingsOption.QUICK_CONNECT;
                    break;
                // Ids without a case, such as negative numbers or anything above 53, give NONE.
                default:
                    option = SettingsOption.NONE;
                    break;
            }
        }
        catch (NumberFormatException e) {
            // A non-numeric id only prints the stack trace; the method still returns NONE.
            e.printStackTrace();
        }

        return option;
    }
}
