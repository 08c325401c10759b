package com.asr.pocketsphinx;

/**
 * Stand-in for the hypothesis of the PocketSphinx binding in the vendor engine build
 * (libEmbeddedAsr.so): the text of one decoding with its score, phones and NLU string, as the
 * stand-in Decoder computed them.
 */
public class Hypothesis {

    private final String mHypstr;
    private final float mConfScore;
    private final String mG2pstr;
    private final String mNlustr;

    Hypothesis(String hypstr, float confScore, String g2pstr, String nlustr) {
        mHypstr = hypstr;
        mConfScore = confScore;
        mG2pstr = g2pstr;
        mNlustr = nlustr;
    }

    /**
     * The grammar words, separated by spaces; "" when no speech was heard.
     */
    public String getHypstr() {
        return mHypstr;
    }

    public float getConf_score() {
        return mConfScore;
    }

    /**
     * The dictionary phones of the words, separated by spaces.
     */
    public String getG2pstr() {
        return mG2pstr;
    }

    /**
     * The tags of the path, "name(value)" separated by spaces.
     */
    public String getNlustr() {
        return mNlustr;
    }

    /**
     * Frees the native object in the real binding; nothing to free here.
     */
    public void delete() {
    }
}
