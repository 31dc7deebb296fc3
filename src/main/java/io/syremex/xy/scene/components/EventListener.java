/*
 * Subscribes to one named event on the screen channel during init and unsubscribes on destroy.
 * Each event's data reaches onEvent as a String, or as null when the data is not a String. An
 * empty eventName skips both steps.
 */
package io.syremex.xy.scene.components;

import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.util.Strings;
import io.syremex.xy.scene.ComponentAdapter;

public abstract class EventListener extends ComponentAdapter {

    public String eventName;

    /**
     * The same callback instance is kept so stopListen receives exactly what listen registered.
     */
    private Callback<Event> onEvent;

    @Override
    public void onInit() {
        if (Strings.isEmpty(eventName))
            return;
        onEvent = (data) -> run(data);
        screen().channel().listen(eventName, onEvent);
    }

    @Override
    public void onDestroyed() {
        if (Strings.isEmpty(eventName))
            return;
        screen().channel().stopListen(eventName, onEvent);
    }

    private void run(Event event) {
        Object data = event.getData();
        onEvent(data instanceof  String ? (String) data : null);
    }

    public abstract void onEvent(String data);

}
