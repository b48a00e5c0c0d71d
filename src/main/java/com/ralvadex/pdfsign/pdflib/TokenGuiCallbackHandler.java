/*
 * Supplies a token PIN to password callbacks: a configured non-empty password is used for every
 * callback, otherwise the user is asked through a JavaFX dialog. The dialog is built inside a
 * FutureTask that runs on the JavaFX application thread, and the caller blocks on its result.
 */
package com.ralvadex.pdfsign.pdflib;

import java.io.IOException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// PIN of the USB token: the configured one, else asked for in a dialog
public class TokenGuiCallbackHandler implements CallbackHandler {

    private static final Logger logger = LogManager.getLogger(TokenGuiCallbackHandler.class);

    private final String password;

    public TokenGuiCallbackHandler(String password) {
        this.password = password;
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (!(callback instanceof PasswordCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            PasswordCallback pc = (PasswordCallback) callback;
            // An empty configured password counts as none, so each password callback then opens
            // its own dialog.
            String pin = password != null && !password.isEmpty() ? password : askPin(pc.getPrompt());
            // Cancel or closing the dialog yields null, which is passed on as a null password
            // rather than an empty array.
            pc.setPassword(pin == null ? null : pin.toCharArray());
        }
    }

    private String askPin(String prompt) throws IOException {
        FutureTask<String> task = new FutureTask<>(() -> {
            PasswordField field = new PasswordField();
            Dialog<String> dialog = new Dialog<>();
            dialog.setTitle(SignPdfConfig.CREATOR);
            dialog.setHeaderText(prompt);
            dialog.getDialogPane().setContent(field);
            dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
            dialog.setResultConverter(b -> b == ButtonType.OK ? field.getText() : null);
            return dialog.showAndWait().orElse(null);
        });
        // On the FX thread the task must run inline, because calling get() there on a task queued
        // with runLater would never return. Off that thread, runLater hands the task over and
        // get() blocks until the dialog closes.
        if (Platform.isFxApplicationThread()) {
            task.run();
        } else {
            Platform.runLater(task);
        }
        try {
            return task.get();
        } catch (Exception e) {
            logger.error("Exception in TokenGuiCallbackHandler askPin", e);
            throw new IOException(e);
        }
    }
}
