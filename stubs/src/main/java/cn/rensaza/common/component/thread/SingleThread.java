/*
 * Stand-in for the rensaza framework's SingleThread: a thread body that runs init() once, then
 * start() over and over until it is stopped. One runs per class: a new one (a module started
 * again) stops the one before. It also stops when the host moves to another web root.
 */
package cn.rensaza.common.component.thread;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.logger.TxnLogger;

public abstract class SingleThread implements Runnable, Serializable {
	private static final long serialVersionUID = 1L;
	private static final Map<Class<?>, SingleThread> running = new HashMap<>();
	protected static Logger log = TxnLogger.getLogger(SingleThread.class.getName());
	private final String rootPath = Config.getRootPath();
	private transient volatile Thread thread;
	private volatile boolean stopped;

	protected SingleThread() {
		synchronized (running) {
			SingleThread old = running.put(getClass(), this);
			if (old != null) old.stop();
		}
	}

	protected abstract void init();

	protected abstract void start() throws InterruptedException;

	/** Ends the loop; a sleeping thread is woken */
	public void stop() {
		stopped = true;
		Thread t = thread;
		if (t != null) t.interrupt();
	}

	public void run() {
		thread = Thread.currentThread();
		if (stopped) return;
		init();
		try {
			while (!stopped && rootPath != null && rootPath.equals(Config.getRootPath()))
				start();
		} catch (InterruptedException e) {
			log.info("线程已停止");
		} catch (RuntimeException e) {
			log.error("线程异常结束", e);
		}
	}
}
