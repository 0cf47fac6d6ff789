/*
 * Channel identifiers shared by both sides. A payload is only delivered when sender and receiver
 * use the same identifier.
 */
package com.selvara.upaint;

import net.minecraft.class_2960;

public class UPaintPackets {
    /**
     * The server registers receivers for SKIN_PIXEL_UPDATE, SKIN_FULL_UPDATE and SKIN_REQUEST, and
     * sends SKIN_PIXEL_BROADCAST, SKIN_FULL_SYNC and SERVER_CONFIG.
     */
    public static final class_2960 SKIN_PIXEL_UPDATE = new class_2960(UPaint.MOD_ID, "skin_pixel_update");
    public static final class_2960 SKIN_FULL_UPDATE = new class_2960(UPaint.MOD_ID, "skin_full_update");
    public static final class_2960 SKIN_PIXEL_BROADCAST = new class_2960(UPaint.MOD_ID, "skin_pixel_broadcast");
    public static final class_2960 SKIN_FULL_SYNC = new class_2960(UPaint.MOD_ID, "skin_full_sync");
    public static final class_2960 SERVER_CONFIG = new class_2960(UPaint.MOD_ID, "server_config");
    public static final class_2960 SKIN_REQUEST = new class_2960(UPaint.MOD_ID, "skin_request");
}
