/*
 * Clock response carrying a ClockAction and an optional time. populate sets only the action, from
 * params[0]; the time is filled only by setTime. action routes to onClockAction when the handler
 * implements the nested interface, otherwise to onDefaultAction.
 */
package com.sec.vsf.hybrid.response;

import java.util.Date;

public class ClockAgentResponse extends AgentResponse {

    private ClockAction mAction;
    /**
     * Null until setTime is called, because populate never sets it.
     */
    private Date mTime;

    public enum ClockAction {
        NONE,
        CREATE_ALARM,
        WORLD_CLOCK,
        STOPWATCH_START,
        STOPWATCH_STOP,
        TIMER
    }

    public ClockAgentResponse() {
        setAgentName("Clock");
        mAction = ClockAction.NONE;
    }

    @Override
    public AgentResponse populate() {
        Object[] params = getParams();
        if (params != null) {
            // params[0] must be a ClockAction. A null entry keeps NONE or whatever action was set
            // earlier.
            ClockAction action = (ClockAction) params[0];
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
            actionHandler.onClockAction(this);
        } else {
            handler.onDefaultAction(this);
        }
    }

    public ClockAction getAction() {
        return mAction;
    }

    public void setAction(ClockAction action) {
        this.mAction = action;
    }
    
    public Date getTime() {
        return mTime;
    }
    
    public void setTime(Date time) {
        this.mTime = time;
    }

    public interface ActionHandler extends AgentResponse.ActionHandler {
        public void onClockAction(ClockAgentResponse clockAgentResponse);
    }
}
