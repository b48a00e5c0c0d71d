/*
 * Exposes a document's cached content as a byte stream that is decrypted on demand, one
 * 524288-byte slice at a time. Each slice is found in Cache under a key from CacheKeyFactory and
 * read fully. It is decrypted with the xts cipher at its absolute byte offset and kept in a
 * one-entry LocalCache. position is the single cursor: setPosition and setSliceIndex derive the
 * slice index and in-slice offset from it. setPosition drops the loaded slice when the cursor
 * enters a different slice, so the next read reloads. The constructor may read the last slice once
 * to correct the stream length before any caller reads.
 */
package com.belvivik.vaultproxy.ws.proxy.util;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.EncryptionCommand;
import com.belvivik.common.util.FileUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultproxy.ws.proxy.Cache;
import com.belvivik.vaultproxy.ws.proxy.CacheKeyFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecureCacheInputStream extends InputStream
{
    private static final Logger logger = LogManager.getLogger(SecureCacheInputStream.class);
    private Certificate cert;
    private Document  doc;
    /**
     * Decrypted bytes of slice sliceBufferIndex; null means no slice is loaded and the next read
     * must fetch one.
     */
    private byte[] sliceBuffer = null;
    private int sliceOffset = 0;
    /**
     * Stream length in bytes; starts as the document's total size and may be changed by the
     * constructor's last-slice check.
     */
    private long length = 0;
    private long position = 0;
    private long sliceIndex = 0;
    /**
     * Starts at 1 while sliceIndex starts at 0, so the first read sees a mismatch and loads slice
     * 0.
     */
    private long sliceBufferIndex = 1;
    private CryptoEngine cryptoEngine = null;

    /**
     * Remembers the cache key for each slice index so each key is built once per stream.
     */
    private Map<Long, String> sliceNames;
    /**
     * Holds decrypted slices; capacity 1 keeps only the most recent slice strongly referenced.
     */
    private LocalCache<String, byte[]> slices;

    public SecureCacheInputStream(Document document, Certificate certificate) throws IOException
    {
        if(document == null || certificate == null)
            throw new IllegalArgumentException("Doc and cert cannot be null");

        logger.debug("Has document: {}", JsonUtil.toJsonString(document));
        logger.debug("Has cert: {}", certificate != null);

        cert = certificate;
        doc = document;
        length = doc.getTotalSize();
        cryptoEngine = CryptoEngine.getInstance();

        // Bytes in the last, partial slice; e.g. a total size of 1048580 gives 4, so the last
        // slice is slice 2 starting at byte 1048576.
        long modSize = doc.getTotalSize() % 524288L;
        sliceNames = new HashMap<>();
        slices = new LocalCache<>(1);

        // A short last slice may be stored padded; read it once to learn the real stream length.
        if (modSize > 0 && modSize <= 16)
        {
            // Seek to the start of the last slice and read one byte, which loads and decrypts that
            // whole slice into sliceBuffer.
            setPosition(doc.getTotalSize() - modSize);
            read();
            if (sliceBuffer != null)
            {
                // When the decrypted last slice is not exactly modSize bytes, length is rebuilt
                // from its real size; continuing the example, a 16-byte slice gives 1048576 + 16 =
                // 1048592.
                if (sliceBuffer.length != modSize)
                {
                    // the data should be, in some form - aligned to 16.
                    length = doc.getTotalSize() - modSize + sliceBuffer.length;
                    logger.debug("Adjusted stream length from {} to {}.", doc.getTotalSize(), length);
                }
            }
            // Rewind so callers start at byte 0; this drops the loaded slice unless the document
            // has only one slice.
            setPosition(0);
        }


        logger.debug("Secure stream length: {}", length);
    }

    @Override
    public int read() throws IOException
    {

        // Reads at or past the possibly adjusted length report end of stream with -1.
        if (position >= length)
        {
            logger.debug("End-of-stream reached.");
            return -1;
        }

        // Fast path: the wanted byte is already in the loaded slice, so no cache lookup or
        // decryption happens.
        if (sliceBuffer != null && sliceIndex == sliceBufferIndex && sliceOffset < sliceBuffer.length)
        {
            int value = (int)(sliceBuffer[sliceOffset] & 0xff);
            // setPosition also clears sliceBuffer when this byte was the slice's last, so the
            // following read loads the next slice.
            setPosition(getPosition() + 1);
            setSliceIndex();

            logger.debug("Reading byte from pos:{} for file:{} from current slice:{}: value={}", position-1, doc.getName(), sliceIndex, Integer.toHexString(value));
            return value;
        }

        byte[] outBuffer = new byte[1];
        // Otherwise the one-byte bulk read loads and decrypts the needed slice, leaving it in
        // sliceBuffer for later fast-path reads.
        int rc = this.read(outBuffer, 0,  1);

        setSliceIndex();
        if (rc > 0)
        {

            return outBuffer[0] & 0xff;
        }

        return -1;
    }

    public int available() throws  IOException
    {
        int available = (int)(length - position);
        logger.debug("Available called : {}", available);
        return available;
    }

    public void close() throws IOException
    {
        logger.debug("SCIS close()");
        super.close();
        // Empties both LocalCache tiers directly and drops the decrypted data and document
        // references held by this stream.
        sliceNames.clear();
        slices.MRUdata.clear();
        slices.LRUdata.clear();
        sliceBuffer = null;
        cryptoEngine = null;
        doc = null;

    }

    public int read(byte[] outBuffer, int outOffset, int count) throws  IOException
    {
        if (outBuffer == null || outOffset < 0 || count < 0 || outOffset + count > outBuffer.length)
        {
            throw new IllegalArgumentException("Invalid buffer/offset.");
        }

        long pos = position;
        logger.debug("Reading {} bytes from position={}, output offset={}, count={}", count, pos, outOffset, count);

        if (position >= length)
        {
            return -1;
        }

        if (count == 0)
        {
            return 0;
        }

        // Clamp the request at length; e.g. 100 bytes asked for at position length-40 copies only
        // 40.
        if (count + position > length)
        {
            count = (int)(length - position);
        }

        final int len = count;


        int total = 0;
        // Each pass copies at most up to the end of the current slice; e.g. reading 1000 bytes at
        // position 524000 copies 288 from slice 0, then setPosition moves to slice 1 and drops the
        // buffer, and the second pass loads slice 1 and copies 712.
        while (total < len)
        {
            int totalRemaining = (int)(len - total);
            int sliceRemaining = (int)(524288 - sliceOffset);
            int lenToRead = (totalRemaining >= sliceRemaining) ? sliceRemaining : totalRemaining;
            logger.debug("Total remaining={}, sliceRemaining={}, bytesToRead={}", totalRemaining, sliceRemaining, lenToRead);

            // A slice is loaded when none is held or the held one belongs to another index.
            if (sliceIndex != sliceBufferIndex || sliceBuffer == null)
            {
                logger.debug("Loading slice {}", sliceIndex);
                if (!sliceNames.containsKey(sliceIndex))
                {
                    String sliceName = CacheKeyFactory.getDocumentSliceKey(doc, sliceIndex);

                    logger.info("Getting slice | index : {}, key : {}", sliceIndex, sliceName);
                    logger.debug("Slice file: {}", Cache.getInstance().getPath(sliceName));
                    sliceNames.put(sliceIndex, sliceName);
                }

                String sliceKey = sliceNames.get(sliceIndex);
                // The LocalCache is checked before Cache, so a slice still held there is not read
                // and decrypted again.
                sliceBuffer = slices.tryGet(sliceKey);
                if (sliceBuffer == null)
                {

                    InputStream is = Cache.getInstance().get(sliceKey);
                    if(is == null)
                    {
                        logger.warn("Failed to get input stream for cache key: {}", sliceKey);
                        throw new IOException("Failed to open stream.");
                    }

                    sliceBuffer = FileUtil.readStreamToByteArray(is);
                    if (sliceBuffer == null)
                    {
                        logger.warn("Unable to read from slice {}", sliceIndex);
                        throw new IOException("Failed to read from slice " + sliceIndex);
                    }

                    // Decrypt with xts using the slice's absolute byte offset in the document, so
                    // slice 2 is decrypted with offset 1048576.
                    EncryptionCommand ec = new EncryptionCommand(false); // decrypt
                    ec.setCipherName("xts");
                    ec.setOffset(sliceIndex * 524288L);
                    ec.setData(sliceBuffer);
                    ec.setCertificate(cert);
                    DataObject result = null;
                    try
                    {
                        result = cryptoEngine.doCrypto(ec);
                    }
                    catch (CryptoEngine.CryptoEngineException e)
                    {
                        e.printStackTrace();
                        throw new IOException("Failed to decrypt slice " + sliceIndex);
                    }

                    if (result == null || result.getData() == null)
                    {
                        throw new IOException("Failed to decrypt slice " + sliceIndex);
                    }

                    sliceBuffer = (byte[])result.getData();
                    // The decrypted bytes are cached, not the stored ones, so later hits skip
                    // decryption.
                    slices.set(sliceKey, sliceBuffer);
                }

                sliceBufferIndex = sliceIndex;
                logger.debug("Loading completed for slice {}", sliceIndex);
            }

            int bytesToRead = lenToRead;
            // A decrypted slice can be shorter than the requested span; only the bytes it holds
            // are copied.
            if (sliceBuffer.length < sliceOffset + lenToRead)
            {
                logger.warn("Not enough data in slice {}", sliceIndex);
                bytesToRead = sliceBuffer.length - sliceOffset;
            }

            try
            {
                long sliceIdx = sliceIndex;
                int baseOffset = outOffset;
                System.arraycopy(sliceBuffer, sliceOffset, outBuffer, outOffset, bytesToRead);

                outOffset += bytesToRead;
                total += bytesToRead;
                setPosition(getPosition() + bytesToRead);
                setSliceIndex();

                // At most the first 10 copied bytes are hex-logged.
                byte[] xxx = Arrays.copyOfRange(outBuffer, baseOffset, baseOffset +
                        ( (bytesToRead > 10) ? 10 :bytesToRead));
                logger.debug("Read {} bytes {}-{} for file:{} from slice:{}. Values={}", bytesToRead, pos, position-1, doc.getPath(), sliceIdx,
                        StringUtil.getHexString(xxx));

                logger.debug("Current position={}, sliceIndex={}", getPosition(), sliceIndex);

            }
            catch (Exception e)
            {
                logger.warn("Failed to read due to exception: ", e);
                throw e;
            }

        }


        return total;
    }

    public int read(byte[] buffer) throws IOException
    {


        // Fills from offset 0 across the whole buffer, with the same clamping and -1 at end of
        // stream.
        return read(buffer, 0, buffer.length);
    }

    public long skip(long bytesToSkip) throws  IOException
    {
        if (bytesToSkip <= 0)
        {
            return 0;
        }
        long currentPosition = position;
        // Skipping only moves the cursor without loading or decrypting anything, capped at length
        // so the return value is the bytes actually passed over.
        long newPosition = position + bytesToSkip;
        if (newPosition < length)
        {
            setPosition(newPosition);
        }
        else
        {
            setPosition(length);
        }

        logger.debug("Skip called at pos : {}, for {} bytes | skipped : {} bytes", currentPosition, bytesToSkip, position - currentPosition);
        return position - currentPosition;
    }

    public void mark(int readlimit)
    {
        logger.debug("Mark called with readLimit : {}", readlimit);
        // Delegates to InputStream, whose mark does nothing; markSupported likewise returns the
        // base class answer, false.
        super.mark(readlimit);
    }

    public boolean markSupported()
    {
        boolean isSupported = super.markSupported();
        logger.debug("Is mark supported : {}", isSupported);
        return isSupported;
    }

    public synchronized void reset()
    {
        logger.debug("SCIS Reset");
        // Rewinds to byte 0 regardless of any mark and empties the decrypted-slice cache, so
        // slices other than a still-loaded slice 0 are fetched and decrypted again.
        setPosition(0);
        slices.LRUdata.clear();
        slices.MRUdata.clear();
    }


    // util

    public long getLength()
    {
        return length;
    }

    public long getPosition()
    {
        return this.position;
    }

    public void setPosition(long newPos)
    {
        this.position = newPos;
        // Clamps the cursor to the range 0 to length, so seeking past either end lands on that
        // boundary.
        if (this.position <= 0)
        {
            this.position = 0;
        }
        if (this.position > length)
        {
            this.position = length;
        }

        // Slice and in-slice offset come from the cursor; position 1048580 gives slice 2 and
        // offset 4.
        long oldSliceIndex = this.sliceIndex;
        this.sliceIndex  = (this.position/524288L); // uses integer division
        this.sliceOffset = (int)(this.position % 524288L);
        if (this.sliceIndex != oldSliceIndex) // moved to another slice - invalidate the cached buffer
        {
            sliceBuffer = null;
            // sliceBufferIndex 0 may then equal sliceIndex, so the null sliceBuffer is what forces
            // the reload.
            sliceBufferIndex = 0;
        }
    }

    /**
     * Recomputes slice index and offset without dropping the loaded buffer; any invalidation is
     * done by setPosition beforehand.
     */
    private void setSliceIndex()
    {
        sliceIndex = (position/524288L); // uses integer division
        sliceOffset = (int)(position % 524288L);
    }


    // inner classes
    public class LocalCache<K,V>
    {

        /**
         * Access-ordered strong tier holding at most capacity entries, most recently used last.
         */
        final Map<K,V> MRUdata;
        /**
         * Entries pushed out of MRUdata land here; as a WeakHashMap, an entry can vanish once its
         * key is not strongly reachable elsewhere.
         */
        final Map<K,V> LRUdata;

        public LocalCache(final int capacity)
        {
            LRUdata = new WeakHashMap<K,V>();


            MRUdata = new LinkedHashMap<K,V>(capacity+1,1.0f,true)
            {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K,V> eldest)
                {
                    // With capacity 1, adding a second key moves the first into LRUdata instead of
                    // discarding it.
                    if (size() > capacity)
                    {
                        LRUdata.put(eldest.getKey(),eldest.getValue());
                        return true;
                    }
                    return false;
                }
            };


        }

        public synchronized V tryGet(K key)
        {
            V value=MRUdata.get(key);
            if (value!=null)
                return value;

            // A hit in the weak tier is promoted back into MRUdata, which may in turn demote the
            // entry already there.
            value=LRUdata.get(key);
            if (value!=null)
            {
                LRUdata.remove(key);
                MRUdata.put(key,value);
            }

            return value;
        }

        public synchronized void set(K key,V value)
        {
            // Removing from LRUdata first keeps a key in at most one tier.
            LRUdata.remove(key);
            MRUdata.put(key,value);
        }
    }

}
