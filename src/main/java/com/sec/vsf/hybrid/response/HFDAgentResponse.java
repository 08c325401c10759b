/*
 * Hands-free dialing response whose contact name, number and id are set through protected setters,
 * so only subclasses or classes in this package can fill them. It builds a call intent from the
 * number. action routes to onHFDAction when the handler implements the nested interface, otherwise
 * to onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

import android.content.Intent;
import android.net.Uri;

/**
 * Response object for Hands Free Dialing (HFD) agent. Provides contact entity
 * retrieval, and link to action handler.
 */
public class HFDAgentResponse extends AgentResponse {

    private String mContactName;
    private String mContactNumber;
    private String mContactId;

    public HFDAgentResponse() {
        setAgentName("HFD");
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        if (handler instanceof ActionHandler) {
            ActionHandler actionHandler = (ActionHandler) handler;
            actionHandler.onHFDAction(this);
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
     * Returns null for a null or empty number. Otherwise it returns an ACTION_CALL intent with the
     * number percent-encoded, so "+1 555" becomes "tel:%2B1%20555".
     */
    public Intent getCallIntent() {
        if(mContactNumber==null || mContactNumber.isEmpty())
            return null;
        
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(mContactNumber)));
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onHFDAction(HFDAgentResponse hfdAgentResponse);
    }
}
