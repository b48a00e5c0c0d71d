/*
 * Wraps an InputStream of declared length so several threads can read chunks from it. Each read
 * takes a lock and reports the offset where its bytes began. The offset is a running count of
 * bytes handed out and only advances under that lock. Reads never wait for data: they take only
 * what available() reports.
 */
package com.belvivik.coreproxy.ws.proxy.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SynchronizedInputStream implements Closeable {
    /**
     * Result of one read: the offset of the first byte, the count filled and the buffer. For a
     * positive request the buffer is len long, and only the first readCount bytes are valid.
     */
    public static class ReadResult {
        private long offset = 0;
        private int readCount = 0;
        private byte[] data;

        public ReadResult() {
        }

        public long getOffset() {
            return offset;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

    private static final Logger logger = LogManager.getLogger(SynchronizedInputStream.class);

    private final InputStream input;
    private final long length;
    private long offset;

    private final Object lock = new Object();

    public SynchronizedInputStream(InputStream input, long length) {
        this.offset = 0;
        if (input == null || length <= 0) {
            throw new IllegalArgumentException("Input stream cannot be null and length must be > 0.");
        }
        this.input = input;
        this.length = length;

    }

    public long getLength() {
        return length;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    public ReadResult read(int len) throws IOException {

        ReadResult result = new ReadResult();

        // A request of zero or less reports offset 0 with no data array, not the current offset.
        if (len <= 0) {
            result.setOffset(0);
            result.setReadCount(0);
            return result;
        }

        // Holding the lock from offset capture through the loop keeps each caller's chunk
        // contiguous and its reported offset exact.
        synchronized (lock) {

            result.setOffset(offset);

            byte[] buff = new byte[len];
            int r = 0;
            int curr = 0;

            // reads only what is currently available, up to len bytes
            while (r < len && input.available() > 0) {
                // With len 100 and 40 bytes available, this returns 40. Then available() drops to
                // 0, and the loop ends with r at 40 and offset advanced by 40.
                curr = input.read(buff, r, len - r);
                if (curr <= 0) {
                    break;
                }
                r += curr;
                offset += curr;
            }

            // curr is -1 only if the last read hit end of stream. Stopping because nothing was
            // available leaves curr positive, or 0 if the loop never ran.
            if (curr == -1) {
                logger.info("End-of-file has been reached at offset {}.", offset);
            }

            if (r < len) {
                logger.info("Unable to read requested amount from input {} < {} at offset {}", r, len, offset);
            }

            result.setReadCount(r);
            result.setData(buff);

            return result;
        }
    }
}
