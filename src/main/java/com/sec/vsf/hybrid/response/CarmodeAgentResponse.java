/*
 * Car mode response with no fields of its own; action sends it to onCarmodeAction when the handler
 * implements the nested interface, otherwise to onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

public class CarmodeAgentResponse extends AgentResponse {

    public CarmodeAgentResponse() {
        setAgentName("Car Mode");
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        if (handler instanceof ActionHandler) {
            ActionHandler actionHandler = (ActionHandler) handler;
            actionHandler.onCarmodeAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onCarmodeAction(CarmodeAgentResponse agentResponse);
    }
}
