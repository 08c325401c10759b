/*
 * Holds a ContactsAction, which populate takes from params[0], and a contact name, which only
 * setContactName fills. action routes to onContactsAction when the handler implements the nested
 * interface, otherwise to onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

/**
 * Response object for Contacts agent. Provides contact entity retrieval, and
 * link to action handler.
 */
public class ContactsAgentResponse extends AgentResponse {

    public enum ContactsAction {
        NONE,
        ADD_CONTACT,
        LOOKUP
    }

    private ContactsAction mAction;
    /**
     * populate does not touch this field, so it stays null until setContactName is called.
     */
    private String mContactName;

    public ContactsAgentResponse() {
        setAgentName("Contacts");
        mAction = ContactsAction.NONE;
    }

    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            // params[0] must be a ContactsAction. A null entry keeps NONE or the action set
            // earlier.
            ContactsAction action = (ContactsAction) params[0];
            if (action != null) {
                setAction(action);
            }
        }

        return this;
    }

    @Override
    public void action(AgentResponse.ActionHandler handler) {
        // A handler without the contacts callback still receives the response, through
        // onDefaultAction.
        if (handler instanceof ActionHandler) {
            ActionHandler actionHandler = (ActionHandler) handler;
            actionHandler.onContactsAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public ContactsAction getAction() {
        return mAction;
    }

    public void setAction(ContactsAction action) {
        this.mAction = action;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onContactsAction(ContactsAgentResponse contactsAgentResponse);
    }
}
