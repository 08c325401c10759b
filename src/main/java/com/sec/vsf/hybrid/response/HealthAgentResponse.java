/*
 * Health response carrying a HealthAction, which stays NONE until populate reads params[0]. action
 * routes to onHealthAction when the handler implements the nested interface, otherwise to
 * onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

public class HealthAgentResponse extends AgentResponse {

    private HealthAction mAction;

    public enum HealthAction {
        NONE,
        PEDOMETER,
        START_EXERCISE,
        MEASURE_HEARTRATE
    }

    public HealthAgentResponse() {
        setAgentName("Health");
        mAction = HealthAction.NONE;
    }

    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            // params[0] must be a HealthAction, and a null entry keeps the current action.
            HealthAction action = (HealthAction) params[0];
            if (action != null) {
                setAction(action);
            }
        }

        return this;
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        if (handler instanceof ActionHandler) {
            ActionHandler actionHandler = (ActionHandler) handler;
            actionHandler.onHealthAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public HealthAction getAction() {
        return mAction;
    }

    public void setAction(HealthAction action) {
        this.mAction = action;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onHealthAction(HealthAgentResponse healthAgentResponse);
    }
}
