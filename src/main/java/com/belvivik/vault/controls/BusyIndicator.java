/*
 * Declares what a control with a busy state must offer: a busy flag, busy content, and bindable
 * progress and message values.
 */
package com.belvivik.vault.controls;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

public interface BusyIndicator {
	boolean isBusy();
	void setBusy(boolean value);
	void setBusyContent(String message);
	void setBusyContent(Node content);
	void bindProgress(ObservableValue<? extends Number> progress);
	void bindBusyMessage(ObservableValue<? extends String> message);
}
