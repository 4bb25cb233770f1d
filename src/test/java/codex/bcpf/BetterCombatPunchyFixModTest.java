/*
 * Renders single frames of first-person hands and checks which arms are drawn and what attack
 * state remains, depending on whether the AnimatedPlayer's attack animation is active. frame makes
 * the given player the client's player, holds a sword in the main hand and sets the attack flag on
 * the shared AnimatedPlayer. The client's player, AttackActionTracker's flags and FORCED_TYPES are
 * static, so they are not reset between tests.
 */
package codex.bcpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import combat.AnimatedPlayer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.Test;

import punchy.client.animation.ItemAnimationManager;
import punchy.client.animation.ItemAnimationManager.Action;
import punchy.client.state.AttackActionTracker;

class BetterCombatPunchyFixModTest {
    private final AnimatedPlayer player = new AnimatedPlayer();
    private final ItemInHandRenderer renderer = new ItemInHandRenderer();

    private List<String> frame(LocalPlayer localPlayer, boolean attacking) {
        Minecraft.getInstance().player = localPlayer;
        renderer.mainHandItem = new ItemStack("sword");
        player.setAttacking(attacking);
        // Returns the renderer's own list, which the next frame clears and refills, so compare it
        // before drawing again.
        return renderer.renderFrame(localPlayer);
    }

    private static List<Object> punchyState() {
        return List.of(AttackActionTracker.triggered, AttackActionTracker.lastCritical, AttackActionTracker.pendingCritical, ItemAnimationManager.FORCED_TYPES);
    }

    @Test
    void loaderConstructsTheModThatTheMetadataNames() throws Exception {
        // Loading fails unless the class's @Mod id is among the metadata's modId values.
        assertInstanceOf(BetterCombatPunchyFixMod.class, Loader.load(BetterCombatPunchyFixMod.class.getName()));
    }

    @Test
    void hidesTheArmHoldingAnItemWhileAnAttackPlays() throws Exception {
        assertEquals(List.of("OFF_HAND air"), frame(player, true));
        Thread.sleep(30);
        List<String> both = List.of("MAIN_HAND sword", "OFF_HAND air");
        assertEquals(both, frame(player, false));
        // Here the client's player is a plain LocalPlayer rather than the AnimatedPlayer, and both
        // arms are still expected.
        assertEquals(both, frame(new LocalPlayer(), false));
    }

    @Test
    void clearsTheItemAnimationAttackStateOnlyWhileAnAttackPlays() {
        AttackActionTracker.triggered = AttackActionTracker.lastCritical = AttackActionTracker.pendingCritical = true;
        Map<Object, Action> types = Map.of(1, new Action("light_attack"), 2, new Action("inspect"));
        ItemAnimationManager.FORCED_TYPES.putAll(types);
        frame(player, false);
        assertEquals(List.of(true, true, true, types), punchyState());
        frame(player, true);
        // Only the light_attack entry is expected to be removed, while the inspect entry survives
        // the attack frame.
        assertEquals(List.of(false, false, false, Map.of(2, new Action("inspect"))), punchyState());
    }
}
