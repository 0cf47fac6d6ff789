/*
 * Mod entry point. It loads the config, registers the server packet receivers and links player
 * join and disconnect events to ServerSkinStore.
 */
package com.selvara.upaint;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UPaint implements ModInitializer {
	public static final String MOD_ID = "upaint";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// The config is loaded before any handler is registered, so cheatsEnabled() already holds
		// the loaded value when the first packet or join arrives.
		UPaintConfig.load();
		ServerSkinStore.registerReceivers();

		//  on player join, send full sync to joining player AND the joiner's skin to existing players
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			ServerSkinStore.onPlayerJoin(handler.field_14140);
		});

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			ServerSkinStore.onPlayerLeave(handler.field_14140);
		});

		LOGGER.info("UPaint loaded.");
	}

	/**
	 * Builds an identifier in the mod's namespace. For example, id("x") gives the path x under
	 * MOD_ID.
	 */
	public static class_2960 id(String path) {
		return new class_2960(MOD_ID, path);
	}
}
