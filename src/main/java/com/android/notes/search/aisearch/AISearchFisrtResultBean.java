package com.android.notes.search.aisearch;

import java.util.List;

/**
 * The first answer of an AI search (step ORIGIN or SORT): the ids of the notes, to-dos and files
 * the data service found, before the summary comes.
 */
public class AISearchFisrtResultBean {
    public String searchPath;
    public String step;
    public String requestId;
    public boolean hasNext;
    public int code;
    public Integer modelType;
    public ResultDTO result;

    public static class ResultDTO {
        public List<NoteDTO> note;
        public List<NoteToDoDTO> note_todo;
        public List<FileDTO> file;

        public static class NoteDTO {
            public int id;
        }

        public static class NoteToDoDTO {
            public long id;
        }

        public static class FileDTO {
            public String filePath;
        }
    }
}
