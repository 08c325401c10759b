/*
 * Abstract call response holding a contact name, number and id, which subclasses fill through
 * protected setters. It builds a dial intent from the number. action routes to onCallAction when
 * the handler implements the nested interface, otherwise to onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

import android.content.Intent;
import android.net.Uri;

/**
 * Response object for call agent. Provides contact entity retrieval, and
 * link to action handler.
 */
public abstract class CallAgentResponse extends AgentResponse {

    private String mContactName;
    private String mContactNumber;
    private String mContactId;

    public CallAgentResponse() {
        setAgentName("Call");
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        // A handler that only implements the base interface still receives the response, through
        // onDefaultAction.
        if (handler instanceof ActionHandler) {
            ActionHandler actionHandler = (ActionHandler) handler;
            actionHandler.onCallAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    protected void setContactName(String name) {
        mContactName = name;
    }

    protected void setContactNumber(String number) {
        mContactNumber = number;
    }

    protected void setContactId(String id) {
        mContactId = id;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getContactId() {
        return mContactId;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    /**
     * Returns null for a null or empty number. Otherwise it builds an ACTION_CALL intent with the
     * number percent-encoded, so "+1 555" becomes "tel:%2B1%20555".
     */
    public Intent getCallIntent() {
        if(mContactNumber==null || mContactNumber.isEmpty())
            return null;
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(mContactNumber)));
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onCallAction(CallAgentResponse callAgentResponse);
    }
}
