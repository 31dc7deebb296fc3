/*
 * An abstract Runnable carrying the flags that TaskQueue and TaskQueueThread read: runOnce (drop
 * after one run), queue (defer rather than run at once) and finished. finish() sets the volatile
 * finished flag and then calls the onFinished() hook. An optional data object can be attached, and
 * getData() hands it out once.
 */
package io.syremex.tasks;

public abstract class Task implements Runnable {

    public int id;
    boolean runOnce;
    boolean queue;
    volatile boolean finished;
    private Object data;

    public Task() {
        this(true, false);
    }

    public Task(boolean runOnce) {
        this(runOnce, false);
    }

    public Task(final boolean runOnce, final boolean queue) {
        this.runOnce = runOnce;
        this.queue = queue;
        // The int cast keeps only the low 32 bits of the millisecond clock, so tasks made in the
        // same millisecond get the same id.
        this.id = (int) System.currentTimeMillis();
    }

    public Task(final Object data) {
        this(true, false);
        this.data = data;
    }

    public Task(final Object data, final boolean runOnce, final boolean queue) {
        this.runOnce = runOnce;
        this.queue = queue;
        this.data = data;
        this.id = (int) System.currentTimeMillis();

        new RuntimeException().printStackTrace();
    }

    public boolean runOnce() {
        return runOnce;
    }

    public boolean finished() {
        return finished;
    }

    public void restart() {
        finished = false;
    }

    public void finish() {
        finished = true;

        onFinished();
    }

    public void onFinished() {
    }

    // Returns the attached data and releases the reference to it
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        final T holder = (T) data;

        data = null;

        return holder;
    }

    public Task setData(final Object data) {
        this.data = data;

        return this;
    }

}
