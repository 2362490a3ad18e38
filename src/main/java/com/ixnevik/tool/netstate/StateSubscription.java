package com.ixnevik.tool.netstate;

public abstract class StateSubscription {

    /**
     * Ids come from an unsynchronized counter. Because subscribe is synchronized, ids stay
     * distinct for subscriptions made through it.
     */
    private static int nextId = 0;

    private int id = 0;
    protected StateChange listener;

    protected StateSubscription(StateChange listener) {
        this.listener = listener;
        this.id = nextId++;
    }

    @Override
    public boolean equals(Object obj) { 
        if (! (obj instanceof StateSubscription)) {
            return false;
        }

        StateSubscription sub = (StateSubscription) obj;
        return sub.id == id;
    }


    public abstract void unsubscribe();

}
