/*
 * Queue that hands each dequeued event to the RocketFuelAPInstance passed in, through its consume
 * method, and records the debug UUID of the last event taken so getLastDebugUuid can report it.
 */
package com.dalmetro.api;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

class EventQueue extends ConsumableQueue<Event>
{
    private static RFLog _rfLog = new RFLog(EventQueue.class);

    private RocketFuelAPInstance _sdk;
    protected AtomicReference<UUID> lastDebugUuid = new AtomicReference<UUID>();
    public UUID getLastDebugUuid() {
        return lastDebugUuid.get();
    }

    public EventQueue (RocketFuelAPInstance sdk)
    {
        super();
        _sdk = sdk;
    }

    @Override
    public boolean consumeMessage(Event e) {
        // Set before consume, so it names the event in progress even if consume throws.
        lastDebugUuid.set(e.getDebugUuid());
        return _sdk.consume(e);
    }
}
