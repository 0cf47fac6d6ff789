/*
 * A press on the canvas copies the whole skin into strokeStart. That press and each later drag
 * call paint, which turns the cursor into a skin pixel, writes the colour through SkinManager,
 * refreshes the texture and, when the server has the channel, sends (UUID, x, y, colour). The
 * release hands the copy to SkinManager.pushStateToUndo. A non-null strokeStart is the only sign
 * of an active stroke, so drags and releases that did not start on the canvas go to the
 * superclass. Every frame redraws all 4096 cells from SkinManager, so undo, redo and pipette
 * changes show without extra calls.
 */
package com.selvara.upaint.client;

import com.selvara.upaint.ServerSkinStore;
import com.selvara.upaint.UPaintPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Paint screen: the local 64x64 skin as a canvas, painted with the left button and erased with the
 * right; one stroke is one undo step.
 */
@Environment(EnvType.CLIENT)
public class InventoryPaint extends class_437 {
    /**
     * Top-left corner of the canvas in screen coordinates; pixelAt and the swatch position are
     * both measured from it.
     */
    private static final int CANVAS_LEFT = 10;
    private static final int CANVAS_TOP = 10;

    /**
     * Opaque ARGB. setSelectedColor forces the alpha byte to 0xFF, so painting always writes an
     * opaque pixel and only the right-button erase writes transparent ones.
     */
    private int selectedColor = 0xFF000000;
    /**
     * Screen pixels per skin pixel, recomputed whenever the screen initialises.
     */
    private int pixelSize = 1;
    // The skin at the press that began the current stroke; null between strokes.
    private int[] strokeStart;

    public InventoryPaint() {
        super(class_2561.method_43470("Paint"));
        // The first opening copies the player's skin; the server then gets all of it, not only
        // the painted pixels.
        SkinManager.getSkinImage();
        SkinManager.uploadFullSkin();
    }

    /**
     * Example: a 427x240 window gives min(317 / 64, 210 / 64) = min(4, 3) = 3. The max(1, …) keeps
     * pixelSize from reaching 0 in a tiny window, which would make pixelAt divide by zero.
     */
    @Override
    protected void method_25426() {
        // The largest whole pixel size that leaves room for the preview and the hint line.
        pixelSize = Math.max(1, Math.min((this.field_22789 - 110) / 64, (this.field_22790 - 30) / 64));
    }

    public void setSelectedColor(int rgb) {
        selectedColor = 0xFF000000 | rgb;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int left = CANVAS_LEFT + x * pixelSize;
                int top = CANVAS_TOP + y * pixelSize;
                context.method_25294(left, top, left + pixelSize, top + pixelSize, SkinManager.getPixelColor(x, y));
            }
        }

        // The swatch column starts 10 px right of the canvas: with pixelSize 3 that is 10 + 192 +
        // 10 = 212.
        int side = CANVAS_LEFT + 64 * pixelSize + 10;
        context.method_25294(side, CANVAS_TOP, side + 20, CANVAS_TOP + 20, selectedColor);
        context.method_49601(side - 1, CANVAS_TOP - 1, 22, 22, 0xFFFFFFFF);
        // The preview passes yaw and pitch 0, so it ignores where the player is looking;
        // drawEntity puts the real angles back afterwards.
        if (this.field_22787.field_1724 != null) {
            drawEntity(context, side + 40, CANVAS_TOP + 130, 50, new Vector3f(), new Quaternionf().rotationZ((float) Math.PI),
                    this.field_22787.field_1724, 0, 0);
        }
        context.method_27534(this.field_22793, class_2561.method_43470("P pipette, Ctrl+Z undo, Ctrl+Y redo, right click erase"),
                this.field_22789 / 2, this.field_22790 - 12, 0xAAAAAA);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    // The skin column or row under a screen coordinate, or -1 off the canvas.
    private int pixelAt(double coordinate, int canvasStart) {
        // Math.floor is used instead of a cast. At pixelSize 3, x = 9.5 gives floor(-0.5 / 3) =
        // -1, which is off the canvas, but a cast would round toward zero and give column 0. x =
        // 26 gives 16 / 3 = 5.33, which is column 5.
        int pixel = (int) Math.floor((coordinate - canvasStart) / pixelSize);
        return pixel >= 0 && pixel < 64 ? pixel : -1;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only buttons 0 and 1 pressed over the canvas start a stroke; any other press keeps the
        // superclass behaviour.
        if (button > 1 || pixelAt(mouseX, CANVAS_LEFT) < 0 || pixelAt(mouseY, CANVAS_TOP) < 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // The copy is taken before the first paint, so the undo step also covers the pressed
        // pixel.
        strokeStart = SkinManager.captureCurrentState();
        paint(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // A drag that leaves the canvas keeps the stroke going; paint simply ignores the
        // off-canvas points.
        if (strokeStart == null) return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        paint(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // A release anywhere, even off the canvas, ends the stroke. Clearing strokeStart stops
        // later drags from painting.
        if (strokeStart == null) return super.method_25406(mouseX, mouseY, button);
        SkinManager.pushStateToUndo(strokeStart);
        strokeStart = null;
        return true;
    }

    private void paint(double mouseX, double mouseY, int button) {
        int x = pixelAt(mouseX, CANVAS_LEFT);
        int y = pixelAt(mouseY, CANVAS_TOP);
        // The right button erases; as on the server, a base-layer pixel stays opaque without cheats.
        int color = button == 1 ? 0 : selectedColor;
        // An unchanged pixel is skipped before any texture refresh or packet, so dragging back
        // over a pixel already painted sends nothing more.
        if (x < 0 || y < 0 || SkinManager.getPixelColor(x, y) == color) return;
        if (button == 1 && !UPaintClient.serverAllowsCheats && ServerSkinStore.isBottomLayerPixel(x, y)) return;

        SkinManager.setPixelColor(x, y, color);
        SkinManager.updateTexture();
        // Without the channel the edit stays local.
        if (ClientPlayNetworking.canSend(UPaintPackets.SKIN_PIXEL_UPDATE)) {
            class_2540 buf = PacketByteBufs.create();
            // The packet is laid out as UUID, x, y, colour; the server test shows that a UUID
            // other than the sender's is refused.
            buf.method_10797(this.field_22787.field_1724.method_5667());
            buf.writeInt(x);
            buf.writeInt(y);
            buf.writeInt(color);
            ClientPlayNetworking.send(UPaintPackets.SKIN_PIXEL_UPDATE, buf);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        // The pipette check comes first and ignores modifiers. PipetteScreen is given this screen,
        // and the client test shows the client coming back to it.
        if (UPaintClient.pipetteKey.method_1417(keyCode, scanCode)) {
            this.field_22787.method_1507(new PipetteScreen(this));
        } else if (control && keyCode == GLFW.GLFW_KEY_Z) {
            SkinManager.undoAction();
        } else if (control && keyCode == GLFW.GLFW_KEY_Y) {
            SkinManager.redoAction();
        } else {
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        return true;
    }

    // Draws the entity posed at yaw and pitch, shifted by offset, and puts its angles back.
    public static void drawEntity(class_332 context, int x, int y, int size, Vector3f offset, Quaternionf rotation,
                                  class_1309 entity, float yaw, float pitch) {
        // Saves the four angles so the code below can restore them after the draw.
        float bodyYaw = entity.field_6283;
        float headYaw = entity.field_6241;
        float entityYaw = entity.method_36454();
        float entityPitch = entity.method_36455();
        entity.field_6283 = yaw;
        entity.field_6241 = yaw;
        entity.method_36456(yaw);
        entity.method_36457(pitch);

        // The push and pop keep the offset translation from reaching later draws.
        context.method_51448().method_22903();
        context.method_51448().method_46416(offset.x, offset.y, offset.z);
        class_490.method_48472(context, x, y, size, rotation, null, entity);
        context.method_51448().method_22909();

        entity.field_6283 = bodyYaw;
        entity.field_6241 = headYaw;
        entity.method_36456(entityYaw);
        entity.method_36457(entityPitch);
    }
}
