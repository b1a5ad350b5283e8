// Stand-in for Mixin (not served by a registry here).
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
