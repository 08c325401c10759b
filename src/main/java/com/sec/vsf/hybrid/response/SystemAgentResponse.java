/*
 * Hands a system command to the app. A handler that implements SystemAgentResponse.ActionHandler
 * gets onSystemAction, and any other handler gets onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

/**
 * Response object for system commands; the command is the action name.
 */
public class SystemAgentResponse extends AgentResponse {

    public SystemAgentResponse() {
        setAgentName("System");
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        // Handlers without this interface still receive the response through the fallback.
        if (handler instanceof ActionHandler) {
            ((ActionHandler) handler).onSystemAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onSystemAction(SystemAgentResponse systemAgentResponse);
    }
}
