package ag.a24h.api;

/**
 * The current profile of the native apps; null in the web shell.
 */
public class Profiles {
    private static Profiles current;

    public Profile profile;

    public static class Profile {
        public long id;
        public String role;
    }

    public static Profiles getCurrent() {
        return current;
    }
}
