/*
 * Reads and writes one typed record as a UTF-8 JSON file through one shared Gson. Subclasses only
 * choose the file and the type.
 */
package handwritingstore;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * One record of a handwritten note kept as a JSON file; read() gives null when there is none.
 */
abstract class JsonStore<T> {
    private static final Gson GSON = new Gson();
    private final File file;
    private final Class<T> type;

    JsonStore(File file, Class<T> type) {
        this.file = file;
        this.type = type;
    }

    public Object read() throws Exception {
        // A missing file is not an error: it gives null, as for a record never written.
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }

    public void write(T data) throws Exception {
        // Missing parent folders, such as a note's pages folder, are created before writing. The
        // file is then overwritten in full.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(data, type, writer);
        }
    }
}
