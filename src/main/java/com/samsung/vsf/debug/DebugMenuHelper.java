/*
 * Backs a debug options menu: it builds the menu's labels from stored preferences and runtime
 * flags. It then turns a picked list position or menu item id into a toggle, a dialog, or a change
 * to server, logging, PCM dump, fake GPS or QA test settings. Most state lives in the
 * QA_TC_ID_PREF file held by mPreferences, with the rest in the default preferences, a separate
 * security file, fields of the DebugMenu singleton and static fields of ServiceConstants.
 * processOnPrepareOptionMenu has to run before processOnOptionItemSelected, because it records
 * whether the PCM row was listed and the selection handler uses that to map positions. Each change
 * to the logging, PCM or test mode flags ends in setTestModeParameters, which recomputes
 * DebugMenu.dumpPCM and VSFLog.enableLogging.
 */
package com.samsung.vsf.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.samsung.android.svoice.R;
import com.samsung.vsf.constants.ServiceConstants;
import com.samsung.vsf.core.database.SettingsValueDBConstants;
import com.samsung.vsf.core.embedded.EmbeddedFrameworkManager;
import com.samsung.vsf.core.framework.RecognitionManager;
import com.samsung.vsf.core.framework.VSFClientManager;
import com.samsung.vsf.core.framework.VoiceFrameworkService;
import com.samsung.vsf.core.server.ClientSDKManager;
import com.samsung.vsf.core.utils.VSFServiceUtils;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.DeviceInfoUtils;
import com.samsung.vsf.utils.LatencyAnalyzer;
import com.samsung.vsf.utils.PLMUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to DebugMenu activity. This class implements all the user menu activity methods
 */
public class DebugMenuHelper {

    /**
     * Log tag passed to the VSFLog calls in this class.
     */
    private final String TAG = "DEBUG_MENU";

    /**
     * Name of a separate preference file, opened through the service context, rather than a key.
     */
    private final String MASTER_LOGS_AND_PCM_ENABLED = "security_enabled";

    /**
     * Key inside that security file; when it is true, processOnPrepareOptionMenu leaves the PCM
     * row out on every build type.
     */
    private final String IS_LOG_AND_PCM_NEED_TO_BE_ENABLED = "log_enabling_check";

    /**
     * Key in the default shared preferences; setTestModeParameters copies it into
     * VSFLog.enableLogging, which in turn gates exporting and clearing QA logs.
     */
    public static final String ENABLE_DEBUG = "enable_debug";

    /**
     * Name of the file behind mPreferences, holding test mode, dumpPCM, enableLogging, the test
     * case counters, the fake GPS values and the streaming ASR flag.
     */
    public static final String QA_TC_ID_PREF = "qa_tc_id_pref";

    /**
     * Key in the default shared preferences, not in QA_TC_ID_PREF.
     */
    private final String QA_AUTOMATION_MODE = "qa_automation_mode";

    /**
     * Key in QA_TC_ID_PREF that chooses between the enable and disable streaming ASR labels.
     */
    public static final String STREAMING_ASR_SUPPORT_PREF = "streaming_asr_supported";

    /**
     * Folder handed to the QA log export and echoed back in the saved-file message.
     */
    public static final String QA_LOG_PATH = "N66_SVoice/QALogs";

    /**
     * Handle on QA_TC_ID_PREF; several methods reassign it from the service context, so later
     * reads and writes go through whichever handle was stored last.
     */
    private SharedPreferences mPreferences;

    /**
     * Context used for dialogs, toasts, package queries, the default preferences and the content
     * resolver.
     */
    private Context mActivity;

    /**
     * Opened lazily on the first processOnPrepareOptionMenu call and null until then.
     */
    private SharedPreferences mSecurityPreference = null;

    /**
     * Final and true, so the PCM case in processOnOptionItemSelected toggles whenever its position
     * is picked.
     */
    private final boolean pcmAndLogsEnableMasterFlag = true;

    /**
     * Index into DebugMenu.lastNluResponseList for the NLU response dialog, shared by
     * displayLastNLUResponse, the prev and next listeners and changeVisibility; it is -1 when that
     * list is empty.
     */
    private int currentListItem = -1;

    /** Whether the last menu built by processOnPrepareOptionMenu lists the PCM row (13). */
    private boolean pcmRowListed = false;

    /**
     * Loads the {@link #QA_TC_ID_PREF} preferences and applies the test mode parameters
     *
     * @param mAct context used for preferences and dialogs
     */
    public DebugMenuHelper(Context mAct) {

        mActivity = mAct;

        // Private-mode file; several toggles later reopen the same name through the service
        // context.
        mPreferences = mAct.getSharedPreferences(QA_TC_ID_PREF, Context.MODE_PRIVATE);

        // "test mode" doubles as a first-run marker. The three flags are seeded only when it is
        // missing, with test mode and PCM dumping off and logging on, so values already stored
        // survive a new helper.
        if (!mPreferences.contains("test mode")) {
            mPreferences.edit().putBoolean("test mode", false).putBoolean("dumpPCM", false).putBoolean("enableLogging", true).apply();
        }

        // Pushes the stored dumpPCM value and the ENABLE_DEBUG flag into DebugMenu and VSFLog at
        // once, so both hold before any menu action.
        setTestModeParameters();

    }

    /**
     * Builds the labels of the debug options menu.
     *
     * @return ArrayList<String> save String values into ArrayList and return it.
     */

    public ArrayList<String> processOnPrepareOptionMenu() {

        ArrayList<String> optionsList = new ArrayList<String>();

        // The security file is opened once and kept; it must be loaded before the PCM check
        // further down reads it.
        if (mSecurityPreference == null) {
            mSecurityPreference = VoiceFrameworkService.getSerivceContext().getSharedPreferences(MASTER_LOGS_AND_PCM_ENABLED,
                    Context.MODE_PRIVATE);
        }

        // The true default applies only if the key was removed, since the constructor seeds it as
        // false.
        if (mPreferences.getBoolean("test mode", true))
            optionsList.add("Disable Testing Mode");
        else
            optionsList.add("Enable Testing Mode");

        // Labels from here through the ASR and NLU entry are added on every build, which fixes
        // positions 1 to 12 whatever the state.
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.svoice_logging));
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.server_ip_port));
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.uuid));
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.apkVersion));
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.plm_menu_str));
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.testCaseDetails));
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.chooseServerManually));

        // Each toggle pair adds exactly one label, so the text follows the current state while the
        // position stays put. Example: with POI off, position 8 reads enable_POI, picking it flips
        // DebugMenu.usePOI, and the next build shows disable_POI there.
        if (!DebugMenu.getInstance().usePOI) {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.enable_POI));
        } else {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.disable_POI));
        }

        if (!EmbeddedFrameworkManager.getInstance().isEmbeddedEnabled()) {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.enable_embedded));
        } else {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.disable_embedded));
        }

        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.nluTesting));

        if (mPreferences.getBoolean(STREAMING_ASR_SUPPORT_PREF, false)) {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.disable_streaming_asr));
        } else {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.enable_streaming_asr));
        }
		
		// Position 12 is always this label; the PCM row, when listed, follows at 13.
		optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.asrAndNlu));

        // The PCM label is added only when the security flag is unset and the build type is "eng".
        // Otherwise every label after this point sits one position earlier in the list, and
        // processOnOptionItemSelected shifts those positions back.
        pcmRowListed = false;
        if (!mSecurityPreference.getBoolean(IS_LOG_AND_PCM_NEED_TO_BE_ENABLED, false)) {
            if ("eng".equalsIgnoreCase(Build.TYPE)) { // PCM dump options are offered only on 'eng' builds
                pcmRowListed = true;
                // The label follows the stored dumpPCM value, not DebugMenu.dumpPCM, which
                // setTestModeParameters also limits to eng builds.
                if (mPreferences.getBoolean("dumpPCM", true)) {
                    optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.disablePcm));
                } else {
                    optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.enablePcm));
                }
            }
        }

        if (mPreferences.getBoolean("enableUtteranceIdDisplay", false)) {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.disableUtteranceIdDisplay));
        } else {
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.enableUtteranceIdDisplay));
        }

        // Read through the service context while toggleQAAutomationMode writes through mActivity;
        // both resolve to the package's default preference file.
        boolean enableQAAutomation = PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean(QA_AUTOMATION_MODE, false);

        if (enableQAAutomation) {
            optionsList.add("Disable QA Automation Mode");
        } else {
            optionsList.add("Enable QA Automation Mode");
        }
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.fakegpslocation));
        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.disablefakegpslocation));

        // The label names the opposite of the current ServiceConstants.useClientDP value, that is,
        // the mode that picking it switches to.
        if (ServiceConstants.useClientDP)
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.useServerDataPortal));
        else
            optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.useClientDataPortal));

        optionsList.add(VoiceFrameworkService.getSerivceContext().getResources().getString(R.string.embedded_N66_confidence));

        // Building the menu also pushes the stored VELVET_ENABLED flag into LatencyAnalyzer, so
        // this call does more than return labels.
        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("VELVET_ENABLED", false)) {
            optionsList.add("Hide VELVET");
            LatencyAnalyzer.showVelvetActivity(true);
        } else {
            optionsList.add("Show VELVET");
            LatencyAnalyzer.showVelvetActivity(false);
        }
        return optionsList;
    }

    /**
     * Handles the fixed menu items by resource id rather than list position. Export and clear need
     * VSFLog.enableLogging, which follows ENABLE_DEBUG in the default preferences; when it is off,
     * only a toast is shown.
     */
    public void processOnMenuOptionSelected(MenuItem item) {

        switch (item.getItemId()) {
            case (R.id.enable_logging):
                toggleEnableLogging();
                break;
            case (R.id.exportQATCsLogs):
                if (!VSFLog.enableLogging) {
                    Toast.makeText(mActivity, "Please enable logging", Toast.LENGTH_SHORT).show();
                    return;
                }
                exportQATCLogs();
                break;
            case (R.id.clearQATCsLogs):
                if (!VSFLog.enableLogging) {
                    Toast.makeText(mActivity, "Please enable logging", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing goes through a confirmation dialog, and the counters and logs are reset
                // only on Yes.
                confirmationDialogForClearingQATCLogs();
                break;
            case (R.id.nluresponse):
                displayLastNLUResponse();
                break;
            case (R.id.plm_sync_status):
                showPLMSyncDialogBox();
                break;
            case (R.id.force_plm): {
                forcePLM();
                break;
            }
        }

    }

    /**
     * Implement OptionsItemSelected method
     *
     * @param item it contains integer value
     * @return always false
     */
    public boolean processOnOptionItemSelected(int item) {
        // Never reassigned, so every call returns false.
        boolean returnVal = false;
        // These case numbers are positions in the list built by processOnPrepareOptionMenu with
        // the PCM row, not resource ids. Adding, removing or reordering a label there means
        // renumbering here. Positions 1 and 5 have no case and fall through to default.
        if (!pcmRowListed && item >= 13) {
            // Example: without the PCM row, the utterance id label sits at 13 and maps to 14, and
            // the VELVET label at 19 maps to 20; positions 0 to 12 are left as they are.
            item++;
        }
        switch (item) {
            case 0:
                switchTestingMode();
                break;
            case 2:
                showServerIPAndPort();
                break;
            case 3:
                displayUUID();
                break;
            case 4:
                showAPKVersion();
                break;
            case 6:
                testCaseDetails();
                break;
            case 7:
                chooseServerManually();
                break;
            case 8:
                toggleEnablePOI();
                break;
            case 9:
                toggleEnableEmbedded();
                break;
            case 10:
                addNLUEditText();
                break;
            case 11:
                toggleStreamingASRValue();
                break;
            case 12:
                toggleASROnlyMode();
                break;
            case 13:
                if (pcmAndLogsEnableMasterFlag) {
                    togglePCMDump();
                }
                break;
            case 14:
                toggleUtteranceIdDisplay();
                break;
            case 15:
                toggleQAAutomationMode();
                break;
            case 16:
                enableFakeGPSLocation();
                break;
            case 17:
                disableFakeGPSLocation();
                break;
            case 18:
                // Flips the static directly, and the next menu build shows the opposite data
                // portal label.
                ServiceConstants.useClientDP = !ServiceConstants.useClientDP;
                break;
            case 19:
                enterConfidence();
                break;
            case 20:
                toggleVELVET();
                break;
            default:
                break;
        }
        return returnVal;
    }

    /**
     * Flips VELVET_ENABLED in the default preferences and tells LatencyAnalyzer the new state,
     * matching what processOnPrepareOptionMenu does when it builds the label.
     */
    private void toggleVELVET() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("VELVET_ENABLED", false)) {
            editor.putBoolean("VELVET_ENABLED", false).apply();
            LatencyAnalyzer.showVelvetActivity(false);
        } else {
            editor.putBoolean("VELVET_ENABLED", true).apply();
            LatencyAnalyzer.showVelvetActivity(true);
        }

        editor.commit();
    }

    private void toggleUtteranceIdDisplay() {

        // mPreferences is reloaded from the service context before the flip, so the flag lands in
        // the QA_TC_ID_PREF file that the menu label reads.
        mPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(QA_TC_ID_PREF, Context.MODE_PRIVATE);

        if (mPreferences.getBoolean("enableUtteranceIdDisplay", false)) {
            mPreferences.edit().putBoolean("enableUtteranceIdDisplay", false).apply();
        } else {
            mPreferences.edit().putBoolean("enableUtteranceIdDisplay", true).apply();
        }
    }

    private void toggleEnablePOI() {
        // Held only on the DebugMenu singleton and not persisted to preferences.
        DebugMenu.getInstance().usePOI = !DebugMenu.getInstance().usePOI;
    }

    private void toggleQAAutomationMode() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);

        boolean enableQAAutomation = sp.getBoolean(QA_AUTOMATION_MODE, false);

        sp.edit().putBoolean(QA_AUTOMATION_MODE, !enableQAAutomation).apply();

        // The old value was false, so this branch runs when the mode is being switched on, and it
        // stops the phrase spotter; switching the mode off restarts nothing here.
        if (!enableQAAutomation) {
            RecognitionManager.getInstance().stopPhraseSpotter();
        }

    }

    private void toggleASROnlyMode() {
        // Held only on DebugMenu; nothing is persisted.
        DebugMenu.getInstance().isOnlyASRTest = !DebugMenu.getInstance().isOnlyASRTest;
    }

    private void toggleEnableEmbedded() {
        DebugMenu.getInstance().toggleEmbeddedEnable();
    }

    private void toggleStreamingASRValue() {

        // Flips the value in QA_TC_ID_PREF, and the next menu build swaps the label.
        if (mPreferences.getBoolean(STREAMING_ASR_SUPPORT_PREF, false)) {
            mPreferences.edit().putBoolean(STREAMING_ASR_SUPPORT_PREF, false).apply();
        } else {
            mPreferences.edit().putBoolean(STREAMING_ASR_SUPPORT_PREF, true).apply();
        }
    }

    private void showServerIPAndPort() {
        StringBuilder sb = new StringBuilder();
        sb.append(" Server IP : " + ServiceConstants.SERVER_HOST_IP);
        sb.append("\n Server port : " + ServiceConstants.PORT);

        // The version strings come from a separate nlu_version file, and a missing key shows as an
        // empty string.
        SharedPreferences versionPrefs = VoiceFrameworkService.getSerivceContext().getSharedPreferences("nlu_version", Context.MODE_PRIVATE);

        String nluBinVersion = versionPrefs.getString("nlu_bin", "");
        String nluDataVersion = versionPrefs.getString("nlu_data", "");

        // Example: nlu_bin "1.2" and nlu_data "7" give "NLU bin :  1.2 \n NLU Data : 7" under the
        // engine version heading.
        String engineVersion = "NLU bin :  " + nluBinVersion + " \n NLU Data : " + nluDataVersion;

        sb.append("\n Engine version : \n " + engineVersion);

        AlertDialog.Builder serverInfoBuilder = new AlertDialog.Builder(mActivity);
        serverInfoBuilder.setMessage(sb.toString());
        serverInfoBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = serverInfoBuilder.create();
        alertDialog.show();
    }

    private void displayUUID() {
        AlertDialog.Builder uuidBuilder = new AlertDialog.Builder(mActivity);
        // Puts the device identifier and the DebugMenu session id on two lines, each after its
        // resource label.
        uuidBuilder.setMessage(mActivity.getResources().getString(R.string.deviceUniqueIDString)
                + DeviceInfoUtils.getUniqueDeviceIdentifier() + "\n" +
                mActivity.getResources().getString(R.string.sessionIDString) +
                DebugMenu.getInstance().currentSessionId);
        uuidBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog uuidAlertDialog = uuidBuilder.create();
        uuidAlertDialog.show();
    }

    /**
     * Opens on the newest entry of DebugMenu.lastNluResponseList; prev and next page through older
     * and newer entries.
     */
    private void displayLastNLUResponse() {

        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.nluresponsedialog);
        final TextView contentText = (TextView) dialog.findViewById(R.id.contentText);
        final TextView asrText = (TextView) dialog.findViewById(R.id.asrText);
        initDialog(dialog);

        // Example: three responses give index 2, the last one. An empty list gives -1, and a null
        // list gives 0 with no text set.
        if (DebugMenu.getInstance().lastNluResponseList != null) {
            currentListItem = DebugMenu.getInstance().lastNluResponseList.size() - 1;
        } else {
            currentListItem = 0;
        }

        // Called after currentListItem is set, because arrow visibility depends on it.
        changeVisibility(dialog);
        if (DebugMenu.getInstance().lastNluResponseList != null) {
            // An empty list shows the error string, and with index -1 changeVisibility has already
            // hidden both arrows.
            if (DebugMenu.getInstance().lastNluResponseList.size() == 0) {
                contentText.setText(R.string.error_no_agent);
            } else {
                contentText.setText(DebugMenu.getInstance().lastNluResponseList.get(currentListItem).getNluResult());
                asrText.setText(DebugMenu.getInstance().lastNluResponseList.get(currentListItem).getAsrResult());
            }
        }
        dialog.show();

    }

    /**
     * Wires the dialog's three buttons. The prev and next listeners change the shared
     * currentListItem field, so the index survives between clicks.
     */
    private void initDialog(final Dialog dialog) {

        dialog.setTitle(mActivity.getResources().getString(R.string.nluresponse));

        final TextView prevBtn = (TextView) dialog.findViewById(R.id.prevBtn);
        final TextView nextBtn = (TextView) dialog.findViewById(R.id.nextBtn);
        final TextView okBtn = (TextView) dialog.findViewById(R.id.OkBtn);
        final TextView contentText = (TextView) dialog.findViewById(R.id.contentText);
        final TextView asrText = (TextView) dialog.findViewById(R.id.asrText);

        prevBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View paramAnonymousView) {
                // The index moves first, then visibility is recomputed, and the text is refreshed
                // only for a non-negative index in a non-empty list.
                currentListItem--;
                changeVisibility(dialog);

                if (DebugMenu.getInstance().lastNluResponseList.size() > 0 && currentListItem >= 0) {
                    contentText.setText(DebugMenu.getInstance().lastNluResponseList.get(currentListItem).getNluResult());
                    asrText.setText(DebugMenu.getInstance().lastNluResponseList.get(currentListItem).getAsrResult());
                }

            }
        });

        nextBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View paramAnonymousView) {
                // Same order as prev; changeVisibility hides next once the index reaches the last
                // entry.
                currentListItem++;
                changeVisibility(dialog);

                if (DebugMenu.getInstance().lastNluResponseList.size() > 0 && currentListItem >= 0) {
                    contentText.setText(DebugMenu.getInstance().lastNluResponseList.get(currentListItem).getNluResult());
                    asrText.setText(DebugMenu.getInstance().lastNluResponseList.get(currentListItem).getAsrResult());
                }

            }
        });

        okBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View paramAnonymousView) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows an arrow only when a move that way exists. Example with three entries: index 0 hides
     * prev and shows next, index 1 shows both, and index 2 shows prev and hides next. A null or
     * empty list, or a single entry at index 0, hides both.
     */
    private void changeVisibility(Dialog dialog) {

        TextView prevBtn = (TextView) dialog.findViewById(R.id.prevBtn);
        TextView nextBtn = (TextView) dialog.findViewById(R.id.nextBtn);

        if (DebugMenu.getInstance().lastNluResponseList != null && DebugMenu.getInstance().lastNluResponseList.size() == 1
                && currentListItem == 0) {
            prevBtn.setVisibility(View.INVISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        } else if (DebugMenu.getInstance().lastNluResponseList != null && DebugMenu.getInstance().lastNluResponseList.size() > 1) {

            if (currentListItem == 0) {
                prevBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
            } else if (DebugMenu.getInstance().lastNluResponseList != null && currentListItem == DebugMenu
                    .getInstance().lastNluResponseList.size() - 1) {
                prevBtn.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
            } else {
                prevBtn.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
            }
        } else {
            prevBtn.setVisibility(View.INVISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * PLMUtils.getPLMStatus supplies the whole message, and the dialog has only a Close button.
     */
    private void showPLMSyncDialogBox() {
        String status = PLMUtils.getPLMStatus(mActivity);

        AlertDialog.Builder fileNamesBuilder = new AlertDialog.Builder(mActivity);
        fileNamesBuilder.setMessage(status);

        fileNamesBuilder.setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog displayAlertDialog = fileNamesBuilder.create();

        displayAlertDialog.show();
    }

    /**
     * The dialog can't be dismissed by back or an outside touch, so the user must press Yes or No;
     * No just closes it.
     */
    public void confirmationDialogForClearingQATCLogs() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to clear QATCLogs?");

        alertDialog.setCancelable(false);

        // Setting Yes Button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearQATCLogs();
            }
        });

        // Setting No Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Lets the user pick one of the nine servers handled in the switch below and turn TLS on or
     * off. The choice is saved in the select_server file and applied through setServerSpecs.
     */
    private void chooseServerManually() {

        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.choose_server_manually);
        dialog.setTitle(R.string.chooseServerManually);

        final SharedPreferences pref = mActivity.getSharedPreferences("select_server", Context.MODE_PRIVATE);
        final RadioGroup serverGroup = (RadioGroup) dialog.findViewById(R.id.serverGroup);
        final ToggleButton tlsButton = (ToggleButton) dialog.findViewById(R.id.tlsBtn);
        // Cleared first so that only the button chosen below ends up checked.
        serverGroup.clearCheck();

        // The group's own id is the default, marking that no choice has been saved yet.
        String serverRadioBtn = pref.getString("serverChecked", String.valueOf(R.id.serverGroup));

        // With nothing saved, the button is matched to the current host, and a host not listed
        // falls back to the AWS_QA button.
        if (serverRadioBtn.equals(String.valueOf(R.id.serverGroup))) {
            if (ServiceConstants.SERVER_HOST_IP.equals("server1.speech.example")) {
                // Turning an id into text and back yields the same int.
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.SANDBOX_ip)));
            } else if (ServiceConstants.SERVER_HOST_IP.equals("server2.speech.example")) {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.QA1_ip)));
            } else if (ServiceConstants.SERVER_HOST_IP.equals("server3.speech.example")) {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.PROD1_ip)));
            } else if (ServiceConstants.SERVER_HOST_IP.equals("server4.speech.example")) {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.QA2_ip)));
            } else if (ServiceConstants.SERVER_HOST_IP.equals("server5.speech.example")) {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.KR_PROD2_ip)));
            } else if (ServiceConstants.SERVER_HOST_IP.equals("server6.speech.example")) {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.US_PROD2_ip)));
            } else if (ServiceConstants.SERVER_HOST_IP.equals("server7.speech.example")) {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.CN_ip)));
            } else if (ServiceConstants.SERVER_HOST_IP.equals("server8.speech.example")) {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.KR_DEV_ip)));
            } else {
                serverGroup.check(Integer.parseInt(String.valueOf(R.id.AWS_QA_ip)));
            }
        } else {
            // A saved choice is restored from its stored id text.
            serverGroup.check(Integer.parseInt(serverRadioBtn));
        }

        // Stored as text, and Boolean.valueOf ignores case, so the default "True" checks TLS and
        // any text other than some casing of true unchecks it.
        tlsButton.setChecked(Boolean.valueOf(pref.getString("tlsChecked", "True")));

        Button submitButton = (Button) dialog.findViewById(R.id.submitServerSelected);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelServerSelected);

        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checked id and TLS state are saved before the switch, so the dialog reopens
                // with them even if the port step below returns early.
                pref.edit().putString("serverChecked", String.valueOf(serverGroup.getCheckedRadioButtonId())).apply();
                boolean tls = tlsButton.isChecked();
                pref.edit().putString("tlsChecked", String.valueOf(tls)).apply();
                String serverIptoSet;
                String serverPorttoSet;

                // Each listed server maps to its host with port 443 when TLS is on and 80 when it
                // is off; for example, QA1 with TLS off gives port 80.
                switch (serverGroup.getCheckedRadioButtonId()) {
                    case R.id.SANDBOX_ip:
                        serverIptoSet = "server1.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.QA1_ip:
                        serverIptoSet = "server2.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.PROD1_ip:
                        serverIptoSet = "server3.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.QA2_ip:
                        serverIptoSet = "server4.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.KR_PROD2_ip:
                        serverIptoSet = "server5.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.US_PROD2_ip:
                        serverIptoSet = "server6.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.CN_ip:
                        serverIptoSet = "server7.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.KR_DEV_ip:
                        serverIptoSet = "server8.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    case R.id.AWS_QA_ip:
                        serverIptoSet = "server9.speech.example";

                        if (tlsButton.isChecked()) {
                            serverPorttoSet = String.valueOf(443);
                        } else {
                            serverPorttoSet = String.valueOf(80);
                        }
                        break;
                    default:
                        // When no listed button is checked, including the -1 returned for none,
                        // the current host and port are kept.
                        serverIptoSet = ServiceConstants.SERVER_HOST_IP;
                        serverPorttoSet = String.valueOf(ServiceConstants.PORT);
                        break;
                }
                // Host and port are written and then read back; apply() updates the in-memory
                // values at once, so the reads below see them.
                pref.edit().putString("serverIp", serverIptoSet).apply();
                pref.edit().putString("serverPort", serverPorttoSet).apply();
                int serverPortChangeManually;
                try {
                    // If the port text does not parse, a toast is shown, the dialog stays open and
                    // the server is not changed.
                    serverPortChangeManually = Integer.parseInt(pref.getString("serverPort",
                            String.valueOf(443)));
                } catch (NumberFormatException ex) {
                    Toast.makeText(mActivity, "Invalid Port Number", Toast.LENGTH_LONG).show();
                    return;
                }

                final String serverIpChangeManually = pref.getString("serverIp", "server1.speech.example");
                // Applies the new host and port to the running service before the dialog closes.
                setServerSpecs(serverIpChangeManually, serverPortChangeManually);

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Clears the "action_type" value in the {@link #QA_TC_ID_PREF} preferences
     */
    public void onDestroy() {
        // Reopens the file through the service context and blanks only action_type; other keys
        // keep their values.
        mPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(QA_TC_ID_PREF, Context.MODE_PRIVATE);
        mPreferences.edit().putString("action_type", "").apply();
    }

    /**
     * Switches the service to a new host and port at run time. The statics are set first, then the
     * session is reopened, the locale is reapplied, a PLM sync is requested, and the stored
     * settings rows are updated.
     */
    public void setServerSpecs(String serverIp, int port) {
        ServiceConstants.SERVER_HOST_IP = serverIp;
        ServiceConstants.PORT = port;

        ServiceConstants.IP_PORT_CHANGED = true;

        //need to close the old session which is with previous ip/port and open a new one
        ClientSDKManager.getInstance().closeAndOpenSession();
        // The current locale is read and written back after the session is reopened, and
        // PLMUtils.requestSync(true) follows.
        final String locale = VSFServiceUtils.getcurrentServiceLocale(mActivity);
        VSFServiceUtils.updateLocale(locale, mActivity);
        PLMUtils.requestSync(true, mActivity);

        String SERVER_IP_KEY = "server_ip";
        ContentValues values = new ContentValues();
        values.put("value", String.valueOf(serverIp));
        // Updates the settings row whose field_name matches server_ip with the host; the port goes
        // into the port row as decimal text, so 443 becomes "443".
        mActivity.getContentResolver().update(SettingsValueDBConstants.CONTENT_URI, values, "field_name LIKE " + "'" + SERVER_IP_KEY + "'", null);

        ContentValues values1 = new ContentValues();
        values1.put("value", String.valueOf(port));
        mActivity.getContentResolver().update(SettingsValueDBConstants.CONTENT_URI, values1, "field_name LIKE 'port'", null);

        VSFLog.debug(TAG, ServiceConstants.SERVER_HOST_IP + " , " + ServiceConstants.PORT);

    }

    /**
     * Edits DebugMenu.CONFIDENCE_LEVEL, a float kept only on the singleton.
     */
    private void enterConfidence() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.confidence_layout);
        dialog.setTitle(R.string.embedded_N66_confidence);

        final EditText timeoutInput = (EditText) dialog.findViewById(R.id.inputEditText);
        // Prefilled with the current value, and the cursor is placed at its end.
        timeoutInput.setText("" + DebugMenu.getInstance().CONFIDENCE_LEVEL);
        timeoutInput.setSelection(timeoutInput.getText().toString().length());

        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input leaves the dialog open with nothing changed, and text that is not a
                // float shows a toast and also keeps it open. Example: "0.6" sets 0.6f and closes
                // the dialog.
                if (!timeoutInput.getText().toString().isEmpty()) {
                    try {
                        DebugMenu.getInstance().CONFIDENCE_LEVEL = Float.parseFloat(timeoutInput.getText().toString());
                    } catch (NumberFormatException e) {
                        showToast("Please Enter only numeric values");
                        return;
                    }
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Records a QA test case result. The id field starts one past the stored tc_id, and Start
     * saves the id and logs PASS or FAIL when the id is positive and a result is chosen.
     */
    private void testCaseDetails() {

        final int layoutId;
        layoutId = R.layout.qa_tc_layout_complete;

        final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        final LayoutInflater layout = LayoutInflater.from(mActivity);
        final View view = layout.inflate(layoutId, null);

        dialog.setView(view);
        dialog.setTitle("Test Case Details");
        final EditText testCaseId = (EditText) view.findViewById(R.id.tc_id_value);
        final RadioButton radioPass = (RadioButton) view.findViewById(R.id.radio_pass);
        final RadioButton radioFail = (RadioButton) view.findViewById(R.id.radio_fail);
        final Button tcInc = (Button) view.findViewById(R.id.tc_inc);
        final Button tcDec = (Button) view.findViewById(R.id.tc_dec);
        final EditText runningCountValue = (EditText) view.findViewById(R.id.running_count_value);

        mPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(QA_TC_ID_PREF, Context.MODE_PRIVATE);
        int tcId = mPreferences.getInt("tc_id", 0);
        long runningCountVal = mPreferences.getLong("running_count", 0);

        // Example: a stored tc_id of 41 shows 42, and with nothing stored it shows 1. The running
        // count is only displayed here, never saved.
        testCaseId.setText(tcId + 1 + "");
        runningCountValue.setText(runningCountVal + "");

        tcDec.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Non-numeric text leaves the field unchanged and shows a toast, and the
                    // increment button does the same. Neither button has a bound, so the id can
                    // reach zero or below.
                    int tcIdDec = Integer.parseInt(testCaseId.getText().toString());
                    testCaseId.setText((tcIdDec - 1) + "");
                } catch (NumberFormatException e) {
                    showToast("Please Enter only integer values");
                }
            }
        });

        tcInc.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int tcIdInc = Integer.parseInt(testCaseId.getText().toString());
                    testCaseId.setText((tcIdInc + 1) + "");
                } catch (NumberFormatException e) {
                    showToast("Please Enter only integer values");
                }

            }
        });

        dialog.setPositiveButton(R.string.tc_start, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {

                    final int qaTCId = Integer.parseInt(testCaseId.getText() + "");
                    // The parsed id is saved whatever its sign, so the next opening shows it plus
                    // one.
                    mPreferences.edit().putInt("tc_id", qaTCId).apply();

                    // A zero or negative id, or no result chosen, writes nothing to the QA log.
                    if (qaTCId > 0) {
                        if (radioPass.isChecked() || radioFail.isChecked()) {
                            if (radioPass.isChecked()) {
                                VSFLog.saveQALogIntoDB("|STATUS|PASS", VoiceFrameworkService.getSerivceContext());
                            } else {
                                VSFLog.saveQALogIntoDB("|STATUS|FAIL", VoiceFrameworkService.getSerivceContext());
                            }
                        }
                    }
                    // The sub id restarts at 0 for each started case, even when nothing was
                    // logged.
                    mPreferences.edit().putInt("tc_sub_id", 0).apply();
                    dialog.cancel();
                } catch (NumberFormatException e) {
                    showToast("Please Enter only integer values");
                }

            }
        });

        // The pair is kept mutually exclusive by hand: the clicked button ends checked and the
        // other is cleared.
        radioPass.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (radioPass.isChecked()) {
                    radioPass.setChecked(true);
                    radioFail.setChecked(false);
                } else {
                    radioPass.setChecked(false);
                    radioFail.setChecked(true);
                }

            }
        });

        radioFail.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (radioFail.isChecked()) {
                    radioFail.setChecked(true);
                    radioPass.setChecked(false);
                } else {
                    radioFail.setChecked(false);
                    radioPass.setChecked(true);

                }

            }
        });

        dialog.show();
    }

    /**
     * Method to show Toast message
     *
     * @param text message to show
     */
    public void showToast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Flips test mode, PCM dumping and logging together, so all three end with the same value,
     * then recomputes the runtime flags.
     */
    private void switchTestingMode() {
        mPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(QA_TC_ID_PREF, Context.MODE_PRIVATE);
        // With the true default, a missing key counts as on and gets switched off; the constructor
        // normally seeds it.
        if (mPreferences.getBoolean("test mode", true)) {
            mPreferences.edit().putBoolean("test mode", false).apply();
            mPreferences.edit().putBoolean("dumpPCM", false).apply();
            mPreferences.edit().putBoolean("enableLogging", false).apply();
        } else {
            mPreferences.edit().putBoolean("test mode", true).apply();
            mPreferences.edit().putBoolean("dumpPCM", true).apply();
            mPreferences.edit().putBoolean("enableLogging", true).apply();
        }
        setTestModeParameters();

    }

    /**
     * Only the enable flag is cleared; the stored latitude and longitude stay for the next enable.
     */
    private void disableFakeGPSLocation() {

        mPreferences = VoiceFrameworkService.getSerivceContext().getSharedPreferences(QA_TC_ID_PREF,
                Context.MODE_PRIVATE);
        mPreferences.edit().putBoolean("enable_fake_gps", false).apply();
    }

    private void enableFakeGPSLocation() {
        final int layoutId = R.layout.fake_gps_location_enter;
        final AlertDialog.Builder dialog_gps = new AlertDialog.Builder(mActivity);
        final View view_gps = LayoutInflater.from(mActivity).inflate(layoutId, null);

        dialog_gps.setView(view_gps);
        dialog_gps.setTitle("Enter location co-ordinates");

        final EditText latitude = (EditText) view_gps.findViewById(R.id.item_latitude);
        final EditText longitude = (EditText) view_gps.findViewById(R.id.item_longitude);

        // The input types accept signed decimals such as -33.86, but the text is stored exactly as
        // typed, without parsing.
        latitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        longitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        // Turned off before the dialog opens, so Cancel leaves fake GPS off instead of keeping
        // earlier coordinates in use.
        disableFakeGPSLocation();

        dialog_gps.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // The coordinates are written before the flag is turned on.
                    mPreferences.edit().putString("latitude", latitude.getText().toString()).apply();
                    mPreferences.edit().putString("longitude", longitude.getText().toString()).apply();
                    mPreferences.edit().putBoolean("enable_fake_gps", true).apply();
                } catch (Exception e) {
                    VSFLog.info(TAG, "Exception ==> " + e.getMessage());
                }
                dialog.cancel();
            }
        });

        dialog_gps.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        dialog_gps.show();
    }

    /**
     * Sends typed text to VSFClientManager.processText through the service context.
     */
    private void addNLUEditText() {

        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.nlu_testing);
        dialog.setTitle("Enter Text");

        final EditText et = (EditText) dialog.findViewById(R.id.nlu_testing_editText);
        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text keeps the dialog open; a RemoteException is printed and the dialog
                // still closes.
                if (!et.getText().toString().isEmpty()) {
                    try {
                        VSFClientManager.getInstance(VoiceFrameworkService.getSerivceContext()).processText(et.getText().toString());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Flips the stored enableLogging flag. Turning it off also clears test mode, and turning it on
     * sets test mode only if dumpPCM is on too, so these toggles turn test mode on only when both
     * flags are on.
     */
    private void toggleEnableLogging() {
        if (mPreferences.getBoolean("enableLogging", true)) {
            mPreferences.edit().putBoolean("enableLogging", false).apply();
            mPreferences.edit().putBoolean("test mode", false).apply();
        } else {
            mPreferences.edit().putBoolean("enableLogging", true).apply();
            if (mPreferences.getBoolean("dumpPCM", true)) {
                mPreferences.edit().putBoolean("test mode", true).apply();
            }
        }
        setTestModeParameters();

    }

    /**
     * dumpPCM takes effect only on eng builds; VSFLog.enableLogging comes from ENABLE_DEBUG in the
     * default preferences, not from the enableLogging key in QA_TC_ID_PREF.
     */
    private void setTestModeParameters() {
        DebugMenu.getInstance().dumpPCM = mPreferences.getBoolean("dumpPCM", true) && Build.TYPE.equalsIgnoreCase("eng");
        VSFLog.enableLogging = PreferenceManager.getDefaultSharedPreferences(VoiceFrameworkService.getSerivceContext()).getBoolean(ENABLE_DEBUG, false);
    }

    /**
     * Asks for a file name and exports the QA logs into QA_LOG_PATH through VSFLog, then reports
     * where the file went.
     */
    private void exportQATCLogs() {
        final int layoutId = R.layout.qa_dump_file_dialog;
        final AlertDialog.Builder qaTCDialog = new AlertDialog.Builder(mActivity);
        final View qaTCsView = LayoutInflater.from(mActivity).inflate(layoutId, null);

        qaTCDialog.setView(qaTCsView);
        qaTCDialog.setTitle(R.string.qa_tc_logDetails);

        final EditText qaFileNameTxt = (EditText) qaTCsView.findViewById(R.id.qa_file_name_value);

        qaTCDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String fileName = qaFileNameTxt.getText().toString();
                // ".txt" is always appended, so "run1" becomes run1.txt and an empty name gives
                // just ".txt".
                fileName = fileName + ".txt";
                Bundle data = new Bundle();
                data.putString("folder", QA_LOG_PATH);
                data.putString("fileName", fileName);
                VSFLog.exportQATcsLogtoFile(data);
                dialog.cancel();

                AlertDialog.Builder messageBuilder = new AlertDialog.Builder(mActivity);
                // Joins the folder and file name, giving for example N66_SVoice/QALogs/run1.txt.
                messageBuilder.setMessage("File saved at " + QA_LOG_PATH + "/" + fileName);

                messageBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = messageBuilder.create();

                alertDialog.show();

            }
        });
        qaTCDialog.show();
    }

    /**
     * Resets the sub id, test case id and running count to 0 and clears the stored QA log data; it
     * is reached only from the Yes button of the confirmation dialog.
     */
    private void clearQATCLogs() {
        mPreferences.edit().putInt("tc_sub_id", 0).apply();
        mPreferences.edit().putInt("tc_id", 0).apply();
        mPreferences.edit().putLong("running_count", 0).apply();
        VSFLog.clearQATcsLogData();
    }

    /**
     * Mirrors toggleEnableLogging with the roles of dumpPCM and enableLogging swapped, then
     * recomputes the runtime flags.
     */
    private void togglePCMDump() {
        if (mPreferences.getBoolean("dumpPCM", true)) {
            mPreferences.edit().putBoolean("dumpPCM", false).apply();
            mPreferences.edit().putBoolean("test mode", false).apply();
        } else {
            mPreferences.edit().putBoolean("dumpPCM", true).apply();
            if (mPreferences.getBoolean("enableLogging", true)) {
                mPreferences.edit().putBoolean("test mode", true).apply();
            }
        }
        setTestModeParameters();
    }

    private void showAPKVersion() {
        AlertDialog.Builder apkVersion = new AlertDialog.Builder(mActivity);
        // Stays null if the package lookup fails, and the dialog then shows no message text.
        String version = null;
        try {
            // Reads the versionName of this app's own package through the package manager.
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
        }
        apkVersion.setTitle("Service Version");
        apkVersion.setMessage(version);
        apkVersion.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = apkVersion.create();
        alertDialog.show();
    }

    /**
     * The forced sync itself does not run here. The dialog explains how to trigger one and, on OK,
     * opens the system app details screen for the package named in the URI.
     */
    private void forcePLM() {
        AlertDialog.Builder confirmForcePLMSync = new AlertDialog.Builder(mActivity);
        confirmForcePLMSync.setMessage("This option is disabled.\nTo trigger a Force Sync, clear 'Voice Service App' data (Storage data).\nPress '" + mActivity.getString(R.string.ok) + "' to launch Application Info");

        confirmForcePLMSync.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                VSFLog.info(TAG, "PLM :: Force PLM is selected from options menu");

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.samsung.svoice.sync", null);
                intent.setData(uri);

                // The activity is started only when at least one activity resolves the intent,
                // which avoids an ActivityNotFoundException; either way the dialog closes.
                List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    mActivity.startActivity(intent);
                }
                dialog.cancel();
            }
        });

        confirmForcePLMSync.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = confirmForcePLMSync.create();
        alertDialog.show();
    }

}
