/*
 * Overrides the class_2960 value that class_742's method_3117 returns. For the entity whose UUID
 * equals the UUID of client.field_1724, it substitutes SkinManager.DYNAMIC_SKIN_ID once the skin
 * is edited. For any other entity, it substitutes the id SkinManager holds for that UUID. In every
 * other case the original return value stands.
 */
package com.selvara.upaint.client.mixin;

import com.selvara.upaint.client.SkinManager;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public class AbstractClientPlayerEntityMixin {

    /**
     * Injecting at RETURN with cancellable = true lets setReturnValue replace the value
     * method_3117 already computed.
     */
    @Inject(method = "method_3117", at = @At("RETURN"), cancellable = true)
    private void redirectSkin(CallbackInfoReturnable<class_2960> cir) {
        class_742 self = (class_742) (Object) this;
        class_310 client = class_310.method_1551();

        // When field_1724 is null, every entity takes the foreign-skin branch below.
        if (client.field_1724 != null && self.method_5667().equals(client.field_1724.method_5667())) {
            if (SkinManager.isSkinEdited()) {
                cir.setReturnValue(SkinManager.DYNAMIC_SKIN_ID);
            }
        } else {
            UUID uuid = self.method_5667();
            if (SkinManager.hasForeignSkin(uuid)) {
                cir.setReturnValue(SkinManager.getForeignSkinId(uuid));
            }
        }
    }
}
