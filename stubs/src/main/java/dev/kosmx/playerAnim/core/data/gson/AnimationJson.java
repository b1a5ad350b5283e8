// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.core.data.gson;

public class AnimationJson {
}
