/*
 * Runs a shell command through sh -c and collects what it writes to standard output as one string.
 */
package com.android.notes.notesbill;

import com.android.notes.utils.NoteLog;

import java.io.IOException;
import java.io.InputStream;

public class NotesBillQueryUtils {

    // Runs a shell command and returns its standard output
    public static String execShellCommand(String command) {
        String result = "";
        Process process = null;
        InputStream in = null;

        try {
            // Passing the command as the argument of sh -c lets it use pipes and redirection,
            // which Runtime.exec on a single string would split into plain tokens.
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});

            if (null == process) {
                return result;
            }

            in = process.getInputStream();

            if (null == in) {
                return result;
            }

            int length;
            byte[] buffer;
            while (true) {
                buffer = new byte[512];
                length = in.read(buffer, 0, 512);
                // Reads up to 512 bytes at a time until end of stream, appending each chunk
                // decoded with the default charset.
                if (length == -1) {
                    break;
                }
                result += new String(buffer, 0, length);
                NoteLog.debug("NotesBillQueryUtils", "result:[NotesBillSize:]\n" + result);
            }

        } catch (Exception e) {
            // Any failure returns whatever output was gathered so far, possibly the empty starting
            // value.
            NoteLog.debug("NotesBillQueryUtils", "Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            // destroy runs after normal completion too, so a started process is released before
            // returning.
            if (null != process) {
                process.destroy();
            }
        }
        return result;
    }

}
