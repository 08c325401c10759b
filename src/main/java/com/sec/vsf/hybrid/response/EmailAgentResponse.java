/*
 * Email response carrying an EmailAction, which stays NONE until populate reads params[0]. action
 * routes to onEmailAction when the handler implements the nested interface, otherwise to
 * onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

public class EmailAgentResponse extends AgentResponse {

    private EmailAction mAction;

    public enum EmailAction {
        NONE,
        CREATE,
        CHECK
    }

    public EmailAgentResponse() {
        setAgentName("Email");
        mAction = EmailAction.NONE;
    }

    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            // params[0] must be an EmailAction, and a null entry keeps the current action.
            EmailAction action = (EmailAction) params[0];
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
            actionHandler.onEmailAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public EmailAction getAction() {
        return mAction;
    }

    public void setAction(EmailAction action) {
        this.mAction = action;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onEmailAction(EmailAgentResponse emailAgentResponse);
    }
}
