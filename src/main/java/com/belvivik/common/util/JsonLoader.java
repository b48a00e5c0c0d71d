/*
 * Loads a JSON document into an object of a given type by trying three sources in turn: a plain
 * file path, then the resource URL found through the thread context class loader, opened as a
 * file, then a resource stream from the type's own class loader. Each file attempt goes through
 * loadFromFile and moves on when it yields null; the decoding itself is done by JsonUtil.decode.
 */
package com.belvivik.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.util.Loader;
import org.apache.logging.log4j.util.LoaderUtil;

public class JsonLoader {

    private static final Logger logger = LogManager.getLogger(JsonLoader.class);

    public static <T> T load(String name, Class<T> type) {
        if (StringUtil.isNullOrEmpty(name)) {
            return null;
        }

        T t = loadFromFile(new File(name), type);
        if (t != null) {
            return t;
        }

        URL url = Loader.getResource(name, LoaderUtil.getThreadContextClassLoader());
        logger.trace("url: {}", url);
        if (url != null) {
            String path = null;
            try {
                // Paths need to be decoded
                path = URLDecoder.decode(url.getPath(), "UTF-8");
            }catch (Exception ex){
                ex.printStackTrace();
            }
            logger.trace("path: {}", path);
            if (path != null) {
                // A jar URL's path begins with file:, so that prefix is cut off before the rest is
                // tried as a file.
                if (path.startsWith("file:")) {
                    path = path.substring(5);
                    logger.trace("path: {}", path);
                }
                T retVal = loadFromFile(new File(path), type);
                if (retVal != null) {
                    return retVal;
                }
            }
        } else {
            logger.debug("No URL from name: {}", name);
        }

        // The info log and null below are reached only when this read throws IOException;
        // otherwise decode's result is returned as is, even if null.
        try (InputStream fin = type.getClassLoader().getResourceAsStream(name)) {
            return JsonUtil.decode(fin, type);
        } catch (IOException ioe) {
            logger.debug("Unable to read from resource stream by name: {}", name, ioe);
        }

        logger.info("Unable to load json: {}", name);
        return null;
    }

    public static <T> T loadFromFile(File file, Class<T> type) {
        // Null, missing, unreadable or non-regular files give null without any log; open or decode
        // IOExceptions also end in null.
        if (file != null && file.exists() && file.canRead() && file.isFile()) {
            try (FileInputStream is = new FileInputStream(file)) {
                T t = JsonUtil.decode(is, type);
                return t;
            } catch (FileNotFoundException fne) {
                logger.warn("File not found: {}", file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
