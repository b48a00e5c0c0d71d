/*
 * Stores JSON-serialised objects and raw byte data as files in a single cache folder, naming each
 * file by the hex MD5 digest of its key. Typed reads and writes pass through stream and
 * byte-buffer methods that map the target file into memory, while a cache container keeps a
 * key-to-path index that is updated on successful writes, reads and existence checks and consulted
 * when removing entries. One shared instance is obtained through getInstance; its constructor
 * fetches the container and sets the initialized flag, which most operations check before touching
 * disk. Every data method is synchronized on that instance, so its disk and index work happens one
 * call at a time.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.security.HashFunction;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.entity.CacheContainer;
import com.belvivik.coreproxy.ws.proxy.entity.ContainerFactory;
import com.belvivik.coreproxy.ws.proxy.entity.KeyPath;
import com.belvivik.coreproxy.ws.proxy.settings.CoreSettingsManager;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton cache; create it only through getInstance so that every caller shares one container
 * and one lock.
 */
public class CoreCache {
    private static final Logger logger = LogManager.getLogger(CoreCache.class);

    /**
     * Global switch shared by all instances: when false, the stream and buffer writes, get(key),
     * exists, remove, clear and getDataUsage return early, while the typed gets do not check it.
     */
    public static boolean ENABLED = true;

    /**
     * Number of delete attempts per file in remove; setRetry ignores negative values.
     */
    private int retry = 4;
    /**
     * Milliseconds to sleep after a failed write and after each failed delete attempt.
     */
    private int retryDelay = 500;
    /**
     * Read from the settings once when the instance is built; later changes to the settings do not
     * move this instance's files.
     */
    private String location = CoreSettingsManager.getInstance().getCachePath();
    /**
     * Stays false when the container could not be obtained, which makes most reads return null and
     * writes return false.
     */
    private boolean initialized = false;

    private static Object instanceLock = new Object();
    private static CoreCache instance = null;
    private CacheContainer container = null;

    /**
     * Prepares the container at construction, so initialized is already set when getInstance hands
     * out the instance.
     */
    protected CoreCache() {
        getStorage();
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        if (retry >= 0)
            this.retry = retry;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(int retryDelay) {
        if (retryDelay >= 0)
            this.retryDelay = retryDelay;
    }

    public String getLocation() {
        return location;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Fetches the container only when none is held yet; an exception is logged and leaves
     * initialized unchanged.
     */
    protected synchronized void getStorage() {
        logger.trace("Cache is located at: {}", location);

        try {
            if (container == null) {
                container = ContainerFactory.getInstance().getCacheContainer();
            }
            initialized = true;
        } catch (Exception e) {
            logger.error("Failed to initialize cache storage.", e);
        }
    }

    protected synchronized void releaseStorage() {
        if (container != null) {

        }
    }

    /**
     * The first check skips the lock once an instance exists; the second check inside the lock
     * stops two racing threads from each building one.
     */
    public static CoreCache getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CoreCache();
            }
            return instance;
        }
    }

    /**
     * Closes and drops the shared instance, so the next getInstance call builds a fresh one and
     * fetches the container again.
     */
    public static void releaseInstance() {
        if (instance != null) {
            synchronized (instanceLock) {
                if (instance != null) {
                    instance.close();
                    instance = null;
                }
            }
        }
    }

    public void close() {
        releaseStorage();
    }

    /**
     * Gets the cache container.
     */
    protected CacheContainer getCacheContainer() {
        return container;
    }

    /**
     * A null or empty key gives an empty path, which the callers treat as invalid; the key is
     * encoded with the platform default charset before hashing, so equal strings always map to the
     * same 32-character name.
     */
    public String getPath(String key) {
        if (StringUtil.isNullOrEmpty(key)) return "";

        byte[] bytes = key.getBytes();

        // The storage path is the hex MD5 digest of the key
        return StringUtil.getHexString(new HashFunction("md5").hash(bytes));
    }

    /**
     * Plain concatenation, so the file lies inside the cache folder only when the configured
     * location ends with a path separator.
     */
    protected String getFilePath(String path) {
        return location + path;
    }



    //==========================================================
    // Primary Interface - Putting objects into cache
    //==========================================================/

    /**
     * Puts the object into cache only if not already existing.
     */
    public synchronized boolean putIfNotExist(String key, Object obj) {
        if (StringUtil.isNullOrEmpty(key) || obj == null) {
            logger.warn("invalid key or object.");
            return false;
        }
        boolean result = false;

        // The existence check and the write happen under the same lock, so no other call on this
        // instance can create the file between them.
        String path = getPath(key);

        try {
            if (!_exists(path)) {
                result = put(key, obj);
            }
        } catch (Exception e) {
            logger.warn("Failed to write.");
        }
        return result;
    }

    /**
     * Puts the object into cache. Any existing data/objects will be replaced.
     */
    public synchronized boolean put(String key, Object obj) {
        if (StringUtil.isNullOrEmpty(key) || obj == null) {
            logger.warn("invalid key or object.");
            return false;
        }

        boolean result = false;
        try {
            InputStream is = null;
            try {
                // Serialises the object and writes exactly that many bytes, e.g. a 120-byte JSON
                // text gives a 120-byte file, so a shorter new value never leaves trailing bytes
                // from an older one.
                byte[] bytes = JsonUtil.toJson(obj);
                is = new ByteArrayInputStream(bytes);
                result = put(key, is, bytes.length);
            } finally {
                if (is != null)
                    is.close();
            }
        } catch (Exception e) {
            logger.error("Failed to save object at {}", key, e);
        }
        return result;
    }

    public synchronized <T> boolean update(String key, Class<T> clazz, Processor<T> processor) {
        return _update(key, clazz, null, processor);
    }

    public synchronized <T> boolean update(String key, TypeReference<T> typeRef, Processor<T> processor) {
        return _update(key, null, typeRef, processor);
    }

    /**
     * Read-modify-write: loads the stored object, lets the processor change it in place and stores
     * it again; a missing or unreadable entry returns false without calling the processor.
     */
    private synchronized <T> boolean _update(String key, Class<T> clazz, TypeReference<T> typeRef, Processor<T> processor) {
        if (!initialized) return false;
        if (StringUtil.isNullOrEmpty(key) || (clazz == null && typeRef == null) || processor == null) {
            logger.warn("Invalid input to _update()");
            return false;
        }

        boolean result = false;
        T obj = null;

        String path = getPath(key);
        logger.debug("Updating object at key={}, path={}", key, path);

        try {
            // A null clazz selects the TypeReference overload, which is how the two public update
            // variants share this method.
            obj = ((clazz == null) ? _get(path, typeRef) : _get(path, clazz));
            if (obj == null) {
                logger.debug("Object doesn't exist at {}", key);
                return false;
            }
            // Process object, e.g. modify
            processor.process(obj);
            // Written back through put, so the result is false when ENABLED is off even though the
            // read succeeded.
            result = put(key, obj);
        } catch (Exception e) {
            logger.warn("Failed to update object at {}", key, e);
        }

        return result;
    }

    //======================================================================
    // Interface - GETTING objects from cache
    //======================================================================/

    public synchronized <T> T get(String key, Class<T> clazz) {
        if (!initialized) return null;

        String path = getPath(key);
        logger.trace("Reading data at key={}, path={}", key, path);
        // The key-path index is refreshed only on a successful decode, so a failed read leaves the
        // index untouched.
        T data = _get(path, clazz);
        if (data != null)
            addKeyPathMapping(key, path);
        return data;
    }

    /**
     * Returns null for a missing file, an empty file or a decode failure; each case is only
     * logged, never thrown.
     */
    protected synchronized <T> T _get(String path, Class<T> clazz) {
        T obj = null;
        InputStream is = null;

        try {
            is = _get(path);
            // For a file stream available reports the bytes left, so a zero-length cache file is
            // skipped instead of being handed to the decoder.
            if (is != null && is.available() > 0) {
                obj = JsonUtil.decode(is, clazz);
            }
        } catch (FileNotFoundException fnfe) {
            logger.warn("File not found at: {}", path);
            // ignore
        } catch (Exception e) {
            logger.error("Failed to get data at {}", path, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logger.warn("Failed to close input stream.", e);
                }
            }
        }

        return obj;
    }


    public synchronized <T> T get(String key, TypeReference<T> typeRef) {
        if (!initialized) return null;

        String path = getPath(key);
        logger.trace("Reading data at key={}, path={}", key, path);
        T data = _get(path, typeRef);
        if (data != null)
            addKeyPathMapping(key, path);
        return data;
    }

    protected synchronized <T> T _get(String path, TypeReference<T> typeRef) {
        T obj = null;
        InputStream is = null;

        try {
            is = _get(path);
            // Same empty-file guard as the Class-based reader, here decoding into the generic
            // type.
            if (is != null && is.available() > 0) {
                obj = JsonUtil.decode(is, typeRef);
            }
        } catch (FileNotFoundException fnfe) {
            logger.warn("File not found at: {}", path);
            // ignore
        } catch (Exception e) {
            logger.error("Failed to get data at {}", path, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logger.warn("Failed to close input stream.", e);
                }
            }
        }

        return obj;
    }

    public synchronized boolean put(String key, byte[] buffer, long offset) {
        return put(key, buffer, offset, 0);
    }

    /**
     * Writes the first length bytes of the buffer at the given byte offset in the file, leaving
     * bytes outside that range unchanged; a length of 0 means the whole buffer.
     */
    public synchronized boolean put(String key, byte[] buffer, long offset, int length) {
        if (ENABLED == false || !initialized) return false;
        if (StringUtil.isNullOrEmpty(key) || buffer == null || buffer.length == 0 || offset < 0 || length < 0 || length > buffer.length) {
            logger.warn("Invalid key/buffer/offset/length.");
            return false;
        }
        // Example: a 64-byte buffer with length 0 writes 64 bytes; with length 16 only
        // buffer[0..15] is written, starting at the given offset.
        if (length == 0) length = buffer.length;

        boolean result = false;
        String path = getPath(key);
        String cachePath = getFilePath(path);

        logger.trace("Saving data buffer at key={}, cpath={}, length={}", key, cachePath, length);

        try {
            RandomAccessFile aFile = null;
            FileChannel input = null;

            try {

                File file = new File(cachePath);
                // Mode rwd makes every change to the file content go synchronously to the storage
                // device.
                aFile = new RandomAccessFile(file, "rwd");
                aFile.seek(offset);
                input = aFile.getChannel();
                // Mapping a region that extends past the end of the file enlarges the file to
                // cover it, so writing at an offset beyond the current size works.
                MappedByteBuffer target = input.map(FileChannel.MapMode.READ_WRITE, offset, length);

                target.put(buffer, 0, length);
                result = true;
            } catch (Exception e) {
                logger.warn("write(): unable to write file content at {}", path, e);
            } finally {
                // Make sure to close all file connections
                if (aFile != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        logger.warn("Failed to close file channel", e);
                    }
                    try {
                        aFile.close();
                    } catch (Exception e) {
                        logger.warn("Failed to close random access file", e);
                    }
                }
                // After a failure the thread sleeps retryDelay before returning false; the write
                // itself is not repeated.
                if (result == false && retryDelay > 0) {
                    try {
                        Thread.sleep(retryDelay);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            if (result)
                addKeyPathMapping(key, path);
        } catch (Exception e) {
            logger.error("Failed to save data buffer at {}", key, e);
            result = false;
        }
        return result;
    }


    public synchronized boolean put(String key, InputStream is, long length) {
        if (ENABLED == false || !initialized) return false;
        try {
            // An empty or already consumed stream is rejected here, so nothing is written and the
            // index is not touched.
            if (StringUtil.isNullOrEmpty(key) || is == null || is.available() <= 0) {
                logger.warn("Invalid key/stream.");
                return false;
            }
        } catch (IOException ioe) {
            logger.error("error accessing available() of inputstream", ioe);
            return false;
        }

        boolean result = false;
        String path = getPath(key);
        logger.trace("Putting stream at key={}, path={}", key, path);

        result = _put(path, is, length);

        if (result)
            addKeyPathMapping(key, path);
        return result;
    }

    /**
     * Sync adds to the file.
     */
    protected synchronized boolean _put(String path, InputStream is, long length) {
        // Replaces the whole file content: the file is sized to length and the stream is copied
        // into a memory map starting at byte 0.
        try {
            boolean result = false;

            String cachePath = getFilePath(path);
            logger.trace("Putting stream at path={}, cpath={}", path, cachePath);

            RandomAccessFile aFile = null;
            FileChannel input = null;

            try {
                File file = new File(cachePath);
                aFile = new RandomAccessFile(file, "rwd");
                // Truncates a longer old file, so its trailing bytes cannot survive under the new
                // value.
                aFile.setLength(length);
                input = aFile.getChannel();
                MappedByteBuffer target = input.map(FileChannel.MapMode.READ_WRITE, 0, length);

                long count = 0;
                // Copies one byte at a time until length bytes are written or the stream reports
                // nothing more available, whichever comes first.
                while (count < length && is.available() > 0) {
                    target.put((byte) is.read());
                    count++;
                }
                result = true;
            } catch (Exception e) {
                logger.warn("write(): unable to write file content at {}", path, e);
            } finally {
                // Make sure to close all file connections
                if (aFile != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        logger.warn("Failed to close file channel", e);
                    }
                    try {
                        aFile.close();
                    } catch (Exception e) {
                        logger.warn("Failed to close random access file", e);
                    }
                }
                if (result == false && retryDelay > 0) {
                    try {
                        Thread.sleep(retryDelay);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            return result;
        } catch (Exception e) {
            logger.error("Failed to save stream at {}", path, e);
            return false;
        }
    }

    /**
     * Returns an open stream that the caller must close; the existence check first also refreshes
     * or drops the index entry for this key.
     */
    public synchronized InputStream get(String key) {
        if (ENABLED == false || !initialized) return null;
        InputStream is = null;
        if (StringUtil.isNullOrEmpty(key)) {
            logger.warn("key cannot be null/empty.");
            return null;
        }

        if (exists(key) == false) {
            logger.trace("Cache key doesn't exist: {}", key);
            return null;
        }

        String path = getPath(key);
        logger.trace("Reading data from key={}, path={}", key, path);
        is = _get(path);
        return is;
    }

    protected synchronized InputStream _get(String path) {
        InputStream is = null;

        // A missing file is reported as null rather than as an exception, which lets the typed
        // readers treat it like an empty entry.
        try {
            String cachePath = getFilePath(path);
            logger.trace("Reading data from path={}, cpath={}", path, cachePath);
            File file = new File(cachePath);
            if (!file.exists()) {
                logger.info("File not found at {}=>{}", path, cachePath);
                return null;
            }
            is = new FileInputStream(file);
        } catch (Exception ex) {
            logger.error("Failed to open stream at " + path, ex);
        }
        return is;
    }




    public synchronized boolean exists(String key) {
        if (ENABLED == false || !initialized) return false;
        if (StringUtil.isNullOrEmpty(key)) {
            logger.warn("Invalid args to Cache.Exists()");
            return false;
        }

        boolean exists = false;

        String path = getPath(key);
        logger.trace("Checking storage for key={}, path={}.", key, path);

        // Besides answering the question, this keeps the index in step with disk: a hit records
        // the key and a miss removes any entry for the path.
        exists = _exists(path);

        if (exists) {
            logger.trace("Found key-path in storage: {} ==> {}.", key, path);
            addKeyPathMapping(key, path);
        } else {
            // remove stale key-path mapping.
            removeKeyPathMapping(path);
        }

        return exists;
    }

    /**
     * Checks existence of path.
     */
    private synchronized boolean _exists(String path) {
        boolean result = false;

        if (StringUtil.isNullOrEmpty(path)) {
            return false;
        }
        try {
            // Trailing slashes are removed so the path names a file rather than a directory.
            path = path.replaceAll("/+$", "");
            String cachePath = getFilePath(path);
            File file = new File(cachePath);
            return file.exists();
        } catch (Exception e) {
            logger.warn("Failed checking existence.", e);
        }
        return result;
    }

    public synchronized boolean remove(String key) {
        return remove(key, true);
    }

    /**
     * Removes all cached objects with specified key.
     */
    public synchronized boolean remove(String key, boolean recursive) {
        // Deletes the files listed by the container for this key and removes each index entry once
        // its file is gone.
        if (ENABLED == false || initialized == false) {
            logger.warn("Cache not enabled or not initialized.");
            return false;
        }

        if (StringUtil.isNullOrEmpty(key)) {
            logger.warn("key cannot be null/empty.");
            return false;
        }

        logger.trace("Removing key={} from cache {}", key, recursive ? "recursively" : "non-recursively");

        List<KeyPath> keyPaths = null;
        // The non-recursive branch asks the container for getKeyPath and the recursive one for
        // getKeyPaths; the returned list alone decides which files are deleted.
        if (recursive == false) {
            keyPaths = container.getKeyPath(key);
        } else {
            keyPaths = container.getKeyPaths(key);
        }

        int count = keyPaths.size();
        logger.trace("Found {} entries in key-path map", count);

        // No index entries means nothing to delete, which counts as success even if a file exists
        // on disk.
        if (count == 0) return true;
        boolean result = true;

        // Delete the keypath
        for (KeyPath keyPath : keyPaths) {
            Boolean _result = false;
            String uKey = keyPath.getKey();
            String cachePath = getFilePath(keyPath.getPath());
            try {
                // Each file gets up to retry attempts; with the defaults a stubborn file costs 4
                // attempts and 2 seconds of sleep.
                for (int i = 0; !_result && i < retry; i++) {
                    logger.trace("Remove(): key={}, cpath={}, retry={}", uKey, cachePath, i);
                    try {
                        File file = new File(cachePath);
                        // A failed delete of a file that no longer exists still counts as success,
                        // so a file removed by someone else does not block clearing its index
                        // entry.
                        if (!file.delete() && file.exists()) {
                            throw new IOException("Unable to delete " + cachePath);
                        }
                        _result = true;
                    } catch (Exception e) {
                        logger.error("Failed to remove {}", uKey, e);
                        if (retryDelay > 0) {
                            try {
                                Thread.sleep(retryDelay);
                            } catch (InterruptedException ie) {
                                logger.error("Interrupted exception while thread.sleep", ie);
                            }
                        }
                        // Any failed attempt makes the whole call return false, even when a later
                        // retry deletes the file.
                        result = false;
                        continue;
                    }
                }

                // The index entry is dropped only after its file is confirmed gone, so a file that
                // could not be deleted stays listed for a later remove.
                if (_result) {
                    container.deleteKeyPath(keyPath);
                }
            } catch (Exception e) {

            }

        }
        return result;
    }

    //==========================================================
    // Helpers
    //==========================================================/


    private boolean _isWithinMinutes(String path, int minutes) {
        // True while the last modification plus the given minutes has not passed yet; a missing
        // file is never within range.
        if (!_exists(path))
            return false;
        Date date = _getLastModified(path);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minutes);
        // Example: modified at 10:00 with minutes 30 gives 10:30, so at 10:20 this returns true
        // and at 10:31 false.
        return cal.getTime().compareTo(new Date()) >= 0;
    }

    public synchronized boolean isWithinMinutes(String key, int minutes) {
        return _isWithinMinutes(getPath(key), minutes);
    }

    private boolean _isWithinHours(String path, int hours) {
        if (!_exists(path))
            return false;

        Date date = _getLastModified(path);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Same test as the minute check, but adding hours to the modification time.
        cal.add(Calendar.HOUR, hours);
        return cal.getTime().compareTo(new Date()) >= 0;
    }

    public synchronized boolean isWithinHours(String key, int hours) {
        return _isWithinHours(getPath(key), hours);
    }


    public boolean _isWithinDays(String path, int days) {
        if (!_exists(path))
            return false;

        Date date = _getLastModified(path);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adds calendar days, so across a daylight-saving change one day is not always exactly 24
        // hours.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime().compareTo(new Date()) >= 0;
    }

    public synchronized boolean isWithinDays(String key, int days) {
        return _isWithinDays(getPath(key), days);
    }

    /**
     * Gets the lastmodified timestamp.
     */
    private Date _getLastModified(String path) {

        if (StringUtil.isNullOrEmpty(path)) {
            logger.warn("Path cannot be empty.");
            return new Date();
        }

        // Before initialization the current time is returned, so age checks would see a brand-new
        // file.
        if (!initialized) return new Date();

        String cachePath = getFilePath(path);
        File file = new File(cachePath);
        // Built from the file's modification time in milliseconds since the epoch.
        return new Date(file.lastModified());
    }

    public Date getLastModified(String key) {
        return _getLastModified(getPath(key));
    }


    protected synchronized void removeKeyPathMapping(String... keys) {
        if (keys == null || keys.length == 0) return;
        try {
            this.container.removeKeyPathUsingPaths(keys);
        } catch (Exception e) {
            logger.error("Failed to remov key-path {}", JsonUtil.toJsonString(keys));
            logger.error("Exception occurred ", e);
        }
    }

    /**
     * An entry is created only when the path has none yet, so the first key recorded for a path
     * stays in the index.
     */
    protected synchronized void addKeyPathMapping(String key, String path) {
        if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(path)) return;
        try {
            if (this.container.getKeyPathUsingPath(path) == null) {
                this.container.createKeyPathItem(key, path);
            }
        } catch (Exception e) {
            logger.error("Failed to add key-path {}-{}", key, path);
            logger.error("Exception occurred ", e);
        }
    }

    /**
     * Only makes sure the storage is initialized; the object itself is not removed.
     */
    public synchronized void deleteObject(Object obj) {
        if (obj == null) return;
        if (container == null) {
            getStorage();
        }
    }

    /**
     * Clears all data from cache.
     */
    public synchronized void clear() {
        // Deletes the entries of the cache folder named by the current settings and then empties
        // the container.
        if (!initialized || !ENABLED) return;
        String path = CoreSettingsManager.getInstance().getCachePath();
        File cacheFolder = new File(path);
        if (cacheFolder.exists() == false || cacheFolder.isDirectory() == false){
            logger.warn("Cache folder doesn't exist!");
            return;
        }

        for (File file : cacheFolder.listFiles()) {
            // Files whose names end in .db are kept.
            if (file.getName().endsWith(".db")) continue;

            try {
                file.delete();
            } catch (Exception e) {
                logger.debug("Failed to delete: ", e);
            }
        }

        // The index is cleared after the files, so it no longer lists any of the deleted paths.
        container.clearData();

    }

    /**
     * Gets the disk space/data usage caused by cache.
     */
    public long getDataUsage() {
        // Adds up the sizes of entries directly in the cache folder, .db files included; folders
        // below it are not walked into.
        if (!initialized || !ENABLED) return 0;
        String path = CoreSettingsManager.getInstance().getCachePath();
        File cacheFolder = new File(path);
        if (cacheFolder.exists() == false || cacheFolder.isDirectory() == false) {
            logger.warn("Cache folder doesn't exist!");
            return 0;
        }

        long bytes = 0;
        for (File file : cacheFolder.listFiles()) {
            try {
                if (file.exists()) {
                    bytes += file.length();
                }
            } catch (Exception e) {

            }
        }
        return bytes;
    }
}
