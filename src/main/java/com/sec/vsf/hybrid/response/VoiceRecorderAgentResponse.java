/*
 * Hands a voice recorder command to the app. A handler that implements
 * VoiceRecorderAgentResponse.ActionHandler gets onVoiceRecorderAction, and any other handler gets
 * onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

/**
 * Response object for voice recorder commands; the command is the action name.
 */
public class VoiceRecorderAgentResponse extends AgentResponse {

    public VoiceRecorderAgentResponse() {
        setAgentName("Voice Recorder");
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        // Handlers without this interface still receive the response through the fallback below.
        if (handler instanceof ActionHandler) {
            ((ActionHandler) handler).onVoiceRecorderAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onVoiceRecorderAction(VoiceRecorderAgentResponse voiceRecorderAgentResponse);
    }
}
