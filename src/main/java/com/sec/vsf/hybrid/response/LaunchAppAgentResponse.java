package com.sec.vsf.hybrid.response;

/**
 * Response object for launching an app: its title and package.
 */
public class LaunchAppAgentResponse extends AgentResponse {

    private String mAppName;
    private String mPackageName;

    public LaunchAppAgentResponse() {
        setAgentName("Launch App");
    }

    /**
     * params[0] is the app name and params[1] its package; null params or null elements keep
     * the current values, null by default.
     */
    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            if (params.length > 0 && params[0] != null) {
                mAppName = (String) params[0];
            }
            if (params.length > 1 && params[1] != null) {
                mPackageName = (String) params[1];
            }
        }
        return this;
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        if (handler instanceof ActionHandler) {
            ((ActionHandler) handler).onLaunchAppAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onLaunchAppAction(LaunchAppAgentResponse launchAppAgentResponse);
    }
}
