/*
 * Gallery response carrying a GalleryAction, which stays NONE until populate reads params[0].
 * action routes to onGalleryAction when the handler implements the nested interface, otherwise to
 * onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

public class GalleryAgentResponse extends AgentResponse {

    private GalleryAction mAction;

    public enum GalleryAction {
        NONE,
        VIEW_PHOTO
    }

    public GalleryAgentResponse() {
        setAgentName("Gallery");
        mAction = GalleryAction.NONE;
    }

    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            // params[0] must be a GalleryAction, and a null entry keeps the current action.
            GalleryAction action = (GalleryAction) params[0];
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
            actionHandler.onGalleryAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public GalleryAction getAction() {
        return mAction;
    }

    public void setAction(GalleryAction action) {
        this.mAction = action;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onGalleryAction(GalleryAgentResponse galleryAgentResponse);
    }
}
