package io.syremex.xy.scene.components;

import io.syremex.xy.scene.ComponentAdapter;

/**
 * Class extend this component to be able to send an event on the screen channel
 */
public abstract class EventEmitter extends ComponentAdapter {
    public String eventName;
    public String eventData;


    /**
     * eventData is sent as the payload; EventListener subclasses receive it as a string.
     */
    public void emit() {
        screen().channel().emit(eventName, eventData);
    }
}
