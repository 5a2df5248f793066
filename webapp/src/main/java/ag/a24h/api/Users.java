package ag.a24h.api;

/**
 * The signed-in user of the native apps. The web shell never signs in natively, so user stays null.
 */
public class Users {
    public static Users user;

    public long id;
    public boolean is_guest;
    public Provider provider;

    public static class Provider {
        public long id;
    }

    public static int[] getCurrentUserSubscriptionsArray() {
        return new int[0];
    }
}
