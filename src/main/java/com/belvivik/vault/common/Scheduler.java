/*
 * Runs periodic background refreshes of the vault tree, inbox, outbox, users and circles through
 * one shared, lazily created instance. start schedules five fixed-delay jobs on a three-thread
 * pool, and stop clears the started flag and shuts the pool down. Each job returns early when no
 * user is logged in. Each job also catches its own exceptions, so a failure is only logged.
 */
package com.belvivik.vault.common;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.CircleProxy;
import com.belvivik.coreproxy.ws.proxy.UserProxy;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCircleRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserInfoRequest;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.controls.SubFolderFactory;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.proxy.DocumentProxy;
import com.belvivik.vaultproxy.ws.proxy.RightsProxy;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetInboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetOutboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.util.KryptosUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A schedule for scheduling of refreshing views.
 * <p/>
 * There is only one Scheduler.
 * 
 *
 */
public class Scheduler {
  private static final Logger logger = LogManager.getLogger(Scheduler.class);

  /** The singleton scheduler */
  private static Scheduler _instance = null;

  /** An object for locking */
  private static Object _locker = new Object();

  /** Whether the scheduler is started */
  private boolean started = false;

  /** The scheduled thread pool */
  private ScheduledExecutorService _executor = Executors.newScheduledThreadPool(3);

  /**
   * Returns an instance of Scheduler
   * 
   * @return an instance of Scheduler
   */
  public static Scheduler getInstance() {
    // The fast path skips the lock once the instance exists; the second null check inside the lock
    // stops two threads that both saw null from each creating a Scheduler.
    if (_instance != null) {
      return _instance;
    }

    synchronized (_locker) {
      if (_instance == null) {
        _instance = new Scheduler();
      }
    }
    return _instance;
  }

  private Scheduler() {
    logger.trace("Scheduler instantiated.");
  }

  /**
   * Starts the scheduler.
   */
  public synchronized void start() {
    // Repeated calls are ignored, so the jobs are scheduled only once while started.
    if (started) {
      return;
    }

    // An initial delay of 0 runs every job immediately. With a fixed delay the wait counts from
    // the end of each run, so a slow folder walk never overlaps itself. Five jobs share three
    // threads, so a job may wait for a free one.
    _executor.scheduleWithFixedDelay(() -> updateDocumentListing(), 0, 100, TimeUnit.MINUTES);
    _executor.scheduleWithFixedDelay(() -> updateInbox(), 0, 20, TimeUnit.MINUTES);
    _executor.scheduleWithFixedDelay(() -> updateOutbox(), 0, 20, TimeUnit.MINUTES);
    _executor.scheduleWithFixedDelay(() -> updateUsers(), 0, 1, TimeUnit.HOURS);
    _executor.scheduleWithFixedDelay(() -> updateCircles(), 0, 1, TimeUnit.HOURS);

    started = true;
    logger.info("Scheduler started.");
  }

  /**
   * Stops the scheduler.
   * <p/>
   * Interrupts running jobs and, if tasks are still queued, waits for up to 30 seconds for termination.
   */
  public synchronized void stop() {
    // Cleared before shutdown so that updateDocumentListing returns when it then sees status
    // 110001, instead of continuing the walk.
    started = false;
    try {
      // shutdownNow interrupts running jobs and returns the tasks that were queued but not
      // started; the timed wait happens only when that list is non-empty.
      List<Runnable> activeThreads = _executor.shutdownNow();
      logger.debug("Has {} active threads.", activeThreads.size());
      if (!activeThreads.isEmpty()) {
        _executor.awaitTermination(30, TimeUnit.SECONDS);
      }
      logger.info("Scheduler shut down.");
    } catch (Exception e) {
      logger.warn("Scheduler failed to shutdown.", e);
    }
  }

  /**
   * Updates the vault tree.
   */
  private void updateDocumentListing() {
    try {

      // Returning when logged out lets the job try again on its next run instead of failing on the
      // server call.
      var proxyManager = TaskManager.getInstance().getProxyManager();
      if (!proxyManager.isLoggedIn()) {
        return;
      }
      var proxy = new DocumentProxy(proxyManager);
      // Breadth-first walk of the folder tree, starting from the user's root path "/". Each folder
      // returned by a listing is queued and listed in turn.
      Queue<FolderInfo> queue = new LinkedList<>();
      FolderInfo rootFolder = new FolderInfo();
      rootFolder.setOwner(proxyManager.getUsername());
      rootFolder.setPath("/");
      queue.add(rootFolder);
      while (!queue.isEmpty()) {
        var current = queue.poll();
        // poll returns null only on an empty queue, which the loop condition already excludes; the
        // check covers a null element that was added to the queue.
        if (current == null) {
          continue;
        }

        ListFolderRequest request = new ListFolderRequest();
        request.setRefresh(true);
        request.setOwner(current.getOwner());
        request.setPath(current.getPath());
        request.setFolderId(current.getId());
        var result = proxy.doListFolder(request);

        int status = TaskUtil.getStatus(result);

        if (status == 0) {
          for (FolderInfo folder : result.getFolders()) {
            // A child folder returned without a path gets one built from the parent path and its
            // name, so its own listing request has a path. For example, parent /docs and name a
            // give /docs/a/ before sanitizePath.
            if (StringUtil.isNullOrEmpty(folder.getPath())) {
              folder.setPath(StringUtil.sanitizePath(current.getPath() + "/" + folder.getName() + "/"));
            }
            queue.add(folder);
          }
          // Only folders that already have a view object are reloaded. loadFiles goes through
          // Platform.runLater because JavaFX UI changes must run on the application thread, not on
          // this pool thread.
          SubFolder folder = SubFolderFactory.getInstance().find(current.getPath());
          if (folder != null) {
            Platform.runLater(() -> folder.loadFiles(true /* refresh */));
          }
        } else if (status == 110001) {
          if (!started) {
            // started is false only when the scheduler is being stopped,
            // Simply return when it is interrupted because of the scheduler is being stopped.
            // This will end updateDocumentListing().
            logger.info("Proxy worker interrupted. Scheduler stopped.");
            return;
          }
          // While the scheduler is still running, this is only logged and the loop continues with
          // the next queued folder.
          logger.warn("Proxy worker interrupted while scheduler is running. Retry.");
        } else {
          // Any other non-zero status means this folder's children are not queued, so its subtree
          // is not walked in this run.
          logger.warn("Listing failed with status {}", TaskUtil.getStatusMessage(result));
        }
      }
    } catch (Exception e) {
      // Catching here stops an exception from cancelling later runs, since a periodic task that
      // throws is never run again.
      logger.warn("Failed to refresh document listing", e);
    }
  }

  /**
   * Updates the inbox.
   */
  private void updateInbox() {
    try {
      var proxyManager = TaskManager.getInstance().getProxyManager();
      if (!proxyManager.isLoggedIn()) {
        return;
      }

      GetInboxItemsRequest request = new GetInboxItemsRequest();
      request.setRefresh(true);
      var proxy = new RightsProxy(proxyManager);
      var result = proxy.doGetInboxItems(request);
      // A non-zero status is only logged; the job then waits for its next run.
      var status = proxy.getStatus(result);
      if (status != 0) {
        logger.warn("Failed to refresh inbox. Status={}", StatusCode.toString(status));
      }
    } catch (Exception e) {
      logger.warn("Failed to refresh inbox", e);
    }
  }

  /**
   * Updates the outbox.
   */
  private void updateOutbox() {
    try {
      var proxyManager = TaskManager.getInstance().getProxyManager();
      if (!proxyManager.isLoggedIn()) {
        return;
      }

      GetOutboxItemsRequest request = new GetOutboxItemsRequest();
      request.setRefresh(true);
      var proxy = new RightsProxy(proxyManager);
      var result = proxy.doGetOutboxItems(request);
      var status = proxy.getStatus(result);
      if (status != 0) {
        logger.warn("Failed to refresh outbox. Status={}", StatusCode.toString(status));
      }
    } catch (Exception e) {
      logger.warn("Failed to refresh outbox", e);
    }
  }

  /**
   * Updates the list of users.
   */
  private void updateUsers() {
    try {
      var proxyManager = TaskManager.getInstance().getProxyManager();
      if (!proxyManager.isLoggedIn()) {
        return;
      }

      // Users are not refreshed when KryptosUtil.isKryptosCloud reports true for this session.
      if (KryptosUtil.isKryptosCloud(proxyManager)) {
        return;
      }

      GetUserInfoRequest request = new GetUserInfoRequest();
      // The request is limited to the company in the logged-in user's credential.
      request.getCriteria().setCompanyId(proxyManager.getUserCredential().getCompanyId());
      var proxy = new UserProxy(proxyManager);
      var result = proxy.doGetUserInfo(request);
      var status = proxy.getStatus(result);
      if (status != 0) {
        logger.warn("Failed to refresh user list. Status={}", StatusCode.toString(status));
      }
    } catch (Exception e) {
      logger.warn("Failed to refresh users", e);
    }
  }

  /**
   * Updates the list of circles.
   */
  private void updateCircles() {
    try {
      var proxyManager = TaskManager.getInstance().getProxyManager();
      if (!proxyManager.isLoggedIn()) {
        return;
      }

      // Same early exits as updateUsers: when logged out, or when isKryptosCloud is true.
      if (KryptosUtil.isKryptosCloud(proxyManager)) {
        return;
      }

      GetCircleRequest request = new GetCircleRequest();
      request.getCriteria().setCompanyId(proxyManager.getUserCredential().getCompanyId());
      var proxy = new CircleProxy(proxyManager);
      var result = proxy.doGetCircle(request);
      var status = proxy.getStatus(result);
      if (status != 0) {
        logger.warn("Failed to refresh circle list. Status={}", StatusCode.toString(status));
      }
    } catch (Exception e) {
      logger.warn("Failed to refresh circles", e);
    }
  }
}
