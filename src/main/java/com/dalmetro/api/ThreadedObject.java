/*
 * Runs a subclass-supplied step over and over on its own thread until interrupted, then calls a
 * shutdown hook. spawn starts a thread only when none is recorded, cancel interrupts it, and run
 * loops threadEvent until InterruptedException. The static single-thread executor is shared by all
 * instances and is separate from this loop.
 */
package com.dalmetro.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class ThreadedObject implements Runnable
{
    private static RFLog _rfLog = new RFLog(ThreadedObject.class);

    /**
     * One worker thread shared by every instance, so tasks submitted through getExecutor run one
     * at a time.
     */
    private static ExecutorService _executor = Executors.newFixedThreadPool(1);

    private Thread _thread = null;
    private String _className = null;

    public ThreadedObject()
    {
        _className = getClass().getName();
    }

    public static ExecutorService getExecutor()
    {
        return _executor;
    }

    @Override
    public void run()
    {
        _rfLog.v("run", "Starting thread");

        try
        {
            while(true)
                threadEvent();
        }
        catch(InterruptedException e)
        {
            // Restores the interrupt flag cleared by the exception, so threadShutdown runs with
            // the thread still marked interrupted.
            Thread.currentThread().interrupt();
        }

        _rfLog.v("run", "Stopping thread");

        threadShutdown();

        // Clearing the reference lets a later spawn start a fresh thread.
        _thread = null;
    }

    public void cancel()
    {
        if(_thread == null)
            _rfLog.v("cancel", "Thread is null");
        else
        {
            _rfLog.v("cancel", "Interrupting thread");

            _thread.interrupt();
        }
    }

    public void spawn()
    {
        if(_thread != null)
            _rfLog.v("spawn", "Thread is not null");
        else
        {
            _rfLog.v("spawn", "Spawning thread");

            _thread = new Thread(this);

            _thread.start();
        }
    }

    /**
     * Called repeatedly with no pause; the loop ends only when this throws InterruptedException,
     * so cancel works only through it.
     */
    protected abstract void threadEvent() throws InterruptedException;

    protected abstract void threadShutdown();
}
