// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.api;

public enum TransformType { POSITION, ROTATION, SCALE, BEND }
