/*
 * Holds the results of a local search as public, directly mutable fields: a list of schedule
 * entries, a list of file entries and a text buffer. Callers fill and read these fields without
 * accessors, and every entry value is kept as a string.
 */
package com.vivo.ai.gptlinksdk.skilllocal.search;

import java.util.ArrayList;
import java.util.List;

public class FileResultBean {

    /**
     * Starts as an empty list, so readers can iterate it without a null check unless the field is
     * reassigned.
     */
    public List<ScheduleDTO> schedule = new ArrayList<>();

    public static class ScheduleDTO {
        public String beginTime;

        public String description;

        public String endDay;

        public String endTime;

        public String eventId;

        public String id;

        public String isAllday;

        public String startDay;

        public String timeZone;

        public String title;
    }

    /**
     * Also starts empty, for the same reason as the schedule list.
     */
    public List<FileDTO> file = new ArrayList<>();

    public static class FileDTO {
        public String fileContent;
        public String fileName;
        public String filePath;
        public String fileSize;
        public String fileTitle;
        public String fileType;
        public String fileTypeString;

        public String isNlp;
        public String nlpFileName;
        public String nlpAppName;
        public String nlpPackageName;
        public String nlpType;

        public String id;

        public String lastModifiedtime;

        public String matchType;
    }

    /**
     * A shared buffer that callers append to; it starts empty.
     */
    public StringBuilder allString = new StringBuilder();
}
