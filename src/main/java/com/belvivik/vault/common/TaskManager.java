package com.belvivik.vault.common;

import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manager for managing threads.
 *
 *
 */
public class TaskManager {
    private static final Logger logger = LogManager.getLogger(TaskManager.class);
    private static TaskManager _instance = null;
    private static final Object _lock = new Object();

    private ExecutorService _pool;
    private CoreServiceProxyManager proxyManager = new CoreServiceProxyManager();
    private int index = 0;

    /**
     * Creates an instance of TaskManager.
     */
    private TaskManager() {
        _pool = Executors.newCachedThreadPool((runnable) -> {
            Thread thread = new Thread(runnable);
            thread.setName("KryptosTask-" + getIndex());
            return thread;
        });

        CoreServiceProxyManager.setClientVersion("Kryptos Mac OS X 3.3.3");
    }

    /**
     * Gets an instance of TaskManager.
     *
     * @return a TaskManager
     */
    public static TaskManager getInstance() {
        if (_instance == null) {
            synchronized (_lock) {
                if (_instance == null) {
                    _instance = new TaskManager();
                }
            }
        }
        return _instance;
    }

    private int getIndex() {
        synchronized (_lock) {
            int i = index;
            index++;
            return i;
        }
    }

    /**
     * Gets proxy manager.
     *
     * @return proxy manager.
     */
    public CoreServiceProxyManager getProxyManager() {
        return proxyManager;
    }

    /**
     * Gets the current user credential.
     *
     * @return the current user credential
     */
    public CoreUserCredential getUserCredential() {
        return proxyManager.getUserCredential();
    }

    /**
     * Shuts down the task manager.
     *
     * @param timeout  The maximum time to wait for any active thread.
     * @param timeUnit The time unit of the timeout parameter.
     */
    public void shutdown(long timeout, TimeUnit timeUnit) {
        logger.info("Shutting down task manager.");
        synchronized (_lock) {
            try {
                List<Runnable> activeThreads = _pool.shutdownNow();
                logger.debug("Has {} active threads.", activeThreads.size());
                if (!activeThreads.isEmpty()) {
                    _pool.awaitTermination(timeout, timeUnit);
                }
                proxyManager.shutdown(timeout, timeUnit);
                logger.info("Task manager shut down.");
            } catch (Exception e) {
                logger.warn("Failed to shutdown.", e);
            } finally {
                _instance = null;
            }
        }
    }

    /**
     * Dispatches the specified task to a thread pool.
     *
     * @param task the task
     */
    public void dispatch(Task<?> task) {
        if (task == null) {
            return; // Nothing to do.
        }
        if (_pool.isShutdown()) {
            logger.warn("Thread pool has been shutdown.");
            return;
        }
        try {
            _pool.execute(task);
        } catch (RejectedExecutionException e) {
            // Normally already shutdown/terminating.
            logger.info("Thread was rejected.");
        } catch (Exception e) {
            logger.warn("Failed to dispatch task.", e);
        }
    }
}
