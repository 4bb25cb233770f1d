/*
 * Declares the mod entry class under the id bc_punchy_fix; it holds no behaviour.
 */
package codex.bcpf;

import net.neoforged.fml.common.Mod;

@Mod("bc_punchy_fix")
public final class BetterCombatPunchyFixMod {
}
