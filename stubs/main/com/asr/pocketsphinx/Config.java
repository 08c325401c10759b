package com.asr.pocketsphinx;

import java.util.HashMap;

/**
 * Stand-in for the decoder configuration of the PocketSphinx binding in the vendor engine build
 * (libEmbeddedAsr.so): a map from option name ("-fsg", "-dict", ...) to its value as text.
 */
public class Config {

    private final HashMap<String, String> mValues = new HashMap<String, String>();

    public Config() {
    }

    public void setString(String key, String value) {
        mValues.put(key, value);
    }

    public void setFloat(String key, double value) {
        mValues.put(key, String.valueOf(value));
    }

    public void setInt(String key, int value) {
        mValues.put(key, String.valueOf(value));
    }

    /**
     * The NLU configuration file, kept as option "-rnlu".
     */
    public void setNLUCfg(String path) {
        mValues.put("-rnlu", path);
    }

    /**
     * The value of the option, or null when it is not set.
     */
    public String getString(String key) {
        return mValues.get(key);
    }
}
