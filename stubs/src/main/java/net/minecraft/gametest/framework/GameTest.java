// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a game test method (run with a GameTestHelper). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    int m_177042_() default 100;              // timeoutTicks

    String m_177043_() default "defaultBatch"; // batch

    boolean m_177045_() default true;         // required

    String m_177046_() default "";            // template

    int m_177048_() default 1;                // attempts

    int m_177049_() default 1;                // requiredSuccesses
}
