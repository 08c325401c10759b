/*
 * Holds the action and the setting chosen by the parser and routes them to the matching handler
 * callback. populate copies both out of the params array, action switches on the action, and
 * toString prints both for logging. Both fields start at NONE, so a response that is never
 * populated goes to onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

/**
 * Response object for the settings agent: what to do (turn on, turn off, open) with which
 * setting.
 */
public class SettingsAgentResponse extends AgentResponse {

    /**
     * NONE is the value before populate, or when no action was given; action() treats it like a
     * handler without the interface.
     */
    public enum SettingsAction {
        NONE,
        ON,
        OFF,
        OPEN
    }

    /**
     * NONE marks a missing setting. The option is only carried to the handler: action() never
     * looks at it.
     */
    public enum SettingsOption {
        NONE,
        WIFI,
        BLUETOOTH,
        LOCATION,
        MORE_CONNECTION_SETTINGS,
        RINGTONE,
        VIBRATIONS,
        MUTE,
        NFC_CARD_MODE,
        BACKUP_RESET,
        ACCESSIBILITY,
        DATE_TIME,
        STORAGE,
        SECURITY,
        DEVICE_INFO,
        APPLICATION_MANAGER,
        QUICK_SETTING_PANEL,
        SOUNDS_NOTIFICATIONS,
        SCREEN_ORIENTATION,
        MOBILE_DATA,
        AIRPLANE_MODE,
        FLASHLIGHT,
        TETHERING,
        DISPLAY,
        CURVED_SCREEN,
        MOTIONS_GESTURES,
        APPLICATIONS,
        THEMES,
        LOCK_SCREEN_SECURITY,
        EASY_MODE,
        ACCOUNTS,
        LANGUAGE_INPUT,
        BATTERY,
        USER_GUIDE,
        POWER_SAVING_MODE,
        ULTRA_POWER_SAVING,
        SYNC,
        PRIVATE_MODE,
        SMART_STAY,
        SCREEN_MIRRORING,
        DATA_USAGE,
        GLOBAL_ROAMING,
        MOBILE_HOTSPOT,
        DO_NOT_DISTURB,
        NFC_PAYMENT,
        WALLPAPER,
        MOBILE_NETWORKS,
        PRIVACY_SAFETY,
        CARRIER_ROAMING,
        S_PEN,
        USERS,
        HELP,
        S_FINDER,
        QUICK_CONNECT
    }

    private SettingsAction mAction;
    private SettingsOption mSettingsOption;

    public SettingsAgentResponse() {
        setAgentName("Settings");
        mAction = SettingsAction.NONE;
        mSettingsOption = SettingsOption.NONE;
    }

    /**
     * params[0] must be a SettingsAction and params[1] a SettingsOption; null params or null
     * elements keep the current values.
     */
    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            if (params.length > 0 && params[0] != null) {
                // The casts throw ClassCastException when an element has the wrong type, so
                // whoever sets the params must put these enum values there, not strings.
                setAction((SettingsAction) params[0]);
            }
            if (params.length > 1 && params[1] != null) {
                setSettingsOption((SettingsOption) params[1]);
            }
        }
        // Returns itself, so a caller can chain populate and action.
        return this;
    }

    /**
     * ON and OFF go to onSettingsEnableAction, OPEN to onSettingsOpenAction; NONE and handlers
     * without SettingsAgentResponse.ActionHandler go to onDefaultAction.
     */
    @Override
    public void action(AgentResponse.ActionHandler handler) {
        if (handler instanceof ActionHandler) {
            ActionHandler actionHandler = (ActionHandler) handler;
            switch (mAction) {
                case ON:
                    // ON and OFF share one callback and are told apart by the enable flag: true
                    // here, false below.
                    actionHandler.onSettingsEnableAction(this, true);
                    return;
                case OFF:
                    actionHandler.onSettingsEnableAction(this, false);
                    return;
                case OPEN:
                    actionHandler.onSettingsOpenAction(this);
                    return;
                default:
                    break;
            }
        }
        handler.onDefaultAction(this);
    }

    public SettingsAction getAction() {
        return mAction;
    }

    /**
     * The setters are public, so a response can be filled without a params array; populate uses
     * the same setters.
     */
    public void setAction(SettingsAction action) {
        mAction = action;
    }

    public SettingsOption getSettingsOption() {
        return mSettingsOption;
    }

    public void setSettingsOption(SettingsOption option) {
        mSettingsOption = option;
    }

    @Override
    public String toString() {
        // For example, an ON WIFI response prints "Settings ON WIFI".
        return getAgentName() + " " + mAction + " " + mSettingsOption;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        /**
         * enable is true for ON and false for OFF; the setting to change is read from
         * getSettingsOption.
         */
        public void onSettingsEnableAction(SettingsAgentResponse settingsAgentResponse, boolean enable);

        public void onSettingsOpenAction(SettingsAgentResponse settingsAgentResponse);
    }
}
