// Stand-in for Mixin (not served by a registry here).
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    /**
     * Unlike Mixin, this flag has no isCancelled() getter.
     */
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public String getId() { return name; }

    public void cancel() {
        if (!cancellable) throw new IllegalStateException("Invalid call to cancel() on non-cancellable event " + name);
        cancelled = true;
    }
}
