package com.sec.vsf.hybrid.cmd;

import java.util.HashMap;

/**
 * Carries data for one or more update options of a locale, e.g. option 16 with the new wake-up
 * phrase.
 */
public class UpdateCmd extends Cmd {

    private final String mLocale;
    private final HashMap<Integer, String> mData = new HashMap<Integer, String>();

    public UpdateCmd(String locale) {
        mLocale = locale;
    }

    public UpdateCmd setData(int option, String data) {
        mData.put(option, data);
        return this;
    }

    public boolean isOptionSet(int option) {
        return mData.containsKey(option);
    }

    public String getData(int option) {
        return mData.get(option);
    }

    public String getLocale() {
        return mLocale;
    }

    @Override
    public void execute(Object executor) {
        if (executor instanceof Executor) {
            ((Executor) executor).update(this);
        }
    }

    public interface Executor {
        void update(UpdateCmd cmd);
    }
}
