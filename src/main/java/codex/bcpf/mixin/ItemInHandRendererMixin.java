/*
 * Hooks the first-person hand renderer so that arms holding an item are skipped during an attack
 * animation and for its short tail. At the head of each hands pass the state is refreshed, which
 * extends the deadline and clears punchy flags. Each per-arm call then checks again and cancels
 * that arm while suppression holds. Empty hands are never cancelled, so a bare arm still renders.
 */
package codex.bcpf.mixin;

import codex.bcpf.BetterCombatPunchyState;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    /**
     * The result is discarded; the call runs for its side effects, so the deadline is updated once
     * per pass even when no arm holds an item.
     */
    @Inject(method = "renderHandsWithItems", at = @At("HEAD"))
    private void bcpf$updateState(
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource.BufferSource bufferSource,
        LocalPlayer player,
        int packedLight,
        CallbackInfo callbackInfo
    ) {
        BetterCombatPunchyState.shouldSuppressFirstPersonRender();
    }

    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void bcpf$cancelVanillaDuringBetterCombat(
        AbstractClientPlayer player,
        float partialTicks,
        float pitch,
        InteractionHand hand,
        float swingProgress,
        ItemStack stack,
        float equippedProgress,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        CallbackInfo callbackInfo
    ) {
        // Bare-hand rendering is left alone, so an empty arm is never hidden.
        if (BetterCombatPunchyState.isEmptyHand(stack)) {
            return;
        }
        // Called again for each arm: an active attack refreshes the deadline, otherwise the
        // deadline set at the head of the pass decides.
        if (BetterCombatPunchyState.shouldSuppressFirstPersonRender()) {
            callbackInfo.cancel();
        }
    }
}
