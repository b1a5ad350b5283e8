// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.object;

public enum PlayState { CONTINUE, STOP }
