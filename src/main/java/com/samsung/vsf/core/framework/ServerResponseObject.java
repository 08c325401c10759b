package com.samsung.vsf.core.framework;

/**
 * One server answer kept for the developer options: the recognised text and the NLU result.
 */
public class ServerResponseObject {

    private String asrResult;

    private String nluResult;

    public String getAsrResult() {
        return asrResult;
    }

    public void setAsrResult(String asrResult) {
        this.asrResult = asrResult;
    }

    public String getNluResult() {
        return nluResult;
    }

    public void setNluResult(String nluResult) {
        this.nluResult = nluResult;
    }
}
