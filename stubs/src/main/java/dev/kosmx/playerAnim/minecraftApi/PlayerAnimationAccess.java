// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.minecraftApi;

public class PlayerAnimationAccess {
}
