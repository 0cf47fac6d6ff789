/*
 * Registers the pipette key binding, runs SkinManager.tick at the end of every client tick, and
 * wires three packet receivers that read their payload on the receiving thread and then hand the
 * work to the client thread through client.execute. The fields serverAllowsCheats and
 * serverChecked are shared between the SERVER_CONFIG receiver and the join handler. On each join
 * both flags are cleared and a check runs five seconds later: if no SERVER_CONFIG has arrived and
 * the server cannot take SKIN_PIXEL_UPDATE, SkinManager restores the default skin.
 */
package com.selvara.upaint.client;

import com.selvara.upaint.UPaintPackets;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class UPaintClient implements ClientModInitializer {

	/**
	 * Holds the boolean from the last SERVER_CONFIG packet and is cleared on every join, so it
	 * reads false until the current server says otherwise.
	 */
	public static boolean serverAllowsCheats = false;
	public static class_304 pipetteKey;
	/**
	 * Set to true by SERVER_CONFIG or by the delayed join check; once true, the delayed check
	 * skips its skin restore.
	 */
	private static boolean serverChecked = false; // Track if server handshake happened

	@Override
	public void onInitializeClient() {
		pipetteKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.upaint.pipette", class_3675.class_307.field_1668, GLFW.GLFW_KEY_P, "category.upaint"
		));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			SkinManager.tick();
		});

		ClientPlayNetworking.registerGlobalReceiver(UPaintPackets.SKIN_PIXEL_BROADCAST, (client, handler, buf, responseSender) -> {
			// Fields are read in the order the sender writes them (UUID, x, y, color), before the
			// hand-off to the client thread.
			UUID uuid = buf.method_10790();
			int x = buf.readInt();
			int y = buf.readInt();
			int color = buf.readInt();

			client.execute(() -> {
				SkinManager.setForeignPixel(uuid, x, y, color);
			});
		});

		ClientPlayNetworking.registerGlobalReceiver(UPaintPackets.SKIN_FULL_SYNC, (client, handler, buf, responseSender) -> {
			UUID uuid = buf.method_10790();
			// A full sync is always read as 64 × 64 = 4096 ints after the UUID, and a shorter
			// payload makes readInt throw before anything reaches SkinManager.
			int[] pixels = new int[64 * 64];
			for(int i=0; i<pixels.length; i++) pixels[i] = buf.readInt();

			client.execute(() -> SkinManager.applyForeignFullSync(uuid, pixels));
		});

		ClientPlayNetworking.registerGlobalReceiver(UPaintPackets.SERVER_CONFIG, (client, handler, buf, responseSender) -> {
			boolean allowCheats = buf.readBoolean();
			client.execute(() -> {
				serverAllowsCheats = allowCheats;
				serverChecked = true;
			});
		});

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// Clearing both flags keeps a previous server's config from carrying over to this
			// connection.
			serverChecked = false;
			serverAllowsCheats = false;

			// Wait 5 seconds for server handshake
			// If not received and the server can't take pixel updates, restore the default skin
			client.execute(() -> {
				// A daemon Timer per join runs one task 5000 ms later, which hands the check to the
				// client thread.
				Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Cancelling inside the single task lets the timer's thread end once the
						// check has been handed off.
						timer.cancel();
						client.execute(() -> {
							if (!serverChecked) {
								// canSend is true only when the server has registered the
								// SKIN_PIXEL_UPDATE channel.
								if (!ClientPlayNetworking.canSend(UPaintPackets.SKIN_PIXEL_UPDATE)) {
									SkinManager.restoreDefaultSkin();
								}
								serverChecked = true;
							}
						});
					}
				}, 5000);
			});
		});
	}
}
