/*
 * Stores one control flag set and one expire tick per entity; setFlags keeps its own copy and
 * treats null as empty, while getFlags returns the stored set itself.
 */
package io.github.dramebex.kimetsucraft.control;

import java.util.EnumSet;

/** Backend ساده. */
public class ControlEffects implements IControlEffects {
  private EnumSet<ControlFlag> flags = EnumSet.noneOf(ControlFlag.class);
  private int expireTick = 0;

  @Override
  public EnumSet<ControlFlag> getFlags() {
    return flags;
  }

  @Override
  public void setFlags(EnumSet<ControlFlag> newFlags) {
    this.flags = (newFlags == null) ? EnumSet.noneOf(ControlFlag.class) : EnumSet.copyOf(newFlags);
  }

  @Override
  public int getExpireTick() {
    return expireTick;
  }

  @Override
  public void setExpireTick(int tick) {
    this.expireTick = tick;
  }
}
