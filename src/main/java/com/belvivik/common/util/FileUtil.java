/*
 * Static helpers for moving bytes between streams, files and classpath resources, comparing byte
 * arrays and listing the visible entries of a directory. The read methods all funnel into
 * readStream, which copies in 4096-byte chunks until end of stream, and readStreamToByteArray
 * collects that copy in memory. The four listing methods each pass a local FilenameFilter to
 * File.list, so they return null rather than an empty array when the path is not a readable
 * directory.
 */
package com.belvivik.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static byte[] readStreamToByteArray(InputStream in) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            readStream(in, out);
            out.flush();
            return out.toByteArray();
        }
    }

    public static void readStream(InputStream in, OutputStream out) throws IOException {
        int n;
        byte[] buffer = new byte[4096];
        int len = 0;
        // read returns -1 at end of stream, which ends the loop; neither stream is closed here, so
        // the caller keeps ownership of both.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            len += n;
        }
    }

    public static byte[] readFileToByteArray(String file) throws IOException {
        // The name is looked up on the classpath through this class's loader, not on the file
        // system, so it is relative to the classpath root.
        try (InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(file)) {
            return readStreamToByteArray(in);
        }
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        // A missing, non-regular or unreadable file gives null instead of an exception;
        // HardwareUtil.readFile treats that null as "no data".
        if (file.exists() && file.isFile() && file.canRead()) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                return readStreamToByteArray(in);
            }
        } else {
            return null;
        }
    }
    public static void writeByteArrayToFile(String filename, byte[] data) throws IOException{
        // The path is relative to the working directory, so the file only lands in the test
        // resources tree when run from the project root.
        filename = "src/test/resources/" + filename;
        writeByteArrayToFile(new File(filename), data);
    }

    public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
        // createNewFile does nothing if the file exists, and FileOutputStream then truncates it,
        // so old content is replaced rather than appended to.
        file.createNewFile();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        out.write(data);
        out.close();
    }

    public static InputStream readFileToInputStream(String filename) throws IOException {
        return new BufferedInputStream(new FileInputStream(filename));
    }

    public static boolean compare(byte[] array1, byte[] array2){
        // Null or empty input on either side counts as unequal, so two empty arrays return false.
        if (array1 == null || array2 == null || array1.length == 0 || array2.length == 0){
            return false;
        }

        if (array1.length != array2.length){
            return false;
        }

        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]){
                return false;
            }
        }
        return true;
    }

    public static String[] getSubFileNameWithExt(String dir, String ext) {
        class SuffixIsExt implements FilenameFilter {
            String extension;

            public SuffixIsExt(String ext) {
                // The dot is prefixed, so ext "json" becomes ".json": "data.json" matches but
                // "datajson" does not.
                this.extension = '.' + ext;
            }

            public boolean accept(File dir, String name) {
                File readfile = new File(dir.getAbsolutePath() + File.separatorChar + name);
                // Only the file name is lowercased, so A.JSON matches ext json, while an ext given
                // with capitals matches nothing.
                name = name.toLowerCase();
                return readfile.isFile() && !readfile.isHidden() && name.endsWith(extension);
            }
        }
        return new File(dir).list(new SuffixIsExt(ext));
    }

    public static String[] getSubFileNameWithoutExt(String dir, String ext) {
        class SuffixIsExt implements FilenameFilter {
            String extension;

            public SuffixIsExt(String ext) {
                this.extension = '.' + ext;
            }

            public boolean accept(File dir, String name) {
                File readfile = new File(dir.getAbsolutePath() + File.separatorChar + name);
                name = name.toLowerCase();
                // Same test as getSubFileNameWithExt with the suffix check negated: visible
                // regular files whose name does not end with the suffix.
                return readfile.isFile() && !readfile.isHidden() && !name.endsWith(extension);
            }
        }
        return new File(dir).list(new SuffixIsExt(ext));
    }

    public static String[] getSubDirectoryName(String dir) {
        class SubDir implements FilenameFilter {
            public SubDir() {
            }

            public boolean accept(File dir, String name) {
                File readfile = new File(dir.getAbsolutePath() + File.separatorChar + name);
                // Hidden directories are left out along with every regular file.
                return readfile.isDirectory() && !readfile.isHidden();
            }
        }
        return new File(dir).list(new SubDir());
    }

    public static String[] getSubFilename(String dir) {
        class SubDir implements FilenameFilter {
            public SubDir() {
            }

            public boolean accept(File dir, String name) {
                File readfile = new File(dir.getAbsolutePath() + File.separatorChar + name);
                return readfile.isFile() && !readfile.isHidden();
            }
        }
        return new File(dir).list(new SubDir());
    }
}
