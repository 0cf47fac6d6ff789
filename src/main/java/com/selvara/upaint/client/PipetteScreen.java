/*
 * Lets the user pick a color from whatever is currently on screen. On every render it reads the
 * framebuffer pixel under the cursor, keeps it as hoveredColor and draws a crosshair, a swatch and
 * the hex value next to the cursor. A left click passes that color to the parent InventoryPaint
 * and switches back to it, and closing also switches back without changing the color.
 */
package com.selvara.upaint.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.opengl.GL11;

@Environment(EnvType.CLIENT)
public class PipetteScreen extends class_437 {
    private final InventoryPaint parent;
    /**
     * Holds plain RGB with no alpha byte. It is refreshed on every render, so a click uses the
     * color sampled in the most recent frame.
     */
    private int hoveredColor = 0xFFFFFF;

    public PipetteScreen(InventoryPaint parent) {
        super(class_2561.method_43470("Pipette"));
        this.parent = parent;
    }

    @Override
    public void method_25420(class_332 context) {
        // Draw no background so the game world stays visible
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The color is sampled before this frame's text, crosshair and swatch are drawn.
        hoveredColor = sampleColor(mouseX, mouseY);

        context.method_27534(this.field_22793, class_2561.method_43470("Pipette Mode"), this.field_22789 / 2, 8, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Click anywhere to pick a color"), this.field_22789 / 2, 20, 0xAAAAAA);
        context.method_27534(this.field_22793, class_2561.method_43470("ESC to cancel"), this.field_22789 / 2, 32, 0xAAAAAA);

        int crosshairColor = 0xFFFFFFFF;
        context.method_25294(mouseX - 5, mouseY, mouseX + 6, mouseY + 1, crosshairColor);
        context.method_25294(mouseX, mouseY - 5, mouseX + 1, mouseY + 6, crosshairColor);

        // hoveredColor carries no alpha, so the OR with 0xFF000000 makes the 16-pixel swatch
        // opaque.
        context.method_25294(mouseX + 10, mouseY + 10, mouseX + 26, mouseY + 26, 0xFF000000 | hoveredColor);
        // The outline starts one pixel further out and is 18 pixels wide, so it frames the
        // 16-pixel swatch on every side.
        context.method_49601(mouseX + 9, mouseY + 9, 18, 18, 0xFFFFFFFF);

        String hex = String.format("#%06X", hoveredColor & 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43470(hex), mouseX + 10, mouseY + 28, 0xFFFFFF);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 picks a color. Any other button is handled by the superclass.
        if (button == 0) {
            parent.setSelectedColor(hoveredColor);
            this.field_22787.method_1507(parent);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private int sampleColor(int mouseX, int mouseY) {
        class_1041 window = class_310.method_1551().method_22683();
        if (window == null) return 0;

        // GUI coordinates are multiplied by the scale factor, truncated to an int, to get
        // framebuffer pixels. For example, with scale 2, mouseY 10 and a framebuffer 480 high, y =
        // 480 - 20 - 1 = 459.
        int scale = (int) window.method_4495();
        int x = mouseX * scale;
        int y = window.method_4506() - (mouseY * scale) - 1; // OpenGL Y is flipped

        // The coordinates are clamped so the one-pixel read stays inside the framebuffer even when
        // the cursor sits on the edge.
        x = Math.max(0, Math.min(x, window.method_4489() - 1));
        y = Math.max(0, Math.min(y, window.method_4506() - 1));

        // Four bytes hold one RGBA pixel. Bytes 0 to 2 are read as red, green and blue, and the
        // alpha byte is ignored.
        ByteBuffer buffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
        RenderSystem.readPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);

        int r = buffer.get(0) & 0xFF;
        int g = buffer.get(1) & 0xFF;
        int b = buffer.get(2) & 0xFF;

        return (r << 16) | (g << 8) | b;
    }

    @Override
    public void method_25419() {
        // Switches back to the parent screen without calling setSelectedColor, so its color is
        // left unchanged.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
