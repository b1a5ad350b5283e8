/*
 * Checks that the living render of a client-side entity marked as travelling as a thunder sphere
 * is cancelled. A lowest-priority listener that also receives cancelled events records whether the
 * dummy's pre-render event arrived cancelled.
 */
package io.github.dramebex.kimetsucraft.client.render;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity;
import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class RenderEventsTest {

    @Test
    void anEntityTravellingAsAThunderSphereIsNotDrawnAsItself() {
        KimetsuHost host = TestHost.get();
        TrainingDummyEntity dummy = ModEntities.TRAINING_DUMMY.get().m_20615_(host.client.f_91073_); // as the client sees it
        host.client.f_91073_.m_7967_(dummy);
        AtomicBoolean hidden = new AtomicBoolean();
        // LOWEST priority with receiveCanceled true lets the listener see the event after any
        // other handler has had its chance to cancel it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderLivingEvent.Pre.class,
                event -> hidden.compareAndSet(false, event.getEntity() == dummy && event.isCanceled()));
        DistantThunderTravelState.setClientActive(dummy, true);
        DistantThunderTravelState.setClientSphereLook(dummy.m_20148_(), true);
        try {
            host.tick();
        } finally {
            // Clears the client travel state and removes the dummy so later tests see neither.
            DistantThunderTravelState.clearClient();
            dummy.m_146870_();
        }
        assertTrue(hidden.get());
    }
}
