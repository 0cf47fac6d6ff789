/*
 * Adds an 18×18 button to class_490 screens at offset (76, 7) from field_2776/field_2800, and
 * resets that position on every method_37432 tick so the button follows any change to those
 * offsets. Pressing it opens InventoryPaint when the server accepts SKIN_PIXEL_UPDATE; otherwise
 * it shows a red message on field_1724. The button shows no text. Instead it renders field_1724
 * through InventoryPaint.drawEntity at a fixed pose, overwriting the entity's yaw and pitch fields
 * for the draw and restoring them right after.
 */
package com.selvara.upaint.client.mixin;

import com.selvara.upaint.UPaintPackets;
import com.selvara.upaint.client.InventoryPaint;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_485;
import net.minecraft.class_490;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extending class_485 lets the mixin reach field_2776, field_2800 and field_22787 directly.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_485<class_1723> {

    /**
     * Stays null until onInit runs, which is why the tick handler checks it first.
     */
    @Unique
    private class_4185 paintButton;

    public InventoryScreenMixin(class_1723 screenHandler, class_1661 playerInventory, class_2561 text) {
        super(screenHandler, playerInventory, text);
    }

    /**
     * Each call builds a new button and stores it here, so the tick handler always moves the most
     * recent one.
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        int x = field_2776 + 76;
        int y = field_2800 + 7;

        paintButton = new PaintButton(x, y, (button) -> {
            if (field_22787 != null) {
                // The paint screen is opened only if the server has registered SKIN_PIXEL_UPDATE,
                // the same check UPaintClient uses after a join.
                if (ClientPlayNetworking.canSend(UPaintPackets.SKIN_PIXEL_UPDATE)) {
                    field_22787.method_1507(new InventoryPaint());
                } else {
                    if (field_22787.field_1724 != null) {
                        // The §c prefix is Minecraft's formatting code for red text.
                        field_22787.field_1724.method_7353(class_2561.method_43470("§cMod is not installed on a server!"), true);
                    }
                }
            }
        });
        this.method_37063(paintButton);
    }

    @Inject(method = "method_37432", at = @At("TAIL"))
    private void onHandledScreenTick(CallbackInfo ci) {
        if (paintButton != null) {
            paintButton.method_46421(field_2776 + 76);
            paintButton.method_46419(field_2800 + 7);
        }
    }

    @Unique
    @Environment(EnvType.CLIENT)
    private static class PaintButton extends class_4185 {
        public PaintButton(int x, int y, class_4185.class_4241 onPress) {
            // Both the message and the supplier return empty text, so the button's look comes
            // entirely from the entity drawn in method_48579.
            super(x, y, 18, 18, class_2561.method_43473(), onPress, (supplier) -> {
                return class_2561.method_43473();
            });
        }

        @Override
        public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            super.method_48579(context, mouseX, mouseY, delta);

            class_310 client = class_310.method_1551();
            // Without a player, only the base button from super is drawn, and the area call below
            // is never opened.
            if (client == null || client.field_1724 == null) return;

            // This call bounds a 16×16 area one pixel inside the button, from (x+1, y+1) to (x+17,
            // y+17). method_44380 at the end closes it, so no return may be added between the two.
            context.method_44379(method_46426() + 1, method_46427() + 1,
                    method_46426() + 17, method_46427() + 17);

            // Each field overwritten below is saved first, because the same entity object is used
            // everywhere else once this draw ends.
            float originalBodyYaw = client.field_1724.field_6283;
            float originalHeadYaw = client.field_1724.field_6241;
            float originalYaw = client.field_1724.method_36454();
            float originalPitch = client.field_1724.method_36455();
            float originalHeadPitch = client.field_1724.field_6004;
            float originalPrevBodyYaw = client.field_1724.field_6220;
            float originalPrevHeadYaw = client.field_1724.field_6259;
            float originalPrevYaw = client.field_1724.field_5982;

            float lookAngle = 135.0f;

            // Current and previous-tick values get the same 135°, so any blend between them still
            // yields that angle.
            client.field_1724.field_6283 = lookAngle;
            client.field_1724.field_6220 = lookAngle;
            client.field_1724.field_6241 = lookAngle;
            client.field_1724.field_6259 = lookAngle;
            client.field_1724.method_36456(lookAngle);
            client.field_1724.field_5982 = lookAngle;

            float pitch = -20f;
            client.field_1724.method_36457(pitch);
            client.field_1724.field_6004 = pitch;

            int scale = 22;
            int x = method_46426() + 9;
            // For a button top of 100, y = 100 + 9 + 1.65 × 22 = 145.3, truncated to 145. That is
            // below the button's bottom edge at 118, and the 16×16 area keeps only the part of the
            // model that falls inside it.
            int y = (int) (method_46427() + 9 + 1.65F * scale);

            // Multiplying a 180° Y turn by a 180° X turn gives a single 180° turn about Z.
            Quaternionf rotation = new Quaternionf().rotationY((float) Math.toRadians(180));
            Quaternionf rotationX = new Quaternionf().rotationX((float) Math.toRadians(180));
            rotation.mul(rotationX);


            // lookAngle and pitch are passed along with the entity, whose fields already hold the
            // same values.
            InventoryPaint.drawEntity(context, x, y, scale, new Vector3f(), rotation,
                    client.field_1724, lookAngle, pitch);

            // The current and previous-tick values are all restored.
            client.field_1724.field_6283 = originalBodyYaw;
            client.field_1724.field_6241 = originalHeadYaw;
            client.field_1724.method_36456(originalYaw);
            client.field_1724.method_36457(originalPitch);
            client.field_1724.field_6004 = originalHeadPitch;
            client.field_1724.field_6220 = originalPrevBodyYaw;
            client.field_1724.field_6259 = originalPrevHeadYaw;
            client.field_1724.field_5982 = originalPrevYaw;

            context.method_44380();
        }
    }
}
