package com.samsung.plmgen;

/**
 * The on-device engine a BuildCmd generates models for.
 */
public enum EmbeddedEngineType {
    POCKETSPHINX, ONEWORDCALL
}
