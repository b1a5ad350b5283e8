// Stand-in for Mixin (not served by a registry here).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Constant {
    boolean nullValue() default false;
    int intValue() default 0;
    float floatValue() default 0.0f;
    long longValue() default 0L;
    double doubleValue() default 0.0;
    String stringValue() default "";
    int ordinal() default -1;
}
