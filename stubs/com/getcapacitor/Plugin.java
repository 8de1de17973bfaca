// Stand-in for Capacitor's Plugin base class: the host hands in the activity and the event
// listeners, and calls handleOnDestroy when the activity goes.
package com.getcapacitor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Plugin {

    private final Map<String, List<Consumer<JSObject>>> listeners = new HashMap<String, List<Consumer<JSObject>>>();
    private Activity activity = null;

    /** For the host: the activity the plugin runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** For the host: a listener for the events of that name. */
    public void addListener(String eventName, Consumer<JSObject> listener) {
        listeners.computeIfAbsent(eventName, name -> new ArrayList<Consumer<JSObject>>()).add(listener);
    }

    public Activity getActivity() {
        return activity;
    }

    protected void notifyListeners(String eventName, JSObject data) {
        for (Consumer<JSObject> listener : listeners.getOrDefault(eventName, Collections.emptyList())) {
            listener.accept(data);
        }
    }

    protected void handleOnDestroy() {
    }
}
