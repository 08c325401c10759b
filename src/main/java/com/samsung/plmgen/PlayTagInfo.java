package com.samsung.plmgen;

import android.content.Context;

/**
 * Source of the music play tags for the grammars. Nothing reads tags from it yet, so it only keeps
 * the context it was made with.
 */
public class PlayTagInfo {
    Context mContext;

    public PlayTagInfo(Context context) {
        this.mContext = context;
    }
}
