/* Stand-in for the rensaza framework's ThreadMonitor: what each monitored thread is doing now. */
package cn.rensaza.common.component.trace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadMonitor {
	private static final Map<Thread, Data> monitors = new ConcurrentHashMap<>();

	/** The state of one monitored thread: its current action */
	public static class Data {
		private String action;

		public void setAction(String action) {
			this.action = action;
		}
	}

	public static void startMonitor(String name) {
		monitors.put(Thread.currentThread(), new Data());
	}

	/** The current thread's state (started on demand) */
	public static Data getData() {
		return monitors.computeIfAbsent(Thread.currentThread(), t -> new Data());
	}

	public static void stopMonitor() {
		monitors.remove(Thread.currentThread());
	}
}
