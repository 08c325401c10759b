/*
 * Holds the command name, action type and data type for one entry of a response table, set once in
 * the constructor and read back only through the getters.
 */
package com.samsung.vsf.core.embedded;

public class EmbeddedGenericResponseGenerator {
    private String mCommandName;
    private String mActionType;
    private String mDataType;

    public EmbeddedGenericResponseGenerator(String commandName, String actionType, String dataType) {
        mCommandName = commandName;
        mActionType = actionType;
        mDataType = dataType;
    }

    public String getCommandName() {
        return mCommandName;
    }

    public String getActionType() {
        return mActionType;
    }

    public String getDataType() {
        return mDataType;
    }
}
