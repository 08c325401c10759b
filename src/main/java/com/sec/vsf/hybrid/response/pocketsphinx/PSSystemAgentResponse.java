/*
 * A system agent response whose populate() fills in nothing: it skips the base class's populate
 * and returns itself unchanged.
 */
package com.sec.vsf.hybrid.response.pocketsphinx;

import com.sec.vsf.hybrid.response.AgentResponse;
import com.sec.vsf.hybrid.response.SystemAgentResponse;

public class PSSystemAgentResponse extends SystemAgentResponse
{
    public PSSystemAgentResponse() {
    }

    @Override
    public AgentResponse populate() {
        // nothing to populate
        return this;
    }
}
