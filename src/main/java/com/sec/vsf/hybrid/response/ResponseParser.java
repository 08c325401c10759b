package com.sec.vsf.hybrid.response;

/**
 * Turns an engine's raw NLU string into an agent response.
 */
public interface ResponseParser {

    AgentResponse parse(String raw);
}
