/*
 * Runs tasks on the thread that created the queue. From that thread, add() runs a task at once
 * unless it is marked queue; queue tasks and tasks that repeat go into the running list. From any
 * other thread, tasks are parked in queued until the owner calls next(). next() runs the running
 * list, drops finished tasks, calls the onFinish runnable and then feeds queued tasks through
 * add(). cancel() empties all lists and sets abort, which stops a pass in progress.
 */
package io.syremex.tasks;

import io.syremex.collections.Array;
import io.syremex.util.ToStringBuilder;

public class TaskQueue {

    /**
     * Captured at construction, so the queue must be built on the thread that will call next().
     */
    private final Thread thread = Thread.currentThread();

    private volatile boolean abort = false;

    private final Array<Task> running;
    private final Array<Task> finished;
    private final Array<Task> queued;

    private Runnable runnable;

    public TaskQueue(final int capacity) {
        this.running = new Array<>(capacity);
        this.finished = new Array<>(capacity);
        this.queued = new Array<>(capacity);
    }

    public void onFinish(Runnable runnable) {
        this.runnable = runnable;
    }

    public void add(final Runnable runnable) {
        add(new Task() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    public void add(final Task task) {
        if (task == null) {
            return;
        }

        synchronized (running) {
            // Any add() clears abort, so a cancel() only stops passes until the next task arrives.
            if (abort) {
                abort = false;
            }

            if (Thread.currentThread() == thread) {
                if (task.queue) {
                    running.add(task);
                } else {
                    task.run();

                    if (task.runOnce) {
                        task.finish();
                    } else {
                        running.add(task);
                    }
                }
            } else {
                // A task added a second time from another thread before next() drained it runs at
                // once on the calling thread and leaves queued.
                if (queued.contains(task)) {
                    task.run();
                    queued.remove(task);

                    return;
                }

                queued.add(task);
            }
        }
    }

    public void cancel() {
        synchronized (running) {
            running.empty();
            queued.empty();
            finished.empty();

            abort = true;
        }
    }

    public boolean busy() {
        synchronized (running) {
            return running.hasOne();
        }
    }

    private synchronized void executeList() {
        // The size is read before the loop, so tasks appended by add() during a task's run wait
        // for the next pass.
        final int size = running.size;
        if (size > 0) {
            Task task;
            for (int i = 0; i < size; i++) {
                task = (Task) running.list[i];
                if (abort) {
                    break;
                }
                if (task != null) {
                    task.run();

                    if (task.runOnce) {
                        task.finish();
                        finished.add(task);
                    } else if (task.finished) {
                        finished.add(task);
                    }
                }
            }
        }

        // Removal waits until after the loop so the indexes in running stay valid while it is
        // walked.
        if (finished.size > 0) {
            for (int i = 0, l = finished.size; i < l; i++) {
                running.remove((Task) finished.list[i]);
                finished.list[i] = null;
            }
            finished.clear();
        }

        if (runnable != null) {
            runnable.run();
        }
    }

    public final void next() {
        synchronized (running) {
            if (running.size > 0) {
                executeList();
            }

            if (queued.size > 0) {
                for (int i = 0, l = queued.size; i < l; i++) {
                    // On the owning thread, each queued task goes through add(): a non-queue task
                    // runs now, and a queue task joins running for the next call.
                    add((Task) queued.list[i]);
                }
                queued.clear();
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("thread", thread.getName()).
                append("list", running).append("queued", queued).toString();
    }

}
