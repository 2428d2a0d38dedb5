package com.valvano.smartframe.innernet.client;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

/**
 * Small helpers of the LAN client.
 */
public final class ServerUtil {
    private static Context sContext;

    private ServerUtil() { }

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The phone's Wi-Fi IPv4 address, or null when it has none or it cannot be read.
     */
    static InetAddress getWifiAddress() {
        try {
            WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            int ip = wm.getConnectionInfo().getIpAddress();
            if (ip == 0) {
                return null;
            }
            // The int holds the address in little-endian order.
            return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8),
                    (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (Exception e) {
            return null;
        }
    }
}
