package ru.ag.a24htv.Data;

/**
 * Platform-wide player settings: the clip played over catch-up that may not be shown, and the
 * seconds at each end of a programme where the real stream is still shown.
 */
public class PlatformConfiguration {
    public static String catchupBlackoutMattressUrl = "";
    public static int catchupBlackoutSafeArea = 0;
}
