package ag.a24h.Managers;

/**
 * Base of the managers.
 */
public class Manager {
    public Manager() {
    }
}
