/*
 * Camera response carrying one CameraAction, which stays NONE until populate reads it from
 * params[0]. action sends the response to onCameraAction when the handler implements the nested
 * interface, otherwise to onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

public class CameraAgentResponse extends AgentResponse {

    private CameraAction mAction;

    public enum CameraAction {
        NONE,
        TAKE_PICTURE,
        RECORD_VIDEO,
        SELFIE
    }

    public CameraAgentResponse() {
        setAgentName("Camera");
        mAction = CameraAction.NONE;
    }

    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            // params[0] must be a CameraAction, and a null entry keeps the current action.
            CameraAction action = (CameraAction) params[0];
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
            actionHandler.onCameraAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public CameraAction getAction() {
        return mAction;
    }

    public void setAction(CameraAction command) {
        mAction = command;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onCameraAction(CameraAgentResponse cameraAgentResponse);
    }

}
