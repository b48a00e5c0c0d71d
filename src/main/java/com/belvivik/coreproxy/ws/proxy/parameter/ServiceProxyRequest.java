/*
 * Tracks a proxied service request's progress as a total and a progress count kept between zero
 * and the total, along with a refresh flag and a completion flag that can only be switched on
 * once. Total, progress and completion updates share one lock.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.util.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceProxyRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(ServiceProxyRequest.class);

	private boolean completed = false;
	private final Object completionLock = new Object[0];

	private long total = 0;
	private long progress = 0;
	private boolean refresh;

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	/**
	 * JsonIgnore keeps this check, which always returns true, out of the JSON that toString
	 * produces.
	 */
	@JsonIgnore
	public boolean isValid() {
		return true;
	}

	public long getTotal() {
		synchronized (completionLock) {
			return total;
		}
	}

	public void setTotal(long total) {
		synchronized (completionLock) {
			this.total = total;
			// A negative total is stored as 0.
			if (this.total < 0) {
				this.total = 0;
			}
		}
	}

	public long getProgress() {
		synchronized (completionLock) {
			return progress;
		}
	}

	public void setProgress(long progress) {
		synchronized (completionLock) {
			// Progress is clamped against the current total, so set the total first; with total
			// 10, setProgress(15) stores 10.
			this.progress = progress;
			if (this.progress < 0) {
				this.progress = 0;
			} else if (this.progress > total) {
				this.progress = total;
			}
		}
	}

	public void addProgress(long count) {
		synchronized (completionLock) {
			// A negative count lowers progress but never below zero; progress 3 plus -5 stores 0.
			this.progress += count;
			if (this.progress < 0) {
				this.progress = 0;
			} else if (this.progress > total) {
				this.progress = total;
			}
		}
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		try {
			synchronized (completionLock) {
				// Once completed is true, later calls cannot reset it to false.
				if (!this.completed) {
					this.completed = completed;
				}
			}
		} catch (Exception ex) {
			logger.warn("Failed to set completion.", ex);
		}
	}

	@Override
	public String toString() {
		return JsonUtil.toJsonString(this, true);
	}
}
