/*
 * Runs real TaskQueueThread workers, and the tests wait on latches instead of sleeping. Each task
 * records the thread it ran on in ranOn and counts a latch down. The first test tracks a worker by
 * key, then cancels and ends it through the static methods. The second test queues tasks before
 * start() and checks a single pass.
 */
package io.syremex.tasks;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class TaskQueueThreadTest {
	final Thread[] ranOn = new Thread[1];

	Task task(CountDownLatch latch, boolean runOnce) {
		return new Task(runOnce) {
			@Override public void run() {
				ranOn[0] = Thread.currentThread();
				latch.countDown();
			}
		};
	}

	@Test public void keepAliveWorkerByKey() throws Exception {
		TaskQueueThread w = new TaskQueueThread("worker", 4, true).keepTrack("key");
		TaskQueueThread free = new TaskQueueThread("free", 4, true);
		CountDownLatch first = new CountDownLatch(1);
		w.queue(task(first, true));
		assertTrue(first.await(5, TimeUnit.SECONDS));
		Thread worker = ranOn[0];
		assertEquals("worker", worker.getName());
		assertFalse(TaskQueueThread.busy("key"));

		CountDownLatch repeats = new CountDownLatch(3);
		w.queue(task(repeats, false));
		// Wakes the worker until the repeating task has run three times, for up to 100 rounds of
		// 100 ms.
		for (int i = 0; i < 100 && !repeats.await(100, TimeUnit.MILLISECONDS); i++) w.wakeUp();
		assertEquals(0, repeats.getCount());
		assertTrue(TaskQueueThread.busy("key"));
		free.queue(task(new CountDownLatch(1), false));

		boolean[] called = new boolean[2];
		// Cancel by key calls the callback before it returns and leaves the untracked free worker
		// busy.
		TaskQueueThread.cancel("key", () -> called[0] = true);
		assertTrue(called[0]);
		assertFalse(TaskQueueThread.busy("key"));
		assertFalse(TaskQueueThread.busy("none"));
		assertTrue(free.busy());

		TaskQueueThread.finish("key", () -> called[1] = true);
		assertTrue(called[1]);
		worker.join(5000);
		assertFalse(worker.isAlive());
		free.exit();
	}

	@Test public void oneShotWorkerMakesOnePass() throws Exception {
		TaskQueueThread t = new TaskQueueThread("once", 2, false, false);
		// The latch counts the one-shot run, one run of the repeating task and the onFinish call.
		CountDownLatch runs = new CountDownLatch(3);
		Task once = task(runs, true);
		t.queue(once);
		t.queue(task(runs, false));
		t.onFinish(runs::countDown);
		t.start();
		assertTrue(runs.await(5, TimeUnit.SECONDS));
		ranOn[0].join(5000);
		assertFalse(ranOn[0].isAlive());
		assertTrue(once.finished());
		// Still busy, since the repeating task ran once and never finished.
		assertTrue(t.busy());
	}
}
