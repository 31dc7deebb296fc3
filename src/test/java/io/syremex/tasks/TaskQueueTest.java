/*
 * Drives a TaskQueue from the test thread, which created it and runs its work. A plain add on that
 * thread runs the task at once, while adds from other threads, and queued tasks, wait for next().
 * Repeating tasks run on each next() until they call finish(), and cancel() drops everything
 * pending.
 */
package io.syremex.tasks;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TaskQueueTest {
	final List<String> log = new ArrayList<>();

	Task task(String name, boolean runOnce, boolean queue, int finishAt) {
		return new Task(runOnce, queue) {
			int runs;
			@Override public void run() {
				log.add(name + "@" + Thread.currentThread().getName());
				if (++runs == finishAt) finish();
			}
		};
	}

	@Test public void ownerRunsOthersWaitRepeatAndCancel() throws Exception {
		TaskQueue q = new TaskQueue(4);
		String me = Thread.currentThread().getName();
		q.add(() -> log.add("now@" + Thread.currentThread().getName()));
		assertEquals(List.of("now@" + me), log);
		assertFalse(q.busy());

		Thread other = new Thread(() -> q.add(task("later", true, false, 0)), "other");
		other.start();
		other.join();
		assertEquals(1, log.size());
		q.next();
		assertEquals("later@" + me, log.get(1));

		log.clear();
		Task repeat = task("r", false, false, 3);
		// The add itself is the first run, so two next() calls bring the count to 3 and end the
		// task; a further next() runs nothing.
		q.add(repeat);
		assertTrue(q.busy());
		q.next();
		q.next();
		assertTrue(repeat.finished());
		assertFalse(q.busy());
		q.next();
		assertEquals(3, log.size());

		log.clear();
		q.add(task("r", false, false, 0));
		q.add(task("queued", true, true, 0));
		Thread t = new Thread(() -> q.add(task("o", true, false, 0)));
		t.start();
		t.join();
		// Cancel drops the repeating r, the queued task and the one from the other thread, so
		// next() logs nothing beyond r's first run.
		q.cancel();
		q.next();
		assertEquals(List.of("r@" + me), log);
		assertFalse(q.busy());
	}

	@Test public void queuedTasksAndPassHook() throws Exception {
		TaskQueue q = new TaskQueue(2);
		int[] passes = {0};
		q.onFinish(() -> passes[0]++);
		Task queued = task("q", true, true, 0);
		q.add(queued);
		assertTrue(log.isEmpty());
		q.next();
		assertEquals(1, log.size());
		assertTrue(queued.finished());
		assertEquals(1, passes[0]);
		q.next();
		assertEquals(1, passes[0]);

		Task twice = task("twice", true, false, 0);
		// Adding the same task twice from another thread gives one run, on that thread, and next()
		// adds none.
		Thread t = new Thread(() -> { q.add(twice); q.add(twice); }, "adder");
		t.start();
		t.join();
		assertEquals("twice@adder", log.get(1));
		q.next();
		assertEquals(2, log.size());
	}
}
