package com.vivo.smartshotsdk.scrollshot.utils;

import java.io.File;

public class FileUtils2 {
    /** Clean strategy: delete what the folder holds and keep the folder. */
    public static final int CLEAN_CONTENTS = 0;
    /** Clean strategy: delete the folder too. */
    public static final int CLEAN_ALL = 1;

    public static int cleanStrategy = CLEAN_CONTENTS;

    public static class Cleaner {
        public static void clean(int strategy, File dir) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    clean(CLEAN_ALL, child);
                }
            }
            if (strategy == CLEAN_ALL) {
                dir.delete();
            }
        }
    }
}
