/*
 * Returns a path's last name without its final extension, splitting on either "\" or "/".
 * "C:\docs\report.v2.pdf" gives "report.v2", and ".profile" gives an empty string.
 */
package com.belvivik.vault.util;

import java.nio.file.Path;

public class FileNameUtil
{
    public static String getFileNameOnly(Path filePath) {
        // note that \ is only used for windows..
        String fileFullPathName = filePath.toString();
        String fileFullName = fileFullPathName.substring(Math.max(fileFullPathName.lastIndexOf("\\"), fileFullPathName.lastIndexOf("/"))+1);
        int idx = fileFullName.lastIndexOf('.');
        if (idx >= 0)
            return fileFullName.substring(0, idx);

        return fileFullName;
    }
}
