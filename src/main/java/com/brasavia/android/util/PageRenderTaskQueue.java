/*
 * Runs queued render tasks one at a time on a single daemon thread, preferring tasks whose page
 * equals the page the BrasaVia singleton currently shows. Producers call addTask or addTaskFirst,
 * which notify the worker waiting in getNextTask; the tasks list is the lock guarding all queue
 * access. start must run before tasks are processed and before stopOnIssueChange, whose interrupt
 * ends a worker blocked in wait by calling stop.
 */
package com.brasavia.android.util;

import android.util.Log;

import com.brasavia.android.BrasaVia;

import java.util.LinkedList;

public class PageRenderTaskQueue {
	private final String ME = "TaskQueue";

	/**
	 * volatile so a stop from another thread is seen by the worker loop.
	 */
	private volatile boolean running;
	private LinkedList<CustomRunnable> tasks = new LinkedList<CustomRunnable>();
	private Runnable internalRunnable = new InternalRunnable();
	private Thread thread;

	private class InternalRunnable implements Runnable {

		@Override
		public void run() {
			internalRun();
		}
	}

	/**
	 * Does nothing while running is true, so repeat calls such as from the dump methods don't
	 * spawn a second worker; running is set before the thread starts so its loop doesn't exit at
	 * once.
	 */
	public void start() {
		if (!running) {
			thread = new Thread(internalRunnable);
			thread.setDaemon(true);
			running = true;
			thread.start();
		}
	}

	/**
	 * Besides reading the count it wakes a waiting worker; with an empty queue that worker returns
	 * null and goes back to wait.
	 */
	public int size() {
		synchronized (tasks) {
			int toReturn = tasks.size();
			tasks.notify();
			return toReturn;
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

	public void dumpLastFiveTasks() {
		synchronized (tasks) {
			// Removes up to six tasks from the tail, since i runs from 5 down to 0, stopping early
			// when the queue empties; a queue of 10 keeps 4.
			for (int i = 5; i >= 0 && tasks.size() > 0; i--) {
				DebugLog.log("D",
						"dumpAllTasksAndRestart is dumping a thread from the queue");
				tasks.removeLast();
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

	public void addTask(CustomRunnable task) {
		DebugLog.log(ME, "addTask");

		synchronized (tasks) {
			tasks.addLast(task);
			tasks.notify();
		}
	}

	public void addTaskFirst(CustomRunnable task) {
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
			if (tasks.isEmpty()) {
				return null;
			}
			CustomRunnable toReturn = null;
			int counter = 0;

			// prefer a task for the page currently shown, rotating the queue at most 50 times
			if (tasks.peekFirst().page == BrasaVia.getInstance().pageShowed) {
				toReturn = tasks.removeFirst();
			} else {
				// Each pass moves the head to the tail. With no task for the shown page the loop
				// ends when counter reaches 51, so toReturn stays null and the head task is taken
				// below.
				do {
					counter++;
					CustomRunnable temp = tasks.removeFirst();
					tasks.addLast(temp);

				} while (tasks.peekFirst().page != BrasaVia.getInstance().pageShowed
						&& counter <= 50);
				if (counter <= 50)
					toReturn = tasks.removeFirst();
			}
			// Once the queue is non-empty a task is returned in every case: the match for the
			// shown page, or whatever is at the head after rotating.
			if (toReturn == null) {
				Log.d("D",
						"123456789987654321 (null bad) PROCESSING A RENDER FOR PAGE "
								+ tasks.peekFirst().page);

				return tasks.removeFirst();
			} else {
				Log.d("D", "123456789987654321 PROCESSING A RENDER FOR PAGE "
						+ toReturn.page);
				return toReturn;

			}
		}
	}

	/**
	 * Any Throwable from a task is logged and swallowed so one failing render doesn't end the
	 * worker; yield gives other threads a turn between tasks.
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
