/*
 * Turns the decoder's tag string into an AgentResponse for RecognitionManager. parse reads the
 * agent and action tags with getTag, picks the response class by agent and fills its params. It
 * then stamps the response with this parser, the raw string and the action name. Contacts are
 * looked up at parse time through the Android contacts provider, and apps through the helper's
 * AppInfo. populate is left to the caller, which runs it before action.
 */
package com.sec.vsf.hybrid.response.pocketsphinx;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.sec.vsf.hybrid.recognition.pocketsphinx.PocketSphinxHelper;
import com.sec.vsf.hybrid.response.AgentResponse;
import com.sec.vsf.hybrid.response.CallAgentResponse;
import com.sec.vsf.hybrid.response.CameraAgentResponse;
import com.sec.vsf.hybrid.response.CarmodeAgentResponse;
import com.sec.vsf.hybrid.response.ClockAgentResponse;
import com.sec.vsf.hybrid.response.ContactsAgentResponse;
import com.sec.vsf.hybrid.response.EmailAgentResponse;
import com.sec.vsf.hybrid.response.GalleryAgentResponse;
import com.sec.vsf.hybrid.response.HFDAgentResponse;
import com.sec.vsf.hybrid.response.HealthAgentResponse;
import com.sec.vsf.hybrid.response.LaunchAppAgentResponse;
import com.sec.vsf.hybrid.response.MediaAgentResponse;
import com.sec.vsf.hybrid.response.ResponseParser;
import com.sec.vsf.hybrid.util.SVoiceLog;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the NLU string of the PocketSphinx decoder: space-separated tags "name(value)" taken
 * from the recognised grammar path, e.g. "agent(settings) action(on) id(0)" or
 * "agent(call) contact(John_Smith)". agent picks the response, action becomes its action name
 * (and its action enum where it has one), app and contact name a slot value with '_' for
 * spaces. A string without an agent tag gives a plain AgentResponse.
 */
public class PSResponseParser implements ResponseParser {

    private static final String TAG = "tickcount";

    private final Context mContext;
    /**
     * Null until setHelper is called; while it is unset, findApp returns null params.
     */
    private PocketSphinxHelper mHelper;

    public PSResponseParser(Context context) {
        mContext = context;
    }

    public void setHelper(PocketSphinxHelper helper) {
        mHelper = helper;
    }

    /**
     * The value of the first "tag(value)" in raw, or null if there is none.
     */
    public String getTag(String tag, String raw) {
        if (raw == null) {
            return null;
        }
        // The group before the tag makes it match only at the start or after whitespace, so
        // "action" does not match inside "subaction(x)". The value runs to the first ')'. For
        // "agent(settings) action(on) id(0)" the action tag gives "on", and "action()" gives an
        // empty string.
        Matcher m = Pattern.compile("(^|\\s)" + Pattern.quote(tag) + "\\(([^)]*)\\)").matcher(raw);
        return m.find() ? m.group(2) : null;
    }

    @Override
    public AgentResponse parse(String raw) {
        String agent = getTag("agent", raw);
        String action = getTag("action", raw);
        SVoiceLog.info(TAG, "PSResponseParser: agent " + agent + ", action " + action);

        AgentResponse response;
        // The null test must come before the switch, because a switch on a null String throws
        // NullPointerException.
        if (agent == null) {
            response = new AgentResponse();
        } else {
            switch (agent) {
                case "settings":
                    // Settings, system and voice recorder get no params here; their action arrives
                    // only through setActionName below.
                    response = new PSSettingsAgentResponse();
                    break;
                case "system":
                    response = new PSSystemAgentResponse();
                    break;
                case "voicerecorder":
                    response = new PSVoiceRecorderAgentResponse();
                    break;
                case "call":
                    response = findContact(getTag("contact", raw));
                    break;
                case "hfd":
                    response = new HFDAgentResponse();
                    break;
                case "carmode":
                    response = new CarmodeAgentResponse();
                    break;
                case "media":
                    response = new MediaAgentResponse();
                    break;
                case "launchapp":
                    response = new LaunchAppAgentResponse();
                    // findApp may return null, and LaunchAppAgentResponse.populate then leaves the
                    // name and package null.
                    response.setParams(findApp(getTag("app", raw)));
                    break;
                case "camera":
                    response = new CameraAgentResponse();
                    // toEnum gives null for a missing or unknown action, so params[0] can be null.
                    response.setParams(new Object[] { toEnum(CameraAgentResponse.CameraAction.class, action) });
                    break;
                case "clock":
                    response = new ClockAgentResponse();
                    response.setParams(new Object[] { toEnum(ClockAgentResponse.ClockAction.class, action) });
                    break;
                case "contacts":
                    response = new ContactsAgentResponse();
                    response.setParams(new Object[] { toEnum(ContactsAgentResponse.ContactsAction.class, action) });
                    break;
                case "email":
                    response = new EmailAgentResponse();
                    response.setParams(new Object[] { toEnum(EmailAgentResponse.EmailAction.class, action) });
                    break;
                case "gallery":
                    response = new GalleryAgentResponse();
                    response.setParams(new Object[] { toEnum(GalleryAgentResponse.GalleryAction.class, action) });
                    break;
                case "health":
                    response = new HealthAgentResponse();
                    response.setParams(new Object[] { toEnum(HealthAgentResponse.HealthAction.class, action) });
                    break;
                default:
                    // An unknown agent still yields a plain response that carries the payload and
                    // the action name.
                    SVoiceLog.error(TAG, "PSResponseParser: unknown agent " + agent);
                    response = new AgentResponse();
                    break;
            }
        }
        // Every branch reaches these setters, so each response keeps the raw string and this
        // parser. The action name is null when there is no action tag.
        response.setParser(this);
        response.setPayload(raw);
        response.setActionName(action);
        return response;
    }

    /**
     * The app title (spaces for '_') and its package, from the launcher activities PLM
     * generation synced into the helper's AppInfo ("activity_package" per title).
     */
    private Object[] findApp(String title) {
        if (title == null || mHelper == null) {
            return null;
        }
        String activity = mHelper.getAppInfo().lookupActivityName(title);
        // The package is everything after the last '_': "Main_org.example.app" gives
        // "org.example.app". A name without '_' is kept whole, because lastIndexOf returns -1.
        String packageName = activity == null ? null : activity.substring(activity.lastIndexOf('_') + 1);
        // The lookup uses the title with '_', but the returned name has spaces: "Voice_Recorder"
        // becomes "Voice Recorder". The package is null when AppInfo has no activity for the
        // title.
        return new Object[] { title.replace('_', ' '), packageName };
    }

    /**
     * The first phone number of the contact with that display name ('_' for spaces).
     */
    private AgentResponse findContact(String name) {
        // A PSCallAgentResponse is always returned; with no name or no matching contact its fields
        // stay unset.
        PSCallAgentResponse response = new PSCallAgentResponse();
        if (name == null) {
            return response;
        }
        String displayName = name.replace('_', ' ');
        // The query matches DISPLAY_NAME exactly through a selection argument. The projection puts
        // CONTACT_ID at column 0 and NUMBER at column 1, the indexes read below.
        Cursor c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[] { displayName }, null);
        if (c != null) {
            // Only the first row is used and no sort order is given, so when a contact has several
            // numbers the provider decides which one comes back.
            if (c.moveToFirst()) {
                response.setContact(displayName, c.getString(1), c.getString(0));
            }
            c.close();
        }
        return response;
    }

    private static <E extends Enum<E>> E toEnum(Class<E> type, String name) {
        if (name != null) {
            try {
                // Upper-casing with Locale.US makes "on" map to ON whatever the device locale,
                // whose case rules could alter letters such as 'i'.
                return Enum.valueOf(type, name.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                SVoiceLog.error(TAG, "PSResponseParser: no " + type.getSimpleName() + " " + name);
            }
        }
        return null;
    }

    private static class PSCallAgentResponse extends CallAgentResponse {

        /**
         * The arguments are name, number and id, matching the column reads in findContact.
         */
        void setContact(String name, String number, String id) {
            setContactName(name);
            setContactNumber(number);
            setContactId(id);
        }
    }
}
