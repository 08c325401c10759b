package com.sec.vsf.hybrid.recognition;

import com.sec.vsf.hybrid.response.AgentResponse;
import com.sec.vsf.hybrid.response.ResponseParser;

import java.util.Properties;

/**
 * A result of one engine. The ASR result is its properties: the engine puts "asr-result-text"
 * and "phoneme", and the setters below add the scores as strings ("confidence",
 * "confidence-thresh", ...), since Properties.getProperty only returns strings. An NLU result
 * also holds the raw NLU string and the parser that turns it into an agent response.
 */
public class Result {

    private final RecognitionEngine.Type mEngineType;
    private final ResponseParser mParser;
    private final String mRawNlu;
    private final Properties mProperties = new Properties();

    public Result(RecognitionEngine.Type engineType) {
        this(engineType, null, null);
    }

    public Result(RecognitionEngine.Type engineType, ResponseParser parser, String rawNlu) {
        mEngineType = engineType;
        mParser = parser;
        mRawNlu = rawNlu;
    }

    public RecognitionEngine.Type getEngineType() {
        return mEngineType;
    }

    public Properties getProperties() {
        return mProperties;
    }

    public void setConfidence(float confidence) {
        mProperties.setProperty("confidence", String.valueOf(confidence));
    }

    public void setGrammerConfidence(float confidence) {
        mProperties.setProperty("grammar-confidence", String.valueOf(confidence));
    }

    public void setPLMConfidence(float confidence) {
        mProperties.setProperty("plm-confidence", String.valueOf(confidence));
    }

    public void setConfidenceThreshold(float threshold) {
        mProperties.setProperty("confidence-thresh", String.valueOf(threshold));
    }

    public void setisPLMWordPresent(boolean present) {
        mProperties.setProperty("plm-word-present", String.valueOf(present));
    }

    /**
     * The agent response parsed from the raw NLU string, or null for a result without a parser.
     */
    public AgentResponse getAgentResponse() {
        return mParser != null ? mParser.parse(mRawNlu) : null;
    }
}
