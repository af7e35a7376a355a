/*
 * Keeps a handler list per type in a map and calls the handlers synchronously on the thread that
 * calls dispatch. Nothing is queued, so a type fired before its handlers were added is lost.
 */
package belrozo.photocallerscreen.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A theme's events ("startDownload", "downloaded", "faild", "selectedLoose"): every handler added
 * for a type is called, in the order added, each time that type fires.
 */
public class EventDispatcher {
    private final HashMap<String, ArrayList<EventHandler>> handlers = new HashMap<>();

    /**
     * Adding the same handler twice makes it run twice on each dispatch.
     */
    public void addEventListener(String type, EventHandler handler) {
        ArrayList<EventHandler> list = handlers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(type, list);
        }
        list.add(handler);
    }

    /**
     * Removes the handlers of every type at once; there is no way to remove a single one.
     */
    public void removeAllListeners() {
        handlers.clear();
    }

    /**
     * Fires the type given by whichever argument is not null, the first one if both are given.
     */
    public void dispatch(String type, String type2) {
        String fired = type != null ? type : type2;
        ArrayList<EventHandler> list = handlers.get(fired);
        // A type with no handlers is dropped and not replayed later.
        if (list == null)
            return;
        Event event = new Event(fired);
        for (EventHandler handler : list) {
            handler.callback(event);
        }
    }
}
