package belrozo.photocallerscreen.events;

public interface EventHandler_yo {
    void callback(Event1 e);
}
