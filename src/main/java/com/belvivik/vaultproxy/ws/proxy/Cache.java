/*
 * Keeps one shared cache that stores document bytes in fixed 524288-byte slices, each under its
 * own key, and stores document info and directory listings as objects under derived keys. Reads
 * rebuild a byte range by walking its slice indices and trimming the first and last slice; writes
 * split a buffer along the same boundaries. Cached listing files are tracked in a key-to-path map
 * held by the cache container: addKeyPathMapping and removeKeyPathMapping maintain it, and
 * removeInfoListing deletes the mapped files, with retries, before dropping their entries. The
 * instance comes from getInstance, and releaseInstance closes it.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.CoreCache;
import com.belvivik.coreproxy.ws.proxy.entity.ContainerFactory;
import com.belvivik.coreproxy.ws.proxy.entity.KeyPath;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultcommon.data.DocumentDirectoryList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Cache extends CoreCache {

    private static final Logger logger = LogManager.getLogger(Cache.class);

    /**
     * Created lazily and shared by all callers; after releaseInstance clears it, the next
     * getInstance builds a fresh Cache.
     */
    private static Cache instance = null;
    private static Object instanceLock = new Object();

    private Cache() {
    }

    /**
     * The unlocked check is a fast path. The second check inside the lock makes sure racing
     * threads still create only one Cache.
     */
    public static Cache getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new Cache();
            }
            return instance;
        }
    }
    
    /**
     * Closes and clears under the same lock as creation, so a concurrent getInstance never returns
     * the instance while it is being closed.
     */
    public static void releaseInstance() {
        if (instance != null){
            synchronized ( instanceLock ) {
                if(instance != null){
                    instance.close();
                    instance = null;
                }
            }
        }
    }

    // documents are cached in slices of 512 KiB (524288 bytes)
    public byte[] getDocumentSlice(Document doc, long offset, int length) {
        // A disabled or uninitialized cache returns null, the same result as a cache miss.
        if (!ENABLED || !isInitialized()) {
            return null;
        }
        if (doc == null || offset < 0 || length <= 0) {
            logger.warn("Invalid doc/offset/length.");
            return null;
        }
        logger.trace("Get slice: {}{} offset={}, length={}", doc.getOwner(), doc.getPath(), offset, length);
        byte[] buf = new byte[length];
        // Slice indices are inclusive. For example, offset 600000 and length 500000 give start
        // 600000/524288 = 1 and end 1099999/524288 = 2.
        long sliceIdxStart = (offset) / 524288L;
        long sliceIdxEnd = (offset + length - 1) / 524288L;
        int bufIdx = 0;
        for (long i = sliceIdxStart; i <= sliceIdxEnd; ++i) {
            String sliceCacheKey = CacheKeyFactory.getDocumentSliceKey(doc, i);
            // If any slice in the range is missing, the whole request is a miss and no partial
            // bytes are returned.
            if (!exists(sliceCacheKey)) {
                logger.info("Slice not found in cache.");
                return null;
            }

            int sliceOffset = 0;
            int sliceLength = 524288;
            // In the example, the first slice is read from 600000-524288 = 75712, so its length
            // becomes 524288-75712 = 448576.
            if (i == sliceIdxStart && (offset % 524288L != 0)) {
                sliceOffset = (int) (offset % 524288L);
                sliceLength = 524288 - sliceOffset;
            }
            // The last slice stops at (offset+length) % 524288. In the example, 1100000 % 524288 =
            // 51424, so 448576+51424 = 500000 bytes in total. When start equals end, both trims
            // apply to the same slice.
            if (i == sliceIdxEnd && ((offset + length) % 524288L != 0)) {
                sliceLength -= (int) (524288L - ((offset + length) % 524288L));
            }

            if (sliceLength <= 0) {
                logger.warn("slice index/length is screwed up.");
                return null;
            }
            byte[] sliceBuf = new byte[sliceLength];
            try {
                InputStream is = null;
                try {
                    is = get(sliceCacheKey);
                    // An empty stream is treated as a miss.
                    if (is == null || is.available() == 0) {
                        return null;
                    }

                    is.skip(sliceOffset);
                    is.read(sliceBuf, 0, sliceLength);

                    // bufIdx grows by each slice's length, so the trimmed slices land back to back
                    // in buf.
                    for (int j = 0; j < sliceLength; ++j) {
                        buf[bufIdx + j] = sliceBuf[j];
                    }
                }finally {
                    if (is != null) {
                        is.close();
                    }    
                }
            } catch (Exception e) {
                // An exception on any slice throws away all the bytes gathered so far.
                logger.error("Failed to read document slice.", e);
                return null;
            }
            bufIdx += sliceLength;
        }
        return buf;
    }

    /**
     * A length of 0 means the whole buffer.
     */
    public boolean putDocumentSlice(Document doc, byte[] buf, long offset) {
        return putDocumentSlice(doc, buf, offset, 0);
    }

    public boolean putDocumentSlice(Document doc, byte[] buf, long offset, int length) {
        if (!ENABLED) {
            return false;
        }
        // A negative length is rejected, but 0 is allowed because it stands for buf.length below.
        if (doc == null || buf == null || buf.length == 0 || offset < 0 || length < 0) {
            logger.warn("Invalid doc/buffer/offset/length");
            return false;
        }
        if (length > buf.length) {
            logger.warn("Length cannot be greater than buffer size.");
            return false;
        }
        if (length == 0) {
            length = buf.length;
        }

        // Same slicing as the read path. For example, offset 524000 with 1000 bytes covers slices
        // 0 and 1: 288 bytes go to slice 0 at in-slice offset 524000, and 525000 % 524288 = 712
        // bytes go to slice 1 at offset 0.
        long sliceIdxStart = (offset) / 524288L;
        long sliceIdxEnd = (offset + length - 1) / 524288L;
        boolean ret = true;
        int bufIdx = 0;
        for (long i = sliceIdxStart; i <= sliceIdxEnd; ++i) {
            int sliceOffset = 0;
            int sliceLength = 524288;
            if (i == sliceIdxStart && (offset % 524288L != 0)) {
                sliceOffset = (int) (offset % 524288L);
                sliceLength = 524288 - sliceOffset;
            }
            if (i == sliceIdxEnd && ((offset + length) % 524288L != 0)) {
                sliceLength -= (int) (524288L - ((offset + length) % 524288L));
            }
            if (sliceLength <= 0) {
                logger.warn("slice index/length is screwed up.");
                return false;
            }

            byte[] sliceBuf = new byte[sliceLength];

            for (int j = 0; j < sliceLength; ++j) {
                sliceBuf[j] = buf[bufIdx + j];
            }

            String sliceCacheKey = CacheKeyFactory.getDocumentSliceKey(doc, i);
            logger.info("sliceCacheKey={}", sliceCacheKey);
            // The in-slice offset and length go to put along with the bytes. The method stops at
            // the first failed slice, and slices written before it stay in the cache.
            ret = put(sliceCacheKey, sliceBuf, sliceOffset, sliceLength);
            if (!ret) {
                logger.info("Failed writing to {}, offset={}, length={}", sliceCacheKey, sliceOffset, sliceLength);
                return false;
            } else {
                logger.info("Written to {}, offset={}, length={}", sliceCacheKey, sliceOffset, sliceLength);
            }
            bufIdx += sliceLength;
        }
        return ret;
    }

    public boolean removeDocument(Document doc) {
        return remove(CacheKeyFactory.getDocumentKey(doc));
    }

    // document info
    public boolean putDocumentInfo(Document doc) {
        return put(CacheKeyFactory.getDocumentInfoKey(doc), doc);
    }

    public Document getDocumentInfo(Document doc) {
        return get(CacheKeyFactory.getDocumentInfoKey(doc), Document.class);
    }

    public boolean removeDocumentInfo(Document doc) {
        return remove(CacheKeyFactory.getDocumentInfoKey(doc));
    }

    // document list
    public boolean putListing(String owner, String path, DocumentDirectoryList dir) {
        return put(CacheKeyFactory.getDocumentListInfoKey(owner, path), dir);
    }

    public boolean existsListing(String owner, String path) {
        return exists(CacheKeyFactory.getDocumentListInfoKey(owner, path));
    }

    public DocumentDirectoryList getListing(String owner, String path) {
        return get(CacheKeyFactory.getDocumentListInfoKey(owner, path), DocumentDirectoryList.class);
    }


    /**
     * Hands p to the inherited update, together with the listing key and the DocumentDirectoryList
     * type, and returns update's result.
     */
    public boolean updateListing(String owner, String path, Processor<DocumentDirectoryList> p){
        logger.trace("Updating document directory list at {}{}", owner, path);
        return update(CacheKeyFactory.getDocumentListInfoKey(owner, path), DocumentDirectoryList.class, p);
    }

    /**
     * Removes the cached document list / info files of the given owner and path.
     */
    public boolean removeInfoListing(String owner, String path) {
        if (!ENABLED || !isInitialized()) {
            return false;
        }
        if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path)) {
            logger.warn("null owner/path");
            return false;
        }
        // This Document holds only owner, path and a version of -1. It exists solely to derive the
        // document key used to look up the mapped files.
        Document doc = new Document();
        doc.setOwner(owner);
        doc.setPath(path);
        doc.setVersion(-1);
        return removeInfoListing(CacheKeyFactory.getDocumentKey(doc));
    }

    /**
     * Synchronized on the instance, like the key-path add and remove methods, so the map cannot
     * change between the lookup and the deletion here.
     */
    protected synchronized boolean removeInfoListing(String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            logger.warn("key cannot be null/empty.");
            return false;
        }
        logger.info("removing info listing at key={}", key);
        boolean ret = false;
        try {
            // get path that mapped to this key
            List<KeyPath> keypaths = ContainerFactory.getInstance().getCacheContainer().getKeysToBeRemoved(key);
            // If no paths are mapped to the key, there is nothing to delete, and that counts as
            // success.
            if (keypaths.size() == 0) {
                logger.info("No info listing entries in key path map is found for key {}", key);
                return true;
            }
            // delete the file cached
            for (int tries = 0; !ret && tries < getRetry(); ++tries) {
                try {
                    for (KeyPath rec : keypaths) {
                        logger.info("Deleting info listing file at key={}, path={}", rec.getKey(), rec.getPath());
                        // A failed delete only counts as an error if the file still exists
                        // afterwards.
                        if (new File(getFilePath(rec.getPath())).delete()) {
                            logger.debug("Successfully deleted {}", rec.getPath());
                        } else if (new File(getFilePath(rec.getPath())).exists()) {
                            throw new IOException("Unable to delete " + rec.getPath());
                        }
                    }
                    ret = true;
                } catch (Exception e) {
                    logger.error("Failed to delete info listing at {}", key, e);
                }
                if (!ret && getRetryDelay() > 0) {
                    Thread.sleep(getRetryDelay());
                }
            }
            // remove from map
            if (ret) {
                for (KeyPath rec : keypaths) {
                    getCacheContainer().deleteKeyPath(rec);
                }
            }

        } catch (Exception e) {
            logger.error("Exception occured ", e);
            return false;
        }

        if (!ret) {
            logger.error("Failed to remove document info listing at {}", key);
        }
        return ret;
    }

    /**
     * Removes the key-path mappings of the given paths.
     */
    @Override
    protected synchronized void removeKeyPathMapping(String ... paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        
        // Failures are only logged; callers get no signal that the mappings remain.
        try {
            getCacheContainer().removeKeyPathUsingPaths(paths);
        } catch (Exception e) {
           logger.error("Failed to remov key-path {}", JsonUtil.toJsonString(paths));
           logger.error("Exception occurred ", e);
        }  
    }

    /**
     * Maps a path to a key, unless the path is already mapped, so that it can be deleted later.
     */
    @Override
    protected synchronized void addKeyPathMapping(String key, String path){
       
        if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(path)) {
            return;
        }
        
        // If a path is already mapped, the existing key is kept and no duplicate entry is created
        // for it.
        try {
            KeyPath item =  getCacheContainer().getKeyPathUsingPath(path);
            if ( item == null) {
                getCacheContainer().createKeyPathItem(key, path);
            }
        } catch (Exception e) {
            logger.error("Failed to add key-path {}-{}", key, path);
            logger.error("Exception occurred ", e);
        }  
    }

}
