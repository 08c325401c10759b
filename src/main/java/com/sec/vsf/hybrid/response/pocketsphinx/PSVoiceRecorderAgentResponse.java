/*
 * A voice-recorder agent response whose populate() only delegates to the base class, returning
 * whatever that implementation fills in and returns.
 */
package com.sec.vsf.hybrid.response.pocketsphinx;

import com.sec.vsf.hybrid.response.AgentResponse;
import com.sec.vsf.hybrid.response.VoiceRecorderAgentResponse;

public class PSVoiceRecorderAgentResponse extends VoiceRecorderAgentResponse
{
    public PSVoiceRecorderAgentResponse() {
    }

    @Override
    public AgentResponse populate() {
        return super.populate();
    }
}
