package com.fenvitix.api.config;

import com.fenvitix.api.INTLSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): its settings, read from assets/INTLConfig.ini ("KEY = VALUE" lines). */
public class INTLConfig {
    private static String read(String key) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                INTLSDK.getActivity().getAssets().open("INTLConfig.ini"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#") && !line.startsWith(";") && line.substring(0, eq).trim().equals(key)) {
                    return line.substring(eq + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getConfig(String key, String defaultValue) {
        String value = read(key);
        return value == null ? defaultValue : value;
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        String value = read(key);
        return value == null ? defaultValue : value.equals("1") || value.equalsIgnoreCase("true");
    }
}
