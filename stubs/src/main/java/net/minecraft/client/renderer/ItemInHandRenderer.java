// Stand-in for the game's first-person hand renderer: drawing an arm records its hand and item.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public ItemStack mainHandItem = new ItemStack("air");
    public ItemStack offHandItem = new ItemStack("air");
    public final List<String> drawn = new ArrayList<>();

    public void renderHandsWithItems(float partialTicks, PoseStack pose, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        drawn.clear();
        // Pitch, swing and equip progress are always zero here, unlike the game, which
        // interpolates them from the player's state before drawing each arm.
        renderArmWithItem(player, partialTicks, 0, InteractionHand.MAIN_HAND, 0, mainHandItem, 0, pose, buffers, light);
        renderArmWithItem(player, partialTicks, 0, InteractionHand.OFF_HAND, 0, offHandItem, 0, pose, buffers, light);
    }

    // Draws a frame's hands, returning the arms drawn.
    public List<String> renderFrame(LocalPlayer player) {
        renderHandsWithItems(0, new PoseStack(), new MultiBufferSource.BufferSource(), player, 0);
        return drawn;
    }

    private void renderArmWithItem(AbstractClientPlayer player, float partialTicks, float pitch, InteractionHand hand,
        float swing, ItemStack stack, float equip, PoseStack pose, MultiBufferSource buffers, int light) {
        drawn.add(hand + " " + stack.item());
    }
}
