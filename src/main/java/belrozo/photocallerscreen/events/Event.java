/*
 * Carries the fired type, so one handler added for several types can tell them apart.
 */
package belrozo.photocallerscreen.events;

/**
 * What a theme's event hands to each handler: the type that fired.
 */
public class Event {
    public final String type;

    public Event(String type) {
        this.type = type;
    }
}
