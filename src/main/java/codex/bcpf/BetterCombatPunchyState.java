/*
 * Decides on each render call whether first-person held items should be hidden, by reading through
 * reflection whether the local player's attackAnimation base layer reports isActive. While that
 * holds, a suppression deadline is pushed 20 ms ahead, and the punchy attack flags and
 * attack-typed forced entries are reset. Reflected fields and the method are cached in static
 * state and resolved again when the runtime class no longer fits. Every reflective failure is
 * swallowed and read as not active, or as nothing to clear.
 */
package codex.bcpf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

public final class BetterCombatPunchyState {
    // Keeps suppressing first-person rendering briefly after the attack animation ends.
    private static final long RELEASE_TAIL_NANOS = 20_000_000L;

    /**
     * Deadline on the System.nanoTime clock, moved forward on each active check.
     */
    private static long suppressUntilNanos;
    /**
     * Cached handles, reused only while their declaring class is assignable from the class of the
     * object being read.
     */
    private static Field attackAnimationField;
    private static Field attackBaseField;
    private static Method layerIsActiveMethod;

    private BetterCombatPunchyState() {
    }

    /**
     * Has side effects: each call while active extends the deadline and clears punchy state.
     * Example: last active call at t, then a call at t+10 ms returns true and one at t+20 ms
     * returns false, since the comparison is strict.
     */
    public static boolean shouldSuppressFirstPersonRender() {
        boolean active = isBetterCombatAttackActive();
        long now = System.nanoTime();
        if (active) {
            suppressUntilNanos = now + RELEASE_TAIL_NANOS;
            clearPunchyAttackState();
        }
        return active || now < suppressUntilNanos;
    }

    private static boolean isBetterCombatAttackActive() {
        try {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) {
                return false;
            }
            // Resolve again when nothing is cached yet or the cached field belongs to a class
            // outside the player's hierarchy.
            if (attackAnimationField == null || !attackAnimationField.getDeclaringClass().isAssignableFrom(player.getClass())) {
                attackAnimationField = findField(player.getClass(), "attackAnimation");
            }
            Object animation = attackAnimationField.get(player);
            if (animation == null) {
                return false;
            }
            if (attackBaseField == null || !attackBaseField.getDeclaringClass().isAssignableFrom(animation.getClass())) {
                attackBaseField = findField(animation.getClass(), "base");
            }
            Object base = attackBaseField.get(animation);
            if (base == null) {
                return false;
            }
            if (layerIsActiveMethod == null || !layerIsActiveMethod.getDeclaringClass().isAssignableFrom(base.getClass())) {
                // getMethod finds only public methods, inherited ones included, unlike the field
                // lookup, which walks declared fields.
                layerIsActiveMethod = base.getClass().getMethod("isActive");
            }
            // Only a Boolean true counts; null or any other result reads as inactive.
            return layerIsActiveMethod.invoke(base) instanceof Boolean value && value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void clearPunchyAttackState() {
        try {
            ClassLoader loader = BetterCombatPunchyState.class.getClassLoader();
            // Looked up with initialize false, so the class's static initializer is not run here;
            // if it is absent, the exception ends the method and the manager is not touched.
            Class<?> tracker = Class.forName("punchy.client.state.AttackActionTracker", false, loader);
            setStaticBoolean(tracker, "triggered", false);
            setStaticBoolean(tracker, "lastCritical", false);
            setStaticBoolean(tracker, "pendingCritical", false);
            Class<?> manager = Class.forName("punchy.client.animation.ItemAnimationManager", false, loader);
            clearAttackActions(manager);
        } catch (Throwable ignored) {
        }
    }

    private static void clearAttackActions(Class<?> manager) {
        try {
            Field forcedTypes = manager.getDeclaredField("FORCED_TYPES");
            forcedTypes.setAccessible(true);
            // Read as a static field; if the value is not a Map, nothing is removed.
            Object value = forcedTypes.get(null);
            if (!(value instanceof Map<?, ?> map)) {
                return;
            }
            // Needs a mutable map; an unsupported removal throws and is swallowed below.
            map.entrySet().removeIf(entry -> isAttackAction(entry.getValue()));
        } catch (Throwable ignored) {
        }
    }

    private static boolean isAttackAction(Object action) {
        if (action == null) {
            return false;
        }
        try {
            // An entry counts when its public type() returns a String containing "attack", such as
            // "attack_left"; other values or a missing method keep the entry.
            Object value = action.getClass().getMethod("type").invoke(action);
            return value instanceof String string && string.contains("attack");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void setStaticBoolean(Class<?> type, String name, boolean value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Needs a static primitive boolean field; a missing or differently typed field is
            // ignored.
            field.setBoolean(null, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from type up through its superclasses and returns the first declared match, so a
     * parent's private field is found; it throws only once the chain runs out.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name + " on " + type.getName());
    }

    /**
     * Null and empty stacks both count as an empty hand.
     */
    public static boolean isEmptyHand(ItemStack stack) {
        return stack == null || stack.isEmpty();
    }
}
