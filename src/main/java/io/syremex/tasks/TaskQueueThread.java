/*
 * A worker thread that repeatedly runs the tasks in its own queue, holding one lock for the whole
 * pass. A runOnce task is run once, flagged finished and removed. Any other task is run again on
 * every pass until cancel() empties the queue. With keepAlive the thread waits on the lock for up
 * to 5 seconds between passes, and queue(), cancel(), exit(), onFinish(), wakeUp() and keepTrack()
 * wake it early. Without keepAlive it makes a single pass and ends. keepTrack() files the instance
 * under a key in a static registry, and the static cancel, finish and busy methods act on every
 * thread under that key.
 */
package io.syremex.tasks;

import io.syremex.collections.Array;
import io.syremex.collections.ArrayIterator;
import io.syremex.collections.Map;
import io.syremex.log.Logger;

import java.util.Iterator;

public class TaskQueueThread implements Runnable {

    private volatile boolean keepAlive;

    /**
     * It can be shared with the caller through the constructor. Every access to the queue, and
     * every wait, uses this monitor.
     */
    private final Object lock;
    private final Thread thread;

    private final Array<Task> queue;
    /**
     * One iterator is reused for every pass, and reset() rewinds it after each pass.
     */
    private final ArrayIterator<Task> it;

    private volatile boolean running = true;
    private volatile Runnable onFinished;

    /**
     * Filled only by keepTrack(); instances are never removed from it.
     */
    private final static Map<String, Array<TaskQueueThread>> threads = new Map<>(2);

    public TaskQueueThread(String name, int capacity) {
        this(name, capacity, false);
    }

    public TaskQueueThread(String name, int capacity, boolean keepAlive) {
        this(name, capacity, keepAlive, true);
    }

    public TaskQueueThread(String name, int capacity, boolean keepAlive, boolean autostart) {
        this(name, capacity, keepAlive, autostart, null);
    }

    public TaskQueueThread(String name, int capacity, boolean keepAlive, boolean autostart, final Object lock) {
        queue = new Array<>(capacity);

        this.keepAlive = keepAlive;
        this.lock = lock != null ? lock : new Object();

        it = queue.iterator();

        thread = new Thread(this, name);
        thread.setPriority(Thread.MAX_PRIORITY);
        // As a daemon it does not keep the JVM alive; it also runs at the highest thread priority.
        thread.setDaemon(true);

        // With autostart false, nothing runs until start() is called.
        if (autostart) {
            thread.start();
        }
    }

    public static void cancelAll() {
        threads.forEachValue(list -> {
            final Iterator<TaskQueueThread> it = list.iterator();

            while (it.hasNext()) {
                it.next().cancel();
            }

            return true;
        });
    }

    public static void finishAll() {
        threads.forEachValue(list -> {
            final Iterator<TaskQueueThread> it = list.iterator();

            while (it.hasNext()) {
                it.next().exit();
            }

            return true;
        });
    }

    /**
     * Each cancel() blocks until the worker releases the lock, which happens after its current
     * pass or while it waits. The callback then runs on the calling thread.
     */
    public static void cancel(final String thread, final Runnable callback) {
        final Array<TaskQueueThread> taskList = threads.get(thread);
        if (taskList != null) {
            final Iterator<TaskQueueThread> it = taskList.iterator();
            while (it.hasNext()) {
                it.next().cancel();
            }
        }

        if (callback != null) {
            callback.run();
        }
    }

    /**
     * exit() only clears the running flag, so each worker ends after its current pass.
     */
    public static void finish(final String thread, final Runnable callback) {
        Array<TaskQueueThread> taskList = threads.get(thread);
        if (taskList != null) {
            final Iterator<TaskQueueThread> it = taskList.iterator();
            while (it.hasNext()) {
                it.next().exit();
            }
        }

        if (callback != null) {
            callback.run();
        }
    }

    public static boolean busy(final String thread) {
        final Array<TaskQueueThread> taskList = threads.get(thread);
        if (taskList != null) {
            final Iterator<TaskQueueThread> it = taskList.iterator();
            while (it.hasNext()) {
                if (it.next().busy()) {
                    return true;
                }
            }
        }

        return false;
    }

    public void onFinish(final Runnable onFinished) {
        synchronized (lock) {
            this.onFinished = onFinished;

            lock.notifyAll();
        }
    }

    public void queue(Task task) {
        synchronized (lock) {
            queue.add(task);

            lock.notifyAll();
        }
    }

    public void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void start() {
        thread.start();
    }

    public void cancel() {
        synchronized (lock) {
            queue.empty();

            lock.notifyAll();
        }
    }

    public boolean busy() {
        synchronized (lock) {
            return queue.hasOne();
        }
    }

    public void exit() {
        synchronized (lock) {
            // The worker checks this flag at the top of its loop. notifyAll cuts a 5 s wait short,
            // so it exits almost at once.
            running = false;

            lock.notifyAll();
        }
    }

    public TaskQueueThread keepTrack(final String key) {
        synchronized (lock) {
            Array<TaskQueueThread> taskList = threads.get(key);
            if (taskList == null) {
                taskList = new Array<>();
                threads.put(key, taskList);
            }
            taskList.add(this);

            lock.notifyAll();
        }

        return this;
    }

    @Override
    public void run() {
        while (running) {
            synchronized (lock) {
                // A pass walks the whole queue in order while holding the lock, so queue() calls
                // from other threads block until the pass ends.
                if (queue.size() > 0) {
                    Task task;
                    while (it.hasNext()) {
                        task = it.next();
                        task.run();

                        if (task.runOnce) {
                            // Sets the flag and calls the hook directly, which matches what
                            // Task.finish() does.
                            task.finished = true;
                            task.onFinished();

                            // Removal goes through the iterator, so the walk keeps its position in
                            // the same pass.
                            it.remove();
                        }
                    }
                    it.reset();

                    // It runs after every pass that found tasks, not once when the queue becomes
                    // empty.
                    if (onFinished != null) {
                        onFinished.run();
                    }
                }

                if (keepAlive) {
                    try {
                        // wait releases the lock. With repeating tasks left in the queue and no
                        // notify, they run again about every 5000 ms.
                        lock.wait(5000);
                    } catch (InterruptedException e) {
                        Logger.trace(e);
                    }
                } else {
                    // Without keepAlive the loop ends after this first check, and tasks queued
                    // later are never run.
                    running = false;
                }
            }
        }
    }

}
