package com.belvivik.common.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Utility functions for storing and reading various data without knowing a priori the length of same.<br/>
 * All data is transmitted Big Endian (network byte order)
 */
public class StreamUtil {

    /**
     * Null and empty arrays both encode as a single zero length.
     */
    public static void writeByteArray(OutputStream stream, byte[] data) throws IOException {
        if (data == null || data.length <= 0) {
            writeInt(stream, 0);
        } else {
            writeInt(stream, data.length);
            stream.write(data);
        }
    }

    /**
     * Length 0 or negative returns null, so an empty array written by writeByteArray reads back as
     * null.
     */
    public static byte[] readByteArray(InputStream stream) throws IOException {

        byte[] array = null;
        int len = readInt(stream);
        if (len > 0) {
            // Checked before allocating so a length larger than the available byte count fails
            // without creating the array.
            if (len > stream.available()) {
                throw new IllegalArgumentException("Expected " + len + " bytes but only " + stream.available() + " available.");
            }
            array = new byte[len];
            readFully(stream, array, len);
        }

        return array;
    }

    /**
     * Write the string as a series of two byte unicode characters.
     *
     * @param stream Stream to write to
     * @param str String to write
     * @throws IOException If an error occurs with the stream I/O
     */
    public static void writeString(OutputStream stream, String str) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("Unexpected input to writeString.");
        }

        if (str == null || str.length() == 0) {
            writeInt(stream, 0);
        } else {
            byte[] bytes = new byte[str.length() * 2];
            char[] chars = str.toCharArray();

            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                bytes[i * 2] = (byte) ((c >> 8) & 0xff);
                bytes[i * 2 + 1] = (byte) (c & 0xff);
            }
            // The prefix counts chars, not bytes. "Hi" is written as 00 00 00 02 00 48 00 69.
            writeInt(stream, chars.length);
            stream.write(bytes);
        }
    }

    /**
     * Requirements for calculating the length of an encoded string
     *
     * @param str String to get encoded length for
     * @return The number of bytes it will take to encode as a String
     */
    public static int encodedStringLength(String str) {
        if (str == null || str.length() == 0) {
            return 4; // int for 0 length
        }

        // Four bytes of length plus two per char, so "Hi" takes 4 + 2*2 = 8 bytes.
        return 4 + (str.length() * 2);
    }

    /**
     * Read the string from bytes as series of two byte unicode characters.
     * @param stream Stream to read from
     * @return String read from stream
     * @throws IOException If an error occurs with the stream I/O
     */
    public static String readString(InputStream stream) throws IOException {
        if (stream == null || stream.available() < 4) {
            throw new IllegalArgumentException("Not enough data to read from.");
        }

        // get the length of the string
        int len = StreamUtil.readInt(stream);

        // A zero length returns an empty string, and only a negative length is an error here.
        if (len < 0) {
            throw new IOException("Invalid string length!");
        } else if (len == 0) {
            return new String("");
        }

        // Checked before allocating, so a length larger than what the stream reports available
        // fails without creating the buffer.
        if (len * 2 > stream.available()) {
            throw new IllegalArgumentException("Expected " + (len) + " bytes but only got " + stream.available());
        }

        // now read len*2 bytes from the stream
        byte[] buffer = new byte[len * 2];
        readFully(stream, buffer, buffer.length);

        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            // The high byte is shifted into bits 8-15 and the outer char cast drops any
            // sign-extended bits above them, while the low byte is masked so a negative byte
            // cannot set the high bits. Bytes 0xFF 0x41 give 0xFF41.
            chars[i] = (char) ((char) ((char) buffer[i * 2]) << 8 | (buffer[i * 2 + 1] & 0xff));
        }

        return new String(chars);
    }

    /**
     * Convert the date to long and write that to the stream.
     *
     * @param stream Stream to write to
     * @param date Date to write
     * @throws IOException If an error occurs with the stream I/O
     */
    public static void writeDate(OutputStream stream, Date date) throws IOException {
        long timestamp = 0;
        if (date != null) {
            timestamp = date.getTime();
        }
        writeLong(stream, timestamp);
    }

    /**
     * Read a Date from the stream, stored as a 64 bit millisecond timestamp.
     *
     * @param stream Stream to read from
     * @return Date value, or null if the stored timestamp is 0
     * @throws IOException If an error occurs with the stream I/O
     */
    public static Date readDate(InputStream stream) throws IOException {
        long timestamp = readLong(stream);

        Date date = null;

        // A stored 0 means null, because writeDate writes 0 for a null date. A date exactly at the
        // epoch also reads back as null.
        if (timestamp != 0) {
            date = new Date();
            date.setTime(timestamp);
        }

        return date;
    }

    /**
     * Only the low 16 bits of value are written, high byte first.
     */
    public static void writeShort(OutputStream stream, int value) throws IOException {
        // loop twice for 2 bytes
        for (int k = 1; k >= 0; --k) {
            stream.write((value >> (k << 3)) & 0xff);
        }
    }

    public static short readShort(InputStream stream) throws IOException {
        short value = 0;

        for (int i = 0; i < 2; ++i) {
            // The compound shift narrows back to short, so bytes 0x80 0x01 read as -32767.
            value <<= 8;
            value |= (stream.read() & 0xff);
        }

        return value;
    }

    /**
     * Write a four byte integer to the stream.
     *
     * @param stream Stream to write to
     * @param value int to write
     * @throws IOException If an error occurs with the stream I/O
     */
    public static void writeInt(OutputStream stream, int value) throws IOException {
        // loop four times for 4 bytes
        for (int k = 3; k >= 0; --k) {
            stream.write((value >> (k << 3)) & 0xff);
        }
    }

    /**
     * Big endian, first byte most significant. Bytes 00 00 01 02 give 258.
     */
    public static int readInt(InputStream stream) throws IOException {
        int value = 0;

        for (int i = 0; i < 4; ++i) {
            value <<= 8;
            value |= (stream.read() & 0xff);
        }

        return value;
    }

    public static long readLong(InputStream stream) throws IOException {
        long value = 0;

        for (int i = 0; i < 8; ++i) {
            value <<= 8;
            value |= (stream.read() & 0xff);
        }

        return value;
    }

    /**
     * Big endian, eight bytes with the most significant first.
     */
    public static void writeLong(OutputStream stream, long value) throws IOException {
        // loop 8 times for 8 bytes
        for (int k = 7; k >= 0; --k) {
            // write takes an int and keeps only its low eight bits.
            stream.write((int)((value >> (k << 3)) & 0xff));
        }
    }

    /**
     * Length 0 or negative returns null. Each element takes two bytes, hence the len*2 check.
     */
    public static short[] readShortArray(InputStream stream) throws IOException {
        short[] array = null;
        int len = readInt(stream);
        if (len > 0) {
            if (len*2 > stream.available()) {
                throw new IllegalArgumentException("Expected " + len*2 + " bytes but only " + stream.available() + " available.");
            }
            array = new short[len];
            for (int i=0; i<len; ++i)
                array[i] = readShort(stream);
        }

        return array;
    }

    public static void writeShortArray(OutputStream out, short[] a) throws IOException {
        if (a == null || a.length <= 0) {
            writeInt(out, 0);
        } else {
            writeInt(out, a.length);
            for (int i=0; i<a.length; ++i)
                writeShort(out, a[i]);
        }
    }

    /**
     * Length 0 or negative returns null. Each element takes four bytes.
     */
    public static int[] readIntArray(InputStream stream) throws IOException {
        int[] array = null;
        int len = readInt(stream);
        if (len > 0) {
            if (len*4 > stream.available()) {
                throw new IllegalArgumentException("Expected " + len*4 + " bytes but only " + stream.available() + " available.");
            }
            array = new int[len];
            for (int i=0; i<len; ++i)
                array[i] = readInt(stream);
        }

        return array;
    }

    public static void writeIntArray(OutputStream out, int[] a) throws IOException {
        if (a == null || a.length <= 0) {
            writeInt(out, 0);
        } else {
            writeInt(out, a.length);
            for (int i=0; i<a.length; ++i)
                writeInt(out, a[i]);
        }
    }


    /**
     * Length 0 or negative returns null. Each element takes eight bytes.
     */
    public static long[] readLongArray(InputStream stream) throws IOException {
        long[] array = null;
        int len = readInt(stream);
        if (len > 0) {
            if (len*8 > stream.available()) {
                throw new IllegalArgumentException("Expected " + len*8 + " bytes but only " + stream.available() + " available.");
            }
            array = new long[len];
            for (int i=0; i<len; ++i)
                array[i] = readLong(stream);
        }

        return array;
    }

    public static void writeLongArray(OutputStream out, long[] a) throws IOException {
        if (a == null || a.length <= 0) {
            writeInt(out, 0);
        } else {
            writeInt(out, a.length);
            for (int i=0; i<a.length; ++i)
                writeLong(out, a[i]);
        }
    }

    /**
     * A single read may return fewer bytes than asked, so this loops until len bytes have arrived.
     */
    private static void readFully(InputStream stream, byte[] b, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = stream.read(b, off, len - off);
            // A negative count means the stream ended before len bytes were read.
            if (n < 0) {
                throw new EOFException("Unexpected end of stream.");
            }
            off += n;
        }
    }


}
