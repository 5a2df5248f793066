/*
 * Finds the first network interface that reports a non-empty hardware address and keeps it as
 * colon-separated two-digit uppercase hex pairs in one shared instance. setupMacAddressString must
 * run before getMacAddress returns anything but null.
 */
package ru.welsavia.channelone.tv1player.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reads the MAC address of the device's network interface once and keeps it.
 */
public class MacAddressHelper {
    private static final MacAddressHelper INSTANCE = new MacAddressHelper();
    private String macAddress;

    public static MacAddressHelper getInstance() {
        return INSTANCE;
    }

    public void setupMacAddressString() {
        try {
            // Interfaces are tried in the order the platform lists them, and the loop stops at the
            // first usable one.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) builder.append(':');
                    // A byte formats as its unsigned value, so bytes 0x0A and 0xFF give "0A:FF".
                    builder.append(String.format("%02X", b));
                }
                macAddress = builder.toString();
                return;
            }
        } catch (Exception e) {
            // Any failure, including a null interface list, is only logged, and the address keeps
            // its earlier value.
            Loggi.e("MAC_ADDRESS", e);
        }
    }

    public String getMacAddress() {
        return macAddress;
    }
}
