// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.datafixers.kinds;

/** A value of type A inside a builder kind F. */
public interface App<F, A> {
}
