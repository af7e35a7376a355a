package belrozo.photocallerscreen.events;

/**
 * What a theme's event hands to each handler: the type that fired.
 */
public class Event1 {
    public final String type;

    public Event1(String type) {
        this.type = type;
    }
}
