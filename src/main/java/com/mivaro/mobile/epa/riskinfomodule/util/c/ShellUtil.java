/*
 * Runs a command by writing it to a spawned "sh" process on standard input and returns what the
 * process printed to standard output as a string. readStream collects that output after the
 * process exits. Any failure returns null, and the finally block closes both streams and destroys
 * the process.
 */
package com.mivaro.mobile.epa.riskinfomodule.util.c;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class ShellUtil {
    public ShellUtil() {
    }

    public static String runShellCommand(String cmd) {
        Process process = null;
        BufferedOutputStream stdOutput = null;
        BufferedInputStream stdInput = null;
        // A null or empty command returns null without starting a process.
        if(TextUtils.isEmpty(cmd)) {
            return null;
        } else {
            try {
                process = Runtime.getRuntime().exec("sh");
                stdOutput = new BufferedOutputStream(process.getOutputStream());
                stdInput = new BufferedInputStream(process.getInputStream());
                stdOutput.write(cmd.getBytes());
                // Byte 10 is a newline, which makes the shell run the line. Closing the stream
                // then sends end of input, so the shell exits and waitFor can return.
                stdOutput.write(10);
                stdOutput.flush();
                stdOutput.close();
                process.waitFor();
                return readStream(stdInput);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(stdOutput != null) {
                    try {
                        stdOutput.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

                if(stdInput != null) {
                    try {
                        stdInput.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

                if(process != null) {
                    process.destroy();
                }

            }

            return null;
        }
    }

    private static String readStream(BufferedInputStream is) {
        if(is == null) {
            return "";
        } else {
            // Reads in 512-byte chunks and decodes each chunk with the platform charset. The loop
            // continues only while a read fills the whole buffer.
            byte[] buffer = new byte[512];
            StringBuilder outContent = new StringBuilder();

            int rc;
            try {
                do {
                    rc = is.read(buffer);
                    if(rc > 0) {
                        outContent.append(new String(buffer, 0, rc));
                    }
                } while(rc >= 512);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return outContent.toString();
        }
    }
}
