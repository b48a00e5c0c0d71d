package com.belvivik.vault.document;

import com.belvivik.common.util.StringUtil;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PathFactory {

    private static final Logger logger = LogManager.getLogger(PathFactory.class);
    /**
     * Used to get the Remote path of a file.
     * @param remotePath
     * @return remotePath
     */
    public static String getFilePath(String remotePath) {
        logger.debug("getFilePath:{}", remotePath);
        remotePath = remotePath.replaceAll("/+$","");
        return StringUtil.sanitizePath("/" + remotePath);
    }

    /**
     * Used to generate the remote path of a file based on the directory and the filename
     */
    public static String getFilePath(String directory, String file) {
        file = file.replaceAll("/+$","");
        return StringUtil.sanitizePath("/" + directory + "/" + file);
    }

    /**
     * Used to get the remote path during a directory creation process.
     */
    public static String getDirectoryPath(String directory) {
        return StringUtil.sanitizePath("/" + directory + "/");
    }

    /**
     * Used to get remote path of a given directory and a dir name
     */
    public static String getDirectoryPath(String directory, String dirName) {
        return StringUtil.sanitizePath("/" + directory + "/" + dirName + "/");
    }

    /**
     * This method used to get local path of a file.
     */
    public static String getLocalPath(String[]... segments) {
        if(segments == null || segments.length == 0)
            return "";

        StringBuilder builder = new StringBuilder();

        // sanitize segments
        for(String[] segment : segments) {
            for(String item : segment) {
                if(item == null)
                    continue;
                item = item.replaceAll("[/\\\\]+$", "");
                if(item == null || item.equals(""))
                    continue;

                if(builder.length() > 0) {
                    builder.append(File.separatorChar);
                    item = item.replaceAll("[/\\\\]+$", "");
                }
                builder.append(item);
            }
        }

        // return path from valid segments
        return builder.toString();
    }

    public static String getDragAndDropPath(String dropLocalPath) {
        return dropLocalPath.substring(dropLocalPath.indexOf(':') + 1);
    }
}
