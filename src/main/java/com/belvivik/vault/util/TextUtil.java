/*
 * Small text helpers: trimming a text field's content while passing null through, and turning a
 * string into a UTF-8 byte stream.
 */
package com.belvivik.vault.util;

import com.belvivik.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javafx.scene.control.TextField;

public class TextUtil {
    public static String trim(TextField textField) {
        String s = (textField == null) ? null : textField.getText();    
        return (s == null) ? null : s.trim();
    }

    public static InputStream getInputStream(String s) {
        // Null or empty input gives an empty stream rather than null.
        if (StringUtil.isNullOrEmpty(s)) {
            return new ByteArrayInputStream(new byte[0]);
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return new ByteArrayInputStream(bytes);
    }
}
