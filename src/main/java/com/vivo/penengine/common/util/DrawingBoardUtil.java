/*
 * Writes a palm-block level from 0 to 2 to a touchscreen sysfs node by starting a shell and
 * echoing the value into it. setDrawingBoardLevel checks the range and queues the work on an IO
 * thread through ThreadUtils. applyDrawingBoardLevel runs the same write synchronously on the
 * caller's thread. The inner method starts the shell, sends the command and then exit, reads the
 * shell's standard output until it ends, logs that output and the elapsed time, and closes
 * everything in finally.
 */
package com.vivo.penengine.common.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DrawingBoardUtil {

    private static final String TAG = "DrawingBoardUtil";
    private static final String DRAWING_BOARD_LEVEL_PATH = "/sys/touchscreen/drawing_board_level";
    public static final int PALM_BLOCK_AREA_LEVEL = 2;
    public static final int PALM_BLOCK_AREA_DEFAULT = 0;

    public static void setDrawingBoardLevel(int level) {
        // Out-of-range levels are dropped silently. For example, 3 or -1 returns here with nothing
        // queued and nothing logged.
        if (level < PALM_BLOCK_AREA_DEFAULT || level > PALM_BLOCK_AREA_LEVEL) {
            return;
        }
        // Starting a process can take time, so the work runs off the calling thread. The task
        // returns true even when the write fails, because IOExceptions are caught and only logged.
        ThreadUtils.executeByIO(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                applyDrawingBoardLevel(level);
                return true;
            }
        });
    }

    /**
     * This method is package-private and synchronous and has no range check of its own, so callers
     * in this package must pass a level from 0 to 2 themselves.
     */
    static void applyDrawingBoardLevel(int level) {
        setDrawingBoardLevelInnerMethod(level);
    }

    /**
     * 通过 shell 将等级写入触摸屏节点
     */
    private static void setDrawingBoardLevelInnerMethod(int level) {
        LogUtil.d(TAG, "setDrawingBoardLevel level=" + level);
        long startTime = System.currentTimeMillis();
        DataOutputStream dos = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        InputStream is = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            dos = new DataOutputStream(process.getOutputStream());
            // For level 2, the command is "echo 2 > /sys/touchscreen/drawing_board_level" followed
            // by a newline, and the newline makes the shell run it.
            String command = "echo " + level + " > " + DRAWING_BOARD_LEVEL_PATH + "\n";
            dos.writeBytes(command);
            dos.flush();
            // Sending exit makes the shell terminate and close its output. That lets the readLine
            // loop below reach end of stream instead of waiting for more input.
            dos.writeBytes("exit\n");
            dos.flush();
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            StringBuilder stueult = new StringBuilder();
            String line;
            // Only standard output is gathered, and the lines are joined without separators in the
            // logged result.
            while ((line = br.readLine()) != null) {
                stueult.append(line);
            }
            LogUtil.d(TAG, "setDrawingBoardLevel result=" + stueult + ", cost time=" + (System.currentTimeMillis() - startTime));
        } catch (IOException e) {
            LogUtil.e(TAG, "setDrawingBoardLevel", e);
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the rest.
            // The process is destroyed last.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "close dos error");
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "close br error");
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "close isr error");
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "close is error");
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
