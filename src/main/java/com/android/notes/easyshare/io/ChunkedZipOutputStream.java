package com.android.notes.easyshare.io;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip stream that is read out chunk by chunk: after finish() the deflater is ended on its own,
 * so its native memory is freed while the chunk buffer underneath is still drained.
 */
public class ChunkedZipOutputStream extends ZipOutputStream {

    public ChunkedZipOutputStream(OutputStream out) {
        super(out);
    }

    public void endDeflater() {
        def.end();
    }
}
