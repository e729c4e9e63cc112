/*
 * Reads /proc/cpuinfo to answer two questions about the processor: whether it reports a 64-bit ARM
 * architecture, and which model name its "CPU part" identifier maps to. Both public checks go
 * through readCpuInfoValue, which scans the file line by line and returns the text after the first
 * matching "key : value" line. No state is kept between calls. Failures are printed and turned
 * into false or null rather than thrown to the caller.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
    /**
     * Reads the contents of /proc/cpuinfo and returns the value of the 'key' passed in, or null
     * if the key is not found
     */
    public static String readCpuInfoValue(String key) throws IOException {
        String keyValue = null;
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        // The key is put into the regex unescaped, and matches() below must cover the whole line.
        // So a line counts only when it begins with exactly the key (case-sensitive), then
        // optional whitespace, a colon and the value; for "CPU part\t: 0xd03" group 1 is "0xd03".
        Pattern p = Pattern.compile(key + "\\s*:\\s*(.*)");
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                Matcher m = p.matcher(line);
                if (m.matches()) {
                    keyValue = m.group(1);
                    // Stops at the first matching line, so later lines with the same key are
                    // ignored; if no line matches, null is returned.
                    break;
                }
            }
        } finally {
            // Closing in finally releases the file even when readLine throws; that exception still
            // reaches the caller.
            reader.close();
        }
        return keyValue;
    }

    public static boolean isArm64Cpu() {
        String processor = null;
        try {
            // parse the value associated with the key
            processor = readCpuInfoValue("Processor");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // A missing key or an IOException leaves processor null, which yields false; otherwise the
        // value only has to contain "aarch64" somewhere.
        return processor != null && processor.contains("aarch64");
    }

    public static String getCpuModelName() {
        try {
            String part = readCpuInfoValue("CPU part");
            int hexIdx = 0;
            // If the key is missing, part is null and startsWith throws NullPointerException,
            // which the generic catch below turns into a null result.
            if (part.startsWith("0x") || part.startsWith("0X")) {
                hexIdx = 2;
            }
            part = part.substring(hexIdx);
            // The remaining digits are parsed as hexadecimal: "0xd03" becomes "d03" and then 3331,
            // which selects case 0xd03. Non-hex text throws NumberFormatException, which is also
            // caught below.
            int id = Integer.valueOf(part, 16);
            String modalName = null;
            switch (id) {
                case 0x00f:
                    modalName = "Qualcomm Snapdragon S1/S2";
                    break;
                case 0x06f:
                    modalName = "Qualcomm Snapdragon 200/400/600/800";
                    break;
                case 0x008:
                    modalName = "NVIDIA Tegra K1";
                    break;
                case 0xc07:
                    modalName = "ARM Cortex-A7";
                    break;
                case 0x02d:
                    modalName = "Qualcomm Snapdragon S2/S3";
                    break;
                case 0xc20:
                    modalName = "ARM Cortex-M0";
                    break;
                case 0xc21:
                    modalName = "ARM Cortex-M1";
                    break;
                case 0xc23:
                    modalName = "ARM Cortex-M3";
                    break;
                case 0xc24:
                    modalName = "ARM Cortex-M4";
                    break;
                case 0xc05:
                    modalName = "ARM Cortex-A5";
                    break;
                case 0xc08:
                    modalName = "ARM Cortex-A8";
                    break;
                case 0xc09:
                    modalName = "ARM Cortex-A9";
                    break;
                case 0xc0c:
                    modalName = "ARM Cortex-A12";
                    break;
                case 0xc0e:
                    modalName = "ARM Cortex-A17";
                    break;
                case 0xc0f:
                    modalName = "ARM Cortex-A15";
                    break;
                case 0x04d:
                    modalName = "Qualcomm Snapdragon S4";
                    break;
                case 0xc14:
                    modalName = "ARM Cortex-R4";
                    break;
                case 0xd03:
                    modalName = "ARM Cortex-A53";
                    break;
                case 0xd07:
                    modalName = "ARM Cortex-A57";
                    break;
                case 0xc15:
                    modalName = "ARM Cortex-R5";
                    break;
                case 0x920:
                    modalName = "ARM ARM920T";
                    break;
                case 0x926:
                    modalName = "ARM ARM926EJ";
                    break;
                case 0xb36:
                    modalName = "ARM ARM1136";
                    break;
                case 0xb56:
                    modalName = "ARM ARM1156";
                    break;
                case 0xb76:
                    modalName = "ARM ARM1176";
                    break;
                default:
                    // Unknown identifiers come back as lowercase hex with a "0x" prefix and no
                    // leading zeros, so "0x0d05" yields "0xd05".
                    modalName = "0x" + Integer.toHexString(id);
                    break;
            }
            return modalName;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after a caught exception: an unreadable file, a missing key or an
        // unparsable number.
        return null;
    }
}
