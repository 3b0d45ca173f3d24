/*
 * Base class for machine states. Every hook does nothing by default, so a subclass overrides only
 * the hooks it needs, and its name defaults to the simple class name.
 */
package cn.rongcloud.rtc.stateMachine;

import android.os.Message;

/**
 * A state of a message-driven state machine. The machine calls enter() when the state becomes
 * current, processMessage() for each message while it is current, and exit() when it is left.
 */
public class State {

    public void enter() {
    }

    public void exit() {
    }

    /**
     * Returns true when the message was handled; false makes the machine call unhandledMessage.
     */
    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
