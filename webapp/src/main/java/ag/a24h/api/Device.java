package ag.a24h.api;

/**
 * The registered device of the native apps; null in the web shell.
 */
public class Device {
    public static Device device;

    public String vendor;
}
