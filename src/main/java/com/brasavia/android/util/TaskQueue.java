/*
 * Runs Runnables one at a time in FIFO order on a single daemon worker thread, with addTaskFirst
 * letting a task jump the queue. The tasks list is both the lock and the wait/notify monitor:
 * adders notify, and getNextTask waits while the queue is empty. start must run before tasks are
 * processed and before stopOnIssueChange, whose interrupt ends a blocked wait and stops the loop.
 */
package com.brasavia.android.util;

import java.util.LinkedList;

public class TaskQueue {
	private final String ME = "TaskQueue";

	private boolean running;
	private LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private Runnable internalRunnable = new InternalRunnable();
	private Thread thread;

	private class InternalRunnable implements Runnable {

		@Override
		public void run() {
			internalRun();
		}
	}

	public void start() {
		if (!running) {
			thread = new Thread(internalRunnable);
			thread.setDaemon(true);
			running = true;
			thread.start();
		}
	}

	public void dumpAllTasksAndRestart() {
		synchronized (tasks) {
			while (!tasks.isEmpty()) {
				DebugLog.log("D",
						"dumpAllTasksAndRestart is dumping a thread from the queue");
				tasks.removeFirst();
			}
		}
		start();
	}

	public void stop() {
		running = false;
	}

	public void stopOnIssueChange() {
		thread.interrupt();
	}

	public void addTask(Runnable task) {
		DebugLog.log(ME, "addTask");

		synchronized (tasks) {
			tasks.addLast(task);
			tasks.notify();
		}
	}

	public void addTaskFirst(Runnable task) {
		DebugLog.log(ME, "addTask");

		synchronized (tasks) {
			tasks.addFirst(task);
			tasks.notify();
		}
	}

	private Runnable getNextTask() {
		DebugLog.log(ME, "getNextTask");
		synchronized (tasks) {
			if (tasks.isEmpty()) {
				try {
					tasks.wait();
				} catch (InterruptedException e) {
					DebugLog.logError(ME, "Task interrupted");
					stop();
				}
			}

			// Null comes back after a wake-up with nothing queued, such as an interrupt;
			// internalRun then skips running and re-checks running.
			return tasks.isEmpty() ? null : tasks.removeFirst();
		}
	}

	/**
	 * Task exceptions are logged and dropped so the worker keeps going; stop takes effect only
	 * after the current task ends and the loop re-checks running.
	 */
	void internalRun() {
		while (running) {
			Runnable task = getNextTask();
			try {
				if (task != null) {
					task.run();
				}
				Thread.yield();
			} catch (Throwable e) {
				DebugLog.logError(ME, "Task threw an exception");
			}
		}
	}

}
