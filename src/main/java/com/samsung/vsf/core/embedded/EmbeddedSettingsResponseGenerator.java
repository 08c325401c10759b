/*
 * Turns a spoken request to switch a device setting on or off, or to open a settings page, into a
 * reply made of a localized status text, an action name and a value. The enable path reads the
 * setting's current state through DeviceInfoUtils and, for many settings, the keyguard. It then
 * picks one of the private per-setting helpers, which writes the shared fields status, state,
 * actionName, actionType and value. The public methods read those fields back into a Bundle and a
 * JSONObject, so a helper must run before the reply is built. Nothing clears the fields between
 * calls, so a branch that leaves a field alone keeps what an earlier call on the same instance
 * stored.
 */
package com.samsung.vsf.core.embedded;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.samsung.android.svoice.R;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.sec.vsf.hybrid.response.SettingsAgentResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public call overwrites only some of the instance fields, so an instance carries values from
 * one request into the next.
 */
public class EmbeddedSettingsResponseGenerator
{
	private static final String TAG = "EmbeddedSettingsResponseGenerator";
	public static final String KEY_ACTION_NAME = "actionName";
	public static final String KEY_ACTION_TYPE = "actionType";
	public static final String KEY_VALUE = "value";
	public static final String KEY_DISPLAY_TEXT = "displayText";
	public static final String ACTION_NAME_UNSUPPORTED_BY_EMBEDDED = "unSupportedByEmbedded";
	public static final String ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD = "unSupportedInSecuredKeyGuard";
	/**
	 * Starts empty and is set only on the enable path, so an open response built before any enable
	 * call on this instance carries an empty displayText.
	 */
	private String status = "";
	/**
	 * Holds the last state string read for the setting being handled; helpers compare it with
	 * "On", "Off", "Not Available" or, for airplane mode, "True" and "False".
	 */
	private String state = null;
	private String stateVibrate = null;
	private String stateMute = null;
	private String stateSound = null;
	private String actionName = null;
	/**
	 * Defaults to "Task Complete"; only bluetooth() changes it. The value persists, so after a
	 * Bluetooth enable it stays "Keep Context" in the bundle for later requests on this instance
	 * until a Bluetooth disable resets it.
	 */
	private String actionType = "Task Complete";
	/**
	 * Starts null and is reset to null explicitly only by the Wi-Fi already-on branch; android's
	 * JSONObject.put drops a key whose value is null, so a null here leaves "value" out of the
	 * reply.
	 */
	private String value = null;
	/**
	 * Both the keyguard manager and the context come from the service context during construction,
	 * so that context must already exist when this object is created.
	 */
	private KeyguardManager km = (KeyguardManager) VoiceFrameworkService.getSerivceContext().getSystemService(Context.KEYGUARD_SERVICE);
	private Context mContext = VoiceFrameworkService.getSerivceContext();

	/**
	 * When enabling, the reply is always an unmute request; only the status text tells apart a
	 * sound setting that was already on from one that is being turned on.
	 */
	private void ringtone(boolean enable)
	{
		// get actual value of settings
		state = DeviceInfoUtils.getSoundOnOffState();
		if (enable)
		{
			if (state.equals("On"))
			{
				status = mContext.getResources().getString(R.string.quicksetting_sound_already_on);
				actionName = "Unmute Request";
				value = "Unmute Request";
			}
			else
			{
				status = mContext.getResources().getString(R.string.quicksetting_sound_on);
				actionName = "Unmute Request";
				value = "Unmute Request";
			}
		}
		else
		{
			// Turning off the sound
			stateVibrate = (String) DeviceInfoUtils.getVibrateOnOff();
			// Disabling needs the vibrate and mute states as well as the sound state read above,
			// because muting is offered when either sound or vibrate is currently on.
			stateMute = DeviceInfoUtils.getMuteOnOffState();
			// Example: sound "Off", vibrate "On" gives a mute request. If both are "Off" but mute
			// is "On", only the status is set, and actionName and value keep their previous
			// values. If none of the three is "On", no field is written at all.
			if (stateVibrate.equals("On") || state.equals("On"))
			{
				status = mContext.getResources().getString(R.string.quicksetting_mute_on);
				actionName = "Mute Request";
				value = "Mute Request";
			}
			else if (stateMute.equals("On"))
			{
				status = mContext.getResources().getString(R.string.quicksetting_mute_on);
				// since already the sound is off we should not send the action
				// name
			}
		}
	}

	/**
	 * Enabling distinguishes already-on from turn-on only in the action name, and both send the
	 * value "Vibrate On".
	 */
	private void vibrations(boolean enable)
	{
		// get actual value of settings
		state = (String) DeviceInfoUtils.getVibrateOnOff();
		if (enable)
		{
			if (state.equals("On"))
			{
				status = mContext.getResources().getString(R.string.quicksetting_vibrate_already_on);
				actionName = "Vibrate Already On";
				value = "Vibrate On";
			}
			else
			{
				status = mContext.getResources().getString(R.string.quicksetting_vibrate_on);
				actionName = "Vibrate On";
				value = "Vibrate On";
			}
		}
		else
		{
			// Turning off the vibrateSetting, so tell what the current sound
			// settings are..
			stateMute = DeviceInfoUtils.getMuteOnOffState();
			// Turning vibration off falls back to sound mode, so the sound and mute states are
			// read to choose the status text.
			stateSound = DeviceInfoUtils.getSoundOnOffState();
			// Here state is the vibrate state. Every disable branch answers with an unmute
			// request, and only the status differs: it says sound is already on only when vibrate
			// and mute are both not "On" and sound is "On".
			if (state.equals("On") || stateMute.equals("On"))
			{
				// vibrate or mute is on, so the response is a sound command
				status = mContext.getResources().getString(R.string.quicksetting_sound_on);
				actionName = "Unmute Request";
				value = "Unmute Request";
			}
			else if (stateSound.equals("On"))
			{
				// sound is already on
				status = mContext.getResources().getString(R.string.quicksetting_sound_already_on);
				actionName = "Unmute Request";
				value = "Unmute Request";
			}
			else
			{
				status = mContext.getResources().getString(R.string.quicksetting_sound_on);
				actionName = "Unmute Request";
				value = "Unmute Request";
			}
		}
	}

	/**
	 * Only the enable path consults the mute state; disabling always reports sound on with an
	 * unmute request, whatever the current state.
	 */
	private void mute(boolean enable)
	{
		// get actual value of settings
		state = DeviceInfoUtils.getMuteOnOffState();
		if (enable)
		{
			if (state.equals("On"))
			{
				status = mContext.getResources().getString(R.string.quicksetting_mute_already_on);
				actionName = "Mute Request";
				value = "Mute Request";
			}
			else
			{
				status = mContext.getResources().getString(R.string.quicksetting_mute_on);
				actionName = "Mute Request";
				value = "Mute Request";
			}
		}
		else
		{
			status = mContext.getResources().getString(R.string.quicksetting_sound_on);
			actionName = "Unmute Request";
			value = "Unmute Request";
		}

	}

	private void location(boolean enable)
	{
		// The request is refused only when the keyguard is both locked and secure; a locked
		// keyguard without a secure lock goes on to the GPS check. The refusal leaves value
		// unchanged.
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			// The GPS state is read only after the keyguard check passes, so state keeps its old
			// value on a refused request.
			state = (String) DeviceInfoUtils.getGPSOnOff();
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_location_already_on);
					actionName = "GPS Already On";
					value = "GPS On";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_location_on);
					actionName = "GPS On";
					value = "GPS On";
				}
			}
			else
			{
				// The disable side tests for "Off" while the enable side tests for "On". A state
				// that is neither takes the turn-on or turn-off branch in both directions.
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_location_already_off);
					actionName = "GPS Already Off";
					value = "GPS Off";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_location_off);
					actionName = "GPS Off";
					value = "GPS Off";
				}
			}
		}
	}

	/**
	 * No keyguard check here: smart stay is changed even behind a secure lock screen, and only an
	 * unavailable feature is refused.
	 */
	private void smartStay(boolean enable)
	{
		// for smart stay turn on/off
		state = DeviceInfoUtils.getSmartStayOnOffState();
		// The availability test ignores case, while the on and off tests below match exactly.
		if (state.equalsIgnoreCase("Not Available"))
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
		else
		{
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_smartstay_already_on);
					// The action name is the same generic quick-settings turn-on for both
					// branches; the tile itself is named only through value, so the JSON value and
					// the action name together identify the request.
					actionName = "Quick Settings - Turn On";
					value = "Smart Stay";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_smartstay_on);
					actionName = "Quick Settings - Turn On";
					value = "Smart Stay";
				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_smartstay_already_off);
					actionName = "Quick Settings - Turn Off";
					value = "Smart Stay";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_smartstay_off);
					actionName = "Quick Settings - Turn Off";
					value = "Smart Stay";
				}
			}
		}

	}

	private void wifi(boolean enable)
	{
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			state = DeviceInfoUtils.getWifiOnOffState();
			if (enable)
			{
				// Enabling Wi-Fi when it is already on sets value to null, so the JSON reply for
				// that case has no "value" key.
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_wifi_already_on);
					actionName = "Already Connected";
					value = null;
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_wifi_on);
					actionName = "Turn Wi-Fi On";
					value = "Turn Wi-Fi On";
				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_wifi_already_off);
					actionName = "Wi-Fi Already Off";
					value = "Turn Wi-Fi Off";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_wifi_off);
					actionName = "Turn Wi-Fi Off";
					value = "Turn Wi-Fi Off";
				}
			}
		}
	}

	/**
	 * The keyguard is checked before availability, so on a secured lock screen an unsupported
	 * device reports the keyguard refusal rather than the unsupported-feature text.
	 */
	private void ultraPowerSaving(boolean enable)
	{
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			state = DeviceInfoUtils.getUltraPowerOnOffState();
			if (state.equalsIgnoreCase("Not Available"))
			{
				status = mContext.getResources().getString(R.string.unsupported_feature);
				actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			}
			else
			{
				if (enable)
				{
					if (state.equals("On"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_ultrapowersaving_already_on);
						// The action name does not tell already-on from turning on; only the
						// status text differs.
						actionName = "Ultra Power Saving Mode On";
						value = "Ultra Power Saving Mode On";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_ultrapowersaving_on);
						actionName = "Ultra Power Saving Mode On";
						value = "Ultra Power Saving Mode On";
					}
				}
				else
				{
					if (state.equals("Off"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_ultrapowersaving_already_off);
						actionName = "Ultra Power Saving Mode Off";
						value = "Ultra Power Saving Mode Off";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_ultrapowersaving_off);
						actionName = "Ultra Power Saving Mode Off";
						value = "Ultra Power Saving Mode Off";
					}
				}
			}
		}

	}

	/**
	 * Auto-rotate has no keyguard check, so it is the one availability-gated toggle that works
	 * behind a secure lock.
	 */
	private void screenOrientation(boolean enable)
	{
		// screen orientation is always allowed in secure key guard mode
		state = (String) DeviceInfoUtils.getAutoRotateOnOff();
		if (state.equalsIgnoreCase("Not Available"))
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
		else
		{
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_screenrotation_already_on);
					actionName = "Auto Rotate Already On";
					value = "Auto Rotate On";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_screenrotation_on);
					actionName = "Auto Rotate On";
					value = "Auto Rotate On";
				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_screenrotation_already_off);
					actionName = "Auto Rotate Already Off";
					value = "Auto Rotate Off";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_screenrotation_off);
					actionName = "Auto Rotate Off";
					value = "Auto Rotate Off";
				}
			}
		}
	}

	private void screenMirroring(boolean enable)
	{
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			// Like ultra power saving, the keyguard refusal takes priority over the
			// feature-availability check.
			state = DeviceInfoUtils.getScreenMirrorOnOffState();
			if (state.equalsIgnoreCase("Not Available"))
			{
				status = mContext.getResources().getString(R.string.unsupported_feature);
				actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			}
			else
			{
				if (enable)
				{
					if (state.equals("On"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_screenmirror_already_on);
						actionName = "Quick Settings - Turn On";
						value = "Screen Mirroring";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_screenmirror_on);
						actionName = "Quick Settings - Turn On";
						value = "Screen Mirroring";
					}
				}
				else
				{
					if (state.equals("Off"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_screenmirror_already_off);
						actionName = "Quick Settings - Turn Off";
						value = "Screen Mirroring";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_screenmirror_off);
						actionName = "Quick Settings - Turn Off";
						value = "Screen Mirroring";
					}
				}
			}
		}
	}

	private void powerSavingMode(boolean enable)
	{
		// for powersaving mode set/unset
		state = DeviceInfoUtils.getPowerSavingModeOnOffState(mContext);
		if (state.equalsIgnoreCase("Not Available"))
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
		else
		{
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_powersaving_already_on);
					actionName = "Power Saving Already On";
					value = "Power Saving Mode On";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_powersaving_on);
					actionName = "Power Saving Mode On";
					value = "Power Saving Mode On";
				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_powersaving_already_off);
					actionName = "Power Saving Already Off";
					value = "Power Saving Off";

				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_powersaving_off);
					actionName = "Power Saving Off";
					value = "Power Saving Off";
				}
			}
		}

	}

	private void privateMode(boolean enable)
	{
		state = DeviceInfoUtils.getPrivateModeOnOffState();
		// The order is the reverse of the other gated settings: availability comes first, so an
		// unsupported device reports unsupported-feature even on a secured lock screen.
		if (state.equalsIgnoreCase("Not Available"))
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
		else if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_privatemode_already_on);
					actionName = "Private Mode On";
					value = "Private Mode On";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_privatemode_on);
					actionName = "Private Mode On";
					value = "Private Mode On";
				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_privatemode_already_off);
					actionName = "Private Mode Off";
					value = "Private Mode Off";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_privatemode_off);
					actionName = "Private Mode Off";
					value = "Private Mode Off";
				}
			}
		}
	}

	/**
	 * No keyguard check; the torch toggles regardless of the lock state, and value names the
	 * quick-settings tile as in smart stay.
	 */
	private void flashLight(boolean enable)
	{
		// for Flashlight turn on/off
		state = DeviceInfoUtils.getFlashLightOnOffState();
		if (state.equalsIgnoreCase("Not Available"))
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
		else
		{
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_flashlight_already_on);
					actionName = "Quick Settings - Turn On";
					value = "Torch";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_flashlight_on);
					actionName = "Quick Settings - Turn On";
					value = "Torch";
				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_flashlight_already_off);
					actionName = "Quick Settings - Turn Off";
					value = "Torch";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_flashlight_off);
					actionName = "Quick Settings - Turn Off";
					value = "Torch";
				}
			}
		}
	}

	private void airplaneMode(boolean enable)
	{
		// for Airplane mode set/unset
		state = DeviceInfoUtils.isAirplaneModeOn();
		if (enable)
		{
			if (state.equals("True"))
			{
				status = mContext.getResources().getString(R.string.quicksetting_flightmode_already_on);
				actionName = "Airplane Mode Already On";
				value = "Airplane Mode On";
			}
			else
			{
				status = mContext.getResources().getString(R.string.quicksetting_flightmode_on);
				actionName = "Airplane Mode On";
				value = "Airplane Mode On";
			}
		}
		else
		{
			if (state.equals("False"))
			{
				status = mContext.getResources().getString(R.string.quicksetting_flightmode_already_off);
				actionName = "Airplane Mode Already Off";
				value = "Airplane Mode Off";
			}
			else
			{
				status = mContext.getResources().getString(R.string.quicksetting_flightmode_off);
				actionName = "Airplane Mode Off";
				value = "Airplane Mode Off";
			}
		}
	}

	private void mobileHotspot(boolean enable)
	{
		// for mobile hotspot set/unset
		if (isSettingSupported("WiFiHotspot") || isSettingSupported("WifiHotspot"))
		{
			if (km.isKeyguardLocked() && km.isKeyguardSecure())
			{
				status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
				actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
			}
			else
			{
				// The hotspot state is read only after support and the keyguard have both passed,
				// so in refused cases state keeps its previous value.
				state = (String) DeviceInfoUtils.getWifiHotspotOnOff();
				if (enable)
				{
					if (state.equals("On"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_hotspot_already_on);
						actionName = "Wi-Fi Hotspot Already On";
						value = "Wi-Fi Hotspot On";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_hotspot_on);
						actionName = "Wi-Fi Hotspot On";
						value = "Wi-Fi Hotspot On";
					}
				}
				else
				{
					if (state.equals("Off"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_hotspot_already_off);
						actionName = "Wi-Fi Hotspot Already Off";
						value = "Wi-Fi Hotspot Off";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_hotspot_off);
						actionName = "Wi-Fi Hotspot Off";
						value = "Wi-Fi Hotspot Off";
					}
				}
			}
		}
		else
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
	}

	private void mobileData(boolean enable)
	{
		// As with the hotspot, an absent tile makes the request unsupported before the keyguard is
		// considered.
		if (isSettingSupported("MobileData"))
		{
			// for mobile Data set/unset
			if (km.isKeyguardLocked() && km.isKeyguardSecure())
			{
				status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
				actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
			}
			else
			{
				state = (String) DeviceInfoUtils.getMobileDataOnOff();
				if (enable)
				{
					if (state.equals("On"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_mobiledata_already_on);
						actionName = "Mobile Data Already On";
						value = "Mobile Data On";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_mobiledata_on);
						actionName = "Mobile Data On";
						value = "Mobile Data On";
					}
				}
				else
				{
					if (state.equals("Off"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_mobiledata_already_off);
						actionName = "Mobile Data Already Off";
						value = "Mobile Data Off";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_mobiledata_off);
						actionName = "Mobile Data Off";
						value = "Mobile Data Off";
					}
				}
			}
		}
		else
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
	}

	/**
	 * Serves both NFC enum options, so an NFC payment request and an NFC card mode request give
	 * identical replies.
	 */
	private void nfcCardAndPayment(boolean enable)
	{
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			state = (String) DeviceInfoUtils.getNFCOnOff();
			if (state.equalsIgnoreCase("Not Available"))
			{
				status = mContext.getResources().getString(R.string.unsupported_feature);
				actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			}
			else
			{
				if (enable)
				{
					if (state.equals("On"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_nfc_already_on);
						actionName = "NFC Already On";
						value = "NFC On";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_nfc_on);
						actionName = "NFC On";
						value = "NFC On";
					}
				}
				else
				{
					if (state.equals("Off"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_nfc_already_off);
						actionName = "NFC Already Off";
						value = "NFC Off";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_nfc_off);
						actionName = "NFC Off";
						value = "NFC Off";
					}
				}
			}
		}
	}

	private void doNotDisturb(boolean enable)
	{
		// for do not disturb set/unset
		state = DeviceInfoUtils.getBlockModeOnOffState();
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_donotdisturbmode_already_on);
					actionName = "Block Mode Already On";
					value = "Block Mode On";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_donotdisturbmode_on);
					actionName = "Block Mode On";
					value = "Block Mode On";
				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_donotdisturbmode_already_off);
					actionName = "Block Mode Already Off";
					value = "Block Mode Off";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_donotdisturbmode_off);
					actionName = "Block Mode Off";
					value = "Block Mode Off";
				}
			}
		}
	}

	private void bluetooth(boolean enable)
	{
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			state = DeviceInfoUtils.getBluetoothOnOffState();
			if (enable)
			{
				if (state.equals("On"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_bluetooth_already_on);
					actionName = "Bluetooth Already On";
					value = "Bluetooth On";
				}
				else
				{
					// Turning Bluetooth on asks for a follow-up rather than completing. The action
					// name becomes a device request, the type becomes "Keep Context", and value is
					// the string "False".
					status = mContext.getResources().getString(R.string.quicksetting_bluetooth_on);
					actionName = "Bluetooth Device Request";
					actionType = "Keep Context";
					value = "False";

				}
			}
			else
			{
				if (state.equals("Off"))
				{
					status = mContext.getResources().getString(R.string.quicksetting_bluetooth_already_off);
					actionName = "Bluetooth Already Off";
					value = "Bluetooth Off";
				}
				else
				{
					status = mContext.getResources().getString(R.string.quicksetting_bluetooth_off);
					actionName = "Bluetooth Off";
					// Only this branch resets actionType; the already-on and already-off branches
					// leave whatever an earlier call stored.
					actionType = "Task Complete";
					value = "Bluetooth Off";
				}
			}
		}
	}

	private void sync(boolean enable)
	{
		if (km.isKeyguardLocked() && km.isKeyguardSecure())
		{
			status = mContext.getResources().getString(R.string.embedded_unsupported_keyguard_commands);
			actionName = ACTION_NAME_UNSUPPORTED_IN_SECURED_KEYGUARD;
		}
		else
		{
			// Sync follows the same gate order as NFC: keyguard first, then availability, then the
			// on/off comparison.
			state = (String) DeviceInfoUtils.getSyncOnOff();
			if (state.equalsIgnoreCase("Not Available"))
			{
				status = mContext.getResources().getString(R.string.unsupported_feature);
				actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			}
			else
			{
				if (enable)
				{
					if (state.equals("On"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_sync_already_on);
						actionName = "Sync Already On";
						value = "Sync On";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_sync_on);
						actionName = "Sync On";
						value = "Sync On";
					}
				}
				else
				{
					if (state.equals("Off"))
					{
						status = mContext.getResources().getString(R.string.quicksetting_sync_already_off);
						actionName = "Sync Already Off";
						value = "Sync Off";
					}
					else
					{
						status = mContext.getResources().getString(R.string.quicksetting_sync_off);
						actionName = "Sync Off";
						value = "Sync Off";
					}
				}
			}
		}
	}

	/**
	 * Checks whether the given tile is present in the quick settings tile list.
	 */
	private boolean isSettingSupported(String key)
	{
		// Returns false when the tile list is missing, and true for any substring match. For
		// example, a tile list containing "MobileDataX" also counts as supporting "MobileData".
		boolean isSupported = false;
		// Reads the quick-settings tile list stored in the secure settings table under
		// "sysui_qs_tiles".
		String existingTiles = Settings.Secure.getString(mContext.getContentResolver(), "sysui_qs_tiles");
		// Prints the raw tile list to standard output rather than through VSFLog.
		System.out.println("list in embedded is " + existingTiles);
		if (existingTiles != null && existingTiles.contains(key))
		{
			isSupported = true;
		}
		return isSupported;
	}

	/**
	 * Builds the response for turning a setting on or off and fills the bundle
	 * with display text, action name and action type.
	 */
	public JSONObject getSettingsEnableResponse(SettingsAgentResponse.SettingsOption settings, boolean enable, Bundle commandDetailsbean)
	{
		// If changing system settings is not allowed, every option is answered as unsupported, and
		// value is set too so the JSON carries the unsupported marker.
		if (DeviceInfoUtils.isChangeSystemSettingsAllowed())
		{
			// Each case only fills the shared fields; the bundle and JSON below are built from
			// them after the switch.
			switch (settings)
			{
			case RINGTONE:
				ringtone(enable);
				break;

			case VIBRATIONS:
				vibrations(enable);
				break;

			case MUTE:
				mute(enable);
				break;

			case LOCATION:
				location(enable);
				break;

			case SMART_STAY:
				smartStay(enable);
				break;

			case MOBILE_DATA:
				mobileData(enable);
				break;

			case ULTRA_POWER_SAVING:
				ultraPowerSaving(enable);
				break;

			case WIFI:
				wifi(enable);
				break;

			case SCREEN_ORIENTATION:
				screenOrientation(enable);
				break;

			case SCREEN_MIRRORING:
				screenMirroring(enable);
				break;

			case POWER_SAVING_MODE:
				powerSavingMode(enable);
				break;

			case PRIVATE_MODE:
				privateMode(enable);
				break;

			case FLASHLIGHT:
				flashLight(enable);
				break;

			case AIRPLANE_MODE:
				airplaneMode(enable);
				break;

			case MOBILE_HOTSPOT:
				mobileHotspot(enable);
				break;

			case BLUETOOTH:
				bluetooth(enable);
				break;

			case NFC_PAYMENT:
				nfcCardAndPayment(enable);
				break;
			// NFC card mode deliberately reuses the NFC payment handler.
			case NFC_CARD_MODE:
				nfcCardAndPayment(enable);
				break;
			case DO_NOT_DISTURB:
				doNotDisturb(enable);
				break;

			case SYNC:
				sync(enable);
				break;

			default:
				// Options with no enable handler, such as those that only open pages, get the same
				// unsupported reply as when the settings check fails.
				status = mContext.getResources().getString(R.string.unsupported_feature);
				actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
				value = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
				break;
			}
		}
		else
		{
			status = mContext.getResources().getString(R.string.unsupported_feature);
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			value = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
		}
		// The bundle receives actionType from the field, while the JSON action object built below
		// always uses the literal type "Task Complete", so the two can differ after a Bluetooth
		// enable.
		commandDetailsbean.putString(KEY_DISPLAY_TEXT, status);
		commandDetailsbean.putString(KEY_ACTION_NAME, actionName);
		commandDetailsbean.putString(KEY_ACTION_TYPE, actionType);
		JSONObject mainObject = new JSONObject();
		try
		{
			// getactionJSONObject reads actionName at this point, so the helper chosen above must
			// already have set it.
			mainObject.put("action", getactionJSONObject());
			mainObject.put("agent", "Settings");
			mainObject.put("dataType", "Setting");
			mainObject.put("displayText", status);
			mainObject.put("value", value);
			// toString(2) can throw JSONException. The catch only logs, so the object is still
			// returned with whatever keys were added before the failure.
			VSFLog.info(TAG, mainObject.toString(2));
		}
		catch (Exception e)
		{
			VSFLog.info(TAG, "Exception :-" + e.getMessage());
		}
		return mainObject;
	}

	/**
	 * Maps an option to the name of the settings page to open; actionName and value always get the
	 * same string. Status is never set here, so displayText repeats the last enable reply's text,
	 * or is empty on a fresh instance.
	 */
	public JSONObject getSettingsOpenResponse(SettingsAgentResponse settings)
	{
		switch (settings.getSettingsOption())
		{
		case BLUETOOTH:
			actionName = "Bluetooth";
			value = "Bluetooth";
			break;

		case WIFI:
			actionName = "Wi-fi";
			value = "Wi-fi";
			break;

		case LOCATION:
			actionName = "location";
			value = "location";
			break;

		case MOBILE_HOTSPOT:
			// Mobile hotspot and tethering open the same page, as do wallpaper and themes, help
			// and user guide, and security and lock screen security.
			actionName = "Tethering and Mobile Hotspot";
			value = "Tethering and Mobile Hotspot";
			break;

		case NFC_PAYMENT:
			actionName = "NFC and Payment";
			value = "NFC and Payment";
			break;

		case AIRPLANE_MODE:
			actionName = "Airplane Mode";
			value = "Airplane Mode";
			break;

		case DATA_USAGE:
			actionName = "Data Usage";
			value = "Data Usage";
			break;

		case GLOBAL_ROAMING:
			// Some options are mapped to the unsupported marker, which goes out as a normal reply
			// instead of returning null.
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			value = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			break;

		case MORE_CONNECTION_SETTINGS:
			actionName = "More";
			value = "More";
			break;

		case MOBILE_NETWORKS:
			actionName = "Mobile Networks";
			value = "Mobile Networks";

			break;

		case BACKUP_RESET:
			actionName = "Backup and Reset";
			value = "Backup and Reset";
			break;

		case DATE_TIME:
			actionName = "Date and Time";
			value = "Date and Time";
			break;

		case HELP:
		case USER_GUIDE:
			actionName = "Users";
			value = "Users";
			break;

		case ACCESSIBILITY:
			actionName = "Accessibility";
			value = "Accessibility";
			break;
		case STORAGE:
			actionName = "Storage";
			value = "Storage";
			break;

		case DISPLAY:
			actionName = "Display";
			value = "Display";
			break;

		case WALLPAPER:
			actionName = "Theme";
			value = "Theme";
			break;

		case THEMES:
			actionName = "Theme";
			value = "Theme";
			break;

		case LANGUAGE_INPUT:
			actionName = "Language and Input";
			value = "Language and Input";
			break;

		case DEVICE_INFO:
			actionName = "About Device";
			value = "About Device";
			break;

		case BATTERY:
			actionName = "Battery";
			value = "Battery";
			break;
		case MOTIONS_GESTURES:
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			value = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			break;

		case TETHERING:
			actionName = "Tethering and Mobile Hotspot";
			value = "Tethering and Mobile Hotspot";
			break;

		case LOCK_SCREEN_SECURITY:
			actionName = "Lock Screen And Security";
			value = "Lock Screen And Security";
			break;

		case APPLICATIONS:
			actionName = "Applications";
			value = "Applications";
			break;

		case ACCOUNTS:
			actionName = "Accounts";
			value = "Accounts";
			break;
	
		case SOUNDS_NOTIFICATIONS:
			actionName = "sound and notifications";
			value = "sound and notifications";
			break;
		case CURVED_SCREEN:
			actionName = "Edge Screen";
			value = "Edge Screen";
			break;

		case EASY_MODE:
			actionName = "Easy Mode";
			value = "Easy Mode";
			break;
			
		case S_PEN:
			// The S Pen page is offered only when isSpenAvailable reports "On"; its "Not
			// Available" result falls through to the unsupported marker.
			if (isSpenAvailable().equalsIgnoreCase("On"))
			{
				actionName = "S Pen";
				value = "S Pen";
			}
			else
			{
				actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
				value = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			}
			break;
			
		case PRIVACY_SAFETY:
			actionName = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			value = ACTION_NAME_UNSUPPORTED_BY_EMBEDDED;
			break;

		case SECURITY:
			actionName = "Lock Screen And Security";
			value = "Lock Screen And Security";
			break;
		// Options not listed return null before any JSON is built, so callers must handle a null
		// reply.
		default:
			return null;
		}
		JSONObject mainObject = new JSONObject();
		try
		{
			mainObject.put("action", getactionJSONObject());
			mainObject.put("agent", "Settings");
			mainObject.put("dataType", "Setting");
			mainObject.put("value", value);
			// The data object copies value, so it has to be built after the switch has set value.
			mainObject.put("data", getDataJSONObject());
			mainObject.put("displayText", status);
			VSFLog.info(TAG, mainObject.toString(2));
		}
		catch (Exception e)
		{
			VSFLog.info(TAG, "Exception :-" + e.getMessage());
		}
		return mainObject;
	}

	public String isSpenAvailable()
	{
		try
		{
			// Uses the two-argument hasSystemFeature overload; on a platform without that overload
			// the call throws NoSuchMethodError, which is caught below.
			if (mContext.getPackageManager().hasSystemFeature("com.sec.feature.spen_usp", 2))
			{
				return "On";
			}
			else
			{
				// Returns the same "On" and "Not Available" strings that the state readers use, so
				// callers can compare it the same way.
				return "Not Available";
			}
		}
		catch (NoSuchMethodError e)
		{
			VSFLog.info(TAG, "NoSuchMethodError :-" + e.getMessage());
			return "Not Available";
		}
	}

	/**
	 * Returns "action" JSON object
	 */
	private JSONObject getactionJSONObject()
	{
		JSONObject resultJSONObject = new JSONObject();
		try
		{
			resultJSONObject.put("name", actionName);
			resultJSONObject.put("type", "Task Complete");
		}
		catch (JSONException e)
		{
			VSFLog.info(TAG, "JSONException :-" + e.getMessage());
		}
		return resultJSONObject;
	}

	/**
	 * Returns "data" JSON object
	 */
	private JSONObject getDataJSONObject()
	{
		JSONObject resultJSONObject = new JSONObject();
		try
		{
			resultJSONObject.put("settingsName", value);
		}
		catch (JSONException e)
		{
			VSFLog.info(TAG, "JSONException :-" + e.getMessage());
		}
		return resultJSONObject;
	}
}
