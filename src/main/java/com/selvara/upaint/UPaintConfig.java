package com.selvara.upaint;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Server settings from config/upaint.properties in the game directory: allowCheats=true lets
 * players make base-layer pixels transparent.
 */
public class UPaintConfig {
    private static boolean allowCheats = false;

    public static void load() {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Path.of("config", "upaint.properties"))) {
            properties.load(in);
        } catch (IOException e) {
            // No file: cheats stay off.
        }
        // Only "true", in any case, turns cheats on; a missing key or unreadable file gives false,
        // even if cheats were on before.
        allowCheats = Boolean.parseBoolean(properties.getProperty("allowCheats", "false"));
    }

    public static boolean cheatsEnabled() {
        return allowCheats;
    }
}
