/*
 * The single callback a Theme listener implements, called with an Event naming the type that
 * fired.
 */
package belrozo.photocallerscreen.events;

public interface EventHandler {
    void callback(Event e);
}
