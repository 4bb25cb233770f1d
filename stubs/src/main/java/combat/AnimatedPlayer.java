// Stand-in for the combat-animation mod's local player with its attack animation.
package combat;

import net.minecraft.client.player.LocalPlayer;

public class AnimatedPlayer extends LocalPlayer {
    private final Animation attackAnimation = new Animation();

    public void setAttacking(boolean attacking) {
        attackAnimation.base.active = attacking;
    }

    static class Animation {
        final Layer base = new Layer();
    }

    public static class Layer {
        boolean active;

        public boolean isActive() {
            return active;
        }
    }
}
