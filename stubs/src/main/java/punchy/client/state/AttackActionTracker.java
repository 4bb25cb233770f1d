// Stand-in for the item-animation mod's attack state.
package punchy.client.state;

public class AttackActionTracker {
    public static boolean triggered;
    public static boolean lastCritical;
    public static boolean pendingCritical;
}
