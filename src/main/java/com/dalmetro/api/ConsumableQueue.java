/*
 * Bounded producer-consumer buffer for events. add enqueues from any thread, and each threadEvent
 * call blocks for the next event and passes it to the subclass's consumeMessage. _inQueue counts
 * waiting events, and add drops a new event silently when that count is already at
 * MAX_QUEUE_BACKLOG (200) or more. _consumed counts hand-offs that returned.
 */
package com.dalmetro.api;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

abstract class ConsumableQueue<T extends Event> extends ThreadedObject implements Runnable
{
    private final int MAX_QUEUE_BACKLOG = 200;
    private LinkedBlockingDeque<T> _queue = new LinkedBlockingDeque<T> ();
    private AtomicInteger _inQueue = new AtomicInteger(0);
    private AtomicLong _consumed = new AtomicLong(0);
    public LinkedBlockingDeque getQueue(){
        return _queue;
    }

    public abstract boolean consumeMessage(T m) throws InterruptedException;

    public long getConsumed() {
        return _consumed.get();
    }


    public void add(T e)
    {
        // Null events are ignored and are not counted.
        if(e != null)
        {
            int qc = _inQueue.get();

            if (qc < MAX_QUEUE_BACKLOG)
            {
                _inQueue.getAndIncrement();

                _queue.add(e);

            }
        }
    }

	@Override
	protected void threadShutdown()
	{
	}

	@Override
	protected void threadEvent() throws InterruptedException
	{
        // take blocks until an event arrives; an interrupt propagates out before any counter
        // changes.
        T e = _queue.take();

        _inQueue.getAndDecrement();

        // The boolean result is ignored. An exception here skips the increment below, so _consumed
        // counts only calls that returned normally.
        consumeMessage(e);

        _consumed.incrementAndGet();
	}

    public int getInQueue() { return _inQueue.get(); }
}
