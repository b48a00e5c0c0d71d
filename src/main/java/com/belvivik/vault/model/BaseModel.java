/*
 * Base for models that report asynchronous work: one completion handler can be registered and is
 * called with an integer status when a subclass calls completed, alongside a progress property
 * that starts at 0.0.
 */
package com.belvivik.vault.model;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseModel {
    private static final Logger logger = LogManager.getLogger(BaseModel.class);

    /**
     * Holds at most one handler; setting a new one replaces the old, and null disables
     * notification.
     */
    private WorkCompleteHandler completionHandler = null;
    private DoubleProperty progress = new SimpleDoubleProperty(0.0);

    public DoubleProperty progressProperty() { return this.progress; }

    public void setOnWorkCompleted(WorkCompleteHandler handler) {
        this.completionHandler = handler;
    }

    protected void completed(int status) {
        // Copying to a local keeps the null check and the call on the same handler if the field is
        // replaced meanwhile.
        WorkCompleteHandler handler = this.completionHandler;
        if (handler != null) {
            try {
                handler.handle(status);
            } catch (Exception ex) {
                logger.warn("Failed to execute completion delegate.", ex);
            }
        }
    }

    public interface WorkCompleteHandler {
        void handle(int status);
    }
}
