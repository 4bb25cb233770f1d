// Stand-in for the item-animation mod's forced animations.
package punchy.client.animation;

import java.util.HashMap;
import java.util.Map;

public class ItemAnimationManager {
    public static final Map<Object, Action> FORCED_TYPES = new HashMap<>();

    public record Action(String type) {
    }
}
