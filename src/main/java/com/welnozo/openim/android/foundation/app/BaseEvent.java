package com.welnozo.openim.android.foundation.app;

/**
 * Base of the events posted on the EventBus: a type and an optional state.
 */
public class BaseEvent {
    private int state;
    private int type;

    public BaseEvent() {
    }

    public BaseEvent(int type) {
        this.type = type;
    }

    public BaseEvent(int state, int type) {
        this.state = state;
        this.type = type;
    }
}
