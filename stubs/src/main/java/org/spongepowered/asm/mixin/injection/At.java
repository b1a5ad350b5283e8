// Stand-in for Mixin (not served by a registry here).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface At {
    /**
     * Mixin's At has more elements, such as shift, by and args.
     */
    String value();
    String target() default "";
    int ordinal() default -1;
    boolean remap() default true;
}
