/*
 * Hands a media command to the app. A handler that implements MediaAgentResponse.ActionHandler
 * gets onMediaAction, and any other handler gets onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

/**
 * Response object for media playback commands; the command is the action name.
 */
public class MediaAgentResponse extends AgentResponse {

    public MediaAgentResponse() {
        setAgentName("Media");
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        // The instanceof test lets one handler object serve several agents by implementing only
        // the interfaces it needs.
        if (handler instanceof ActionHandler) {
            ((ActionHandler) handler).onMediaAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onMediaAction(MediaAgentResponse mediaAgentResponse);
    }
}
