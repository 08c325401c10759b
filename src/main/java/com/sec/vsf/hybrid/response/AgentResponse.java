/*
 * Base response object that carries a recognised command to an action handler. Callers set params,
 * call populate to turn them into typed fields, then call action with a handler. Subclasses
 * override action to reach their own callback when the handler implements their nested interface,
 * and fall back to onDefaultAction otherwise. The base keeps agent and action names, params,
 * payload, parser and a lazily created extras bundle.
 */
package com.sec.vsf.hybrid.response;

import android.os.Bundle;

public class AgentResponse {
    
    private String mAgentName = null;
    private String mActionName;
    private ResponseParser mParser;
    /**
     * Protected so subclasses can read it in populate; the shown subclasses treat element 0 as
     * their action enum.
     */
    protected Object[] mParams;
    private Object mPayload;

    private Bundle mExtras = null;

    public static final String DEFAULT_ACTION = "default-action";
    public static final String KEY_UNPARSED_ACTION = "unparsed-action";

    public AgentResponse() {
        setAgentName("Default");
    }

    /**
     * The base response always goes to the default callback. Subclasses override this to reach
     * their own handler method.
     */
    public void action(ActionHandler handler) {
        handler.onDefaultAction(this);
    }

    /**
     * Returns this unchanged. Subclasses override it to copy params into typed fields, so params
     * must be set before it is called.
     */
    public AgentResponse populate() {
        return this; // default POJO
    }



    /*
     * Common properties for all sub-classed agent responses
     */
    public void setAgentName(String agentName) {
        this.mAgentName = agentName;
    }

    public String getAgentName() {
        return mAgentName;
    }

    public void setActionName(String action) {
        this.mActionName = action;
    }

    public String getActionName() {
        return mActionName;
    }

    protected Object[] getParams() {
        return mParams;
    }

    public void setParams(Object[] params) {
        this.mParams = params;
    }

    /**
     * Creates the bundle on first call, so this never returns null and callers can put values
     * straight into it.
     */
    public Bundle getExtras() {
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        return mExtras;
    }

    public void setPayload(Object payload) {
        this.mPayload = payload;
    }

    public Object getPayload() {
        return this.mPayload;
    }

    public void setParser(ResponseParser parser) {
        this.mParser = parser;
    }

    protected ResponseParser getParser() {
        return this.mParser;
    }

    /*
     * Nested interface for linking agent response class objects with corresponding
     * action handlers. You should extend this in sub-classes.
     */
    public interface ActionHandler {
        public void onDefaultAction(AgentResponse agentResponse);
    }
}
