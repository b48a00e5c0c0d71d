/*
 * Finds and loads classpath resources through the class loader of a class the caller passes in,
 * and checks that paths are directories. The path lookup falls back to a source-tree path when the
 * resource is absent, and strips a leading module-name segment. Both loaders copy the whole
 * resource into memory before the resource stream closes, so what they return stays readable; each
 * returns null when the resource is missing or a read fails.
 */
package com.ralvadex.pdfsign.utils;

import com.belvivik.common.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class FileUtil {
    /**
     * This field is not final, so assigning it changes the prefix that getPathFromResources strips
     * from every later result.
     */
    public static String MODULE_NAME = "com.belvivik.vault";

    public static String getPathFromResources(Class clazz, String fileName)  {
        URL resourcePath = clazz.getClassLoader().getResource(fileName);
        System.out.println("In getPathFromResources resource: " + resourcePath);
        if(resourcePath == null) {
            // When the resource is absent, the result is a path relative to the working directory,
            // not an absolute path.
            return "src/main/resources/" +  fileName;
        }
        String strResourcePath = resourcePath.getPath();
        System.out.println("In getPathFromResources bf resourcePath: " +  strResourcePath);
        String strPrefix = "/" + MODULE_NAME + "/";
        System.out.println("In getPathFromResources strPrefix  " +  strPrefix);
        // For example, "/com.belvivik.vault/keys/a.p12" becomes "keys/a.p12", while a path without
        // that exact leading segment comes back unchanged.
        if(strResourcePath.startsWith(strPrefix))
        {
            System.out.println("In getPathFromResources strPrefix found");
            strResourcePath = strResourcePath.substring(strPrefix.length());
        }
        System.out.println("In getPathFromResources af resourcePath: " +  strResourcePath);

        return strResourcePath;
    }

    public static Reader getReaderFromResources(Class clazz, String fileName) {
        System.out.println("getReaderFromResources Working Directory = " + System.getProperty("user.dir"));
        ClassLoader classLoader = clazz.getClassLoader();
        Config.getInstance().getBuildType();
        String filePath = fileName;

        System.out.println("getReaderFromResources filePath: " + filePath);

        try (InputStream is = classLoader.getResourceAsStream(filePath)) {
            if (is == null) // no such resource: the callers read null as "not configured"
                return null;
            // The bytes are buffered in memory because try-with-resources closes the resource
            // stream before the caller reads.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            is.transferTo(baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            // The reader decodes with the platform default charset.
            return new InputStreamReader(bais);
        } catch (IOException e) {
            System.out.println("IOException in getStreamReaderFromResources fileName: " + fileName);
            return null;
        }
    }

    public static InputStream getInputStreamFromResources(Class clazz, String fileName) {
        System.out.println("getInputStreamFromResources Working Directory = " + System.getProperty("user.dir"));
        ClassLoader classLoader = clazz.getClassLoader();
        Config.getInstance().getBuildType();
        String filePath = fileName;

        System.out.println("getInputStreamFromResources filePath: " + filePath);

        try (InputStream is = classLoader.getResourceAsStream(filePath)) {
            if (is == null)
                return null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            is.transferTo(baos);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            // The caller gets an in-memory copy that needs no closing and is not tied to any
            // resource.
            return bais;
        } catch (IOException e) {
            System.out.println("IOException in getInputStreamFromResources fileName: " + fileName);
            return null;
        }
    }

    static public Boolean directoriesExist(String[] paths) {
        Boolean allExist = true;

        // The loop checks every path with no early exit, so an empty array gives true.
        for(String path : paths) {
            File directory = new File(path);
            if (!(directory.exists() && directory.isDirectory()))
                allExist = false;
        }

        return allExist;
    }
}
