/*
 * Derives a per-host identifier from OS-specific sources and offers host name and address lookups.
 * getEndpointType picks the branch from the os.name property; getMachineId then reads
 * /etc/machine-id (or the dbus copy) plus the user's gid and uid on Linux, the ioreg platform UUID
 * on macOS, or CPU, baseboard and volume serials gathered by running wmic, cmd and cscript on
 * Windows. GetMachinePassword rehashes that identifier a chosen number of times to form a key.
 * Failures in the external commands and file reads are caught and turn into empty or null parts.
 * The Linux branch caches one UnixSystem in a static field.
 */
package com.belvivik.common.util;

import com.belvivik.common.config.BuildConfigProvider;
import com.belvivik.common.config.Config;
import com.belvivik.common.enumeration.EndpointType;
import com.belvivik.common.security.HashFunction;
import com.sun.security.auth.module.UnixSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HardwareUtil {

    /**
     * Created on the first Linux lookup and reused afterwards; only getLinuxMachineId touches it.
     */
    private static UnixSystem unixSystem;

    private static final Logger logger = LogManager.getLogger(HardwareUtil.class);

    /**
     * Matches on prefixes of os.name, e.g. "Windows 10" gives WINDOWS; any name matching none of
     * the three, such as FreeBSD, gives OTHERS.
     */
    public static EndpointType getEndpointType() {
        String os = System.getProperty("os.name");
        if (os.startsWith("Mac OS")) {
            return EndpointType.MAC;
        }
        if (os.startsWith("Linux")) {
            return EndpointType.LINUX;
        }
        if (os.startsWith("Windows")) {
            return EndpointType.WINDOWS;
        }
        return EndpointType.OTHERS;
    }

    public static String getMachineId() {
        EndpointType type = getEndpointType();
        if (type == EndpointType.MAC) {
            return getMacOsMachineId();
        }
        if (type == EndpointType.LINUX) {
            return getLinuxMachineId();
        }
        if (type == EndpointType.WINDOWS) {
            return getWindowsMachineId();
        }
        // OTHERS gets an empty id, which GetMachinePassword still hashes when count is positive.
        return "";
    }
    public static String GetMachinePassword(){ return GetMachinePassword(1);}
    public static String GetMachinePassword(int count){
        // DEBUG builds get an empty password whatever the host.
        if(Config.getInstance().getBuildType() == BuildConfigProvider.BuildType.DEBUG){
            return "";
        }
        String password = getMachineId();
        // A count of zero or less returns the identifier unhashed; on macOS that is the raw UUID,
        // while the Linux and Windows ids are already hex digests.
        if(count <= 0){
            return password;
        }
        byte[] passBytes = StringUtil.getByteArray(password);
        // Each round rehashes the previous digest bytes, not their hex text, so count 2 gives
        // hex(hash(hash(id bytes))) using the "md5" HashFunction.
        for (int i=0;i < count;i++){
            passBytes = new HashFunction("md5").hash(passBytes);
        }

        return StringUtil.getHexString(passBytes);
    }

    /**
     * Returns how many bytes were appended to sb: 0 when the file is missing, empty or fails to
     * read, with the failure only logged at debug level, so callers take 0 as a cue to try the
     * next source.
     */
    private static int readFile(StringBuilder sb, String filePath){
        int len = 0;

        File file = new File(filePath);
        try {
            byte[] bytes = FileUtil.readFileToByteArray(file);
            if (bytes != null && bytes.length > 0 ) {
                len = bytes.length;
                sb.append(new String(bytes, StandardCharsets.UTF_8));
            }
        }catch (Exception ex){
            logger.debug("Unable to read from {}", filePath, ex);
        }
        return len;
    }
    /**
     * Combines the system machine-id (if it can be read) with the current user's gid and uid
     * and hashes the result.
     *
     * @return a (hopefully) reliable unique key for this host.
     */
    private static String getLinuxMachineId() {
        if (unixSystem == null) {
            unixSystem = new UnixSystem();
        }

        long gid = unixSystem.getGid();
        long uid = unixSystem.getUid();
        StringBuilder sb = new StringBuilder();

        // The dbus copy is tried only when /etc/machine-id gave nothing; with neither, the id
        // rests on gid and uid alone.
        if(readFile(sb, "/etc/machine-id") > 0){
            logger.trace("Has id from machine-id");
        }else if(readFile(sb, "/var/lib/dbus/machine-id") > 0){
            logger.trace("Has id from dbus machine-id");
        }else{
            logger.warn("Unable to get a reliable system identifier.");
        }
        sb.append(":");
        sb.append(gid);
        sb.append(":");
        sb.append(uid);

        // Strips line breaks, such as the one ending the machine-id file, so "abc\n:1000:1000"
        // becomes "abc:1000:1000" before hashing.
        byte[] input = sb.toString().replaceAll("\\r|\\n", "").getBytes(StandardCharsets.UTF_8);
        return StringUtil.getHexString(new HashFunction("md5").hash(input));
    }

    /**
     * To construct machine identifier from the following sources:
     * Windows CPU Serial Number + baseboard Serial Number + current Volume Serial Number
     *
     * @return a (hopefully) reliable unique key for this host.
     */
    private static String getWindowsMachineId() {
        StringBuilder sb = new StringBuilder();

        // The three parts are appended with no separator between them, and each one that is null
        // or empty is skipped.
        String cpuSerialNumber = getWindowsCPU_SerialNumber();
        if (!StringUtil.isNullOrEmpty(cpuSerialNumber)){
            sb.append(cpuSerialNumber);
        }

        String boardSerialNumber = getWindowsHardwareId("baseboard", "serialnumber");
        if (!StringUtil.isNullOrEmpty(boardSerialNumber)){
            sb.append(boardSerialNumber);
        }

        String volNumber = executeVolCommand();
        if (!StringUtil.isNullOrEmpty(volNumber)){
            sb.append(volNumber);
        }

        // With all three parts empty the fixed text is hashed, so every such host gets the same
        // id.
        if(sb.length() == 0){
            //To have at least one
            sb.append("machineid");
        }

        byte[] input = sb.toString().getBytes(StandardCharsets.UTF_8);
        return  StringUtil.getHexString(new HashFunction("md5").hash(input));
    }

    private static String getWindowsHardwareId(String type, String attr) {
        Runtime rt = Runtime.getRuntime();
        Process proc;
        try {
            // If wmic cannot be started, null is returned at once.
            proc = rt.exec(new String[]{"wmic", type, "get", attr});
        } catch (IOException e) {
            return null;
        }
        try (OutputStream out = proc.getOutputStream();
             InputStream in = proc.getInputStream();
             Scanner scanner = new Scanner(in);) {
            // The child's standard input is closed before its output is read, so wmic gets no
            // input from this process.
            out.close();
            StringBuilder val = null;
            while (scanner.hasNext()) {
                String token = scanner.next();
                // Looks for the literal SerialNumber header whatever attr was asked for, then
                // takes the next whitespace-separated token, e.g. "SerialNumber  XYZ123" gives
                // "XYZ123"; when no token follows, next throws inside the try and the method ends
                // in null.
                if ("SerialNumber".equals(token)) {
                    token = scanner.next();
                    if (token != null) {
                        return token.trim();
                    }
                }
            }
        }catch (Exception ex){
            // ignored, no id available
        }
        return null;
    }

    /**
     * Reads the IOPlatformUUID of the host from the ioreg output.
     * @return the platform UUID without dashes, or an empty string if it cannot be read
     */
    private static String getMacOsMachineId() {
        try {
            String[] getIoregCommand =
                    new String[] { "/usr/sbin/ioreg", "-rd1", "-c", "IOPlatformExpertDevice" };

            Process p = Runtime.getRuntime().exec(getIoregCommand);

            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Only property lines of the form "key" = value begin with a quote; the rest of
                // the ioreg output is skipped.
                if (!line.startsWith("\"")) {
                    continue;
                }

                // Splits on = together with its surrounding spaces; a line holding a second =
                // yields more than two parts and is passed over.
                String[] parts = line.split("\\s*=\\s*");
                if (parts.length == 2) {
                    if (parts[0].trim().equals("\"IOPlatformUUID\"")) {
                        // Removes spaces, quotes and dashes from the value, e.g. "12AB-34CD" in
                        // quotes becomes 12AB34CD.
                        return parts[1].replaceAll("[\\s\"-]", "");
                    }
                }
            }
        } catch (Exception e) {
        }

        // Reached when the command fails or prints no IOPlatformUUID line.
        return "";
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            // Any lookup failure gives the literal Unknown rather than an exception.
            return "Unknown";
        }
    }

    public static String getIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
            // Falls back to the loopback address text when the local host cannot be resolved.
            return "127.0.0.1";
        }
    }

    private static String getWindowsCPU_SerialNumber() {
        //Get the cpu ID Process
        StringBuilder result = new StringBuilder();
        try {
            // The VBScript is written to a temp file so cscript can run it by path; deleteOnExit
            // removes it only when the JVM exits.
            File file = File.createTempFile("realhowto", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);

            String vbs = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
                    + "Set colItems = objWMIService.ExecQuery _ \n"
                    + "   (\"Select * from Win32_Processor\") \n"
                    + "For Each objItem in colItems \n"
                    + "    Wscript.Echo objItem.ProcessorId \n"
                    + "    exit for  ' do the first cpu only! \n"
                    + "Next \n";
            fw.write(vbs);
            fw.close();
            String[] args = new String[]{"cscript", "//NoLogo", file.getPath()};
            Process p = Runtime.getRuntime().exec(args);
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            // Every output line is concatenated and the result trimmed; with //NoLogo the output
            // is just the first processor's ProcessorId, and an error keeps whatever was read so
            // far, possibly nothing.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
        } catch (Exception e) {
            logger.error("Windows CPU Exp : {}", e.getMessage());
        }
        return result.toString().trim();
    }

    public static String executeVolCommand() {
        StringBuilder info = new StringBuilder();
        BufferedReader br = null;
        try {
            java.lang.ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "vol");
            java.lang.Process process = pb.start();
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Matches the English vol line, e.g. "Volume Serial Number is 1A2B-3C4D" gives
                // 1A2B3C4D; only the first such line is used, and output without it yields an
                // empty string.
                if (line.startsWith("Volume Serial Number is")) {
                    info.append(line.substring("Volume Serial Number is".length()).trim().replace("-", ""));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public static String getWinVolSerial() {
        Runtime rt = Runtime.getRuntime();
        String command[] = new String[]{"wmic", "volume", "get", "SerialNumber"};

        try {
            Process p = rt.exec(command);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String serial = null;
                String temp = null;
                // Keeps the last non-blank line, so with several volumes the serial of the last
                // one listed is returned, trimmed; null when nothing non-blank is printed or the
                // command cannot start.
                while ((temp = br.readLine()) != null) {
                    if (temp.trim().length() > 0) {
                        serial = temp;
                    }
                }
                return serial == null ? null : serial.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String getVolumeSerialNumber(String volume) {
        StringBuilder result = new StringBuilder();
        try {
            File file = File.createTempFile("realhowto", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);

            // double the quotes so the volume stays inside the VBScript string literal
            String escapedVolume = volume == null ? null : volume.replace("\"", "\"\"");
            // The script looks the volume up in the FileSystemObject's Drives collection and
            // echoes that drive's SerialNumber; output is concatenated and trimmed as in
            // getWindowsCPU_SerialNumber, and any failure returns whatever was read, possibly
            // empty.
            String vbs
                    = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
                    + "Set colDrives = objFSO.Drives\n"
                    + "Set objDrive = colDrives.item(\"" + escapedVolume + "\")\n"
                    + "Wscript.Echo objDrive.SerialNumber";
            fw.write(vbs);
            fw.close();
            String[] args = new String[]{"cscript", "//NoLogo", file.getPath()};
            Process p = Runtime.getRuntime().exec(args);
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString().trim();
    }
}
