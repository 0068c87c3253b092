/*
 * Carries a byte array across a Parcel by placing the bytes in an anonymous shared-memory region
 * rather than inline in the parcel. On write, the transport is chosen from the running SDK level:
 * SharedMemory on O_MR1 and later, otherwise a MemoryFile whose descriptor is duplicated and
 * written as a file descriptor. The parcel holds the transport type and the byte count ahead of
 * the region. The Parcel constructor reads them in the same order, copies the region into data,
 * then calls release so no mapping or descriptor stays open on the receiving side.
 */
package com.vivo.aiservice.cv;

import android.os.Build;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AShareMemory implements Parcelable {
    /**
     * Transport codes written as the first int of the parcel; resolveShareType picks between them
     * on write.
     */
    private static final int TYPE_MEMORY_FILE = 0;
    private static final int TYPE_SHARED_MEMORY = 1;
    /**
     * Parcel.readParcelable builds instances through this object, which just delegates to the
     * Parcel constructor, so all reading logic lives there.
     */
    public static final Creator<AShareMemory> CREATOR = new Creator<AShareMemory>() {

        @Override
        public AShareMemory createFromParcel(Parcel parcel) {
            return createInstance(parcel);
        }

        @Override
        public AShareMemory[] newArray(int i) {
            return createArray(i);
        }

        public AShareMemory createInstance(Parcel parcel) {
            return new AShareMemory(parcel);
        }

        public AShareMemory[] createArray(int i) {
            return new AShareMemory[i];
        }
    };
    /**
     * Payload bytes; on the receiving side this is a copy of the region, so it stays valid after
     * release closes the mapping.
     */
    private byte[] data;
    private MemoryFile memoryFile;
    private ParcelFileDescriptor parcelFd;
    private SharedMemory sharedMemory;
    /**
     * Byte count written into the parcel and kept in step with data by setData; zero means no
     * region is created on write or read on the other side.
     */
    private int size = 0;
    private ByteBuffer buffer;
    /**
     * Set from the SDK level in writeToParcel, or read from the parcel; release uses it to decide
     * which handles to close.
     */
    private int type;

    public AShareMemory() {
    }

    /**
     * Reads in the order writeToParcel writes: type, size, then the region only when size is
     * nonzero. An unrecognised type leaves data null.
     */
    protected AShareMemory(Parcel parcel) {
        this.type = parcel.readInt();
        this.size = parcel.readInt();
        if (this.size != 0) {
            if (this.type == TYPE_SHARED_MEMORY) {
                readSharedMemory(parcel);
            } else if (this.type == TYPE_MEMORY_FILE) {
                readMemoryFile(parcel);
            }
        }
    }

    /**
     * SharedMemory only exists from API 27 (O_MR1), so older devices fall back to MemoryFile.
     */
    public int resolveShareType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return TYPE_SHARED_MEMORY;
        }
        return TYPE_MEMORY_FILE;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] bytes) {
        // A null array is stored as size 0, which makes writeToParcel emit only the type and size
        // ints.
        if (bytes == null) {
            this.data = null;
            this.size = 0;
            return;
        }
        this.data = bytes;
        this.size = bytes.length;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The type is recomputed on every write from the local SDK level; the reader switches on
        // this written value, though readSharedMemory also checks the reader's own level.
        this.type = resolveShareType();
        if (parcel != null) {
            parcel.writeInt(this.type);
            parcel.writeInt(this.size);
            // Example: after setData with a 5-byte array the parcel gets type, 5, then the region;
            // after setData(null) it gets only type and 0.
            if (this.size != 0) {
                int shareType = this.type;
                if (shareType == TYPE_SHARED_MEMORY) {
                    writeSharedMemory(parcel, flags);
                } else if (shareType == TYPE_MEMORY_FILE) {
                    writeMemoryFile(parcel);
                }
            }
        }
    }

    /**
     * Maps the received region read-only and copies all of it into data, then unmaps and closes it
     * in finally. An ErrnoException from mapping leaves data null. The array length comes from the
     * region's getSize, not from the size read earlier.
     */
    private void readSharedMemory(Parcel parcel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.sharedMemory = (SharedMemory) parcel.readParcelable(SharedMemory.class.getClassLoader());
            if (this.sharedMemory != null) {
                try {
                    this.buffer = this.sharedMemory.mapReadOnly();
                    if (this.buffer != null) {
                        this.data = new byte[this.sharedMemory.getSize()];
                        ((Buffer) this.buffer).rewind();
                        this.buffer.get(this.data);
                    }
                } catch (ErrnoException unused) {
                } finally {
                    release();
                }
            }
        }
    }

    /**
     * Reads size bytes from the received descriptor into data. An IOException leaves data unset,
     * and in finally the stream is closed and release closes the descriptor.
     */
    private void readMemoryFile(Parcel parcel) {
        this.parcelFd = parcel.readFileDescriptor();
        ParcelFileDescriptor parcelFileDescriptor = this.parcelFd;
        if (parcelFileDescriptor != null) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                this.data = readBytes(fileInputStream, this.size);
            } catch (IOException unused) {
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException unused2) {
                    }
                }
                release();
            }
        }
    }

    /**
     * Reads in 8192-byte chunks and stops early at end of stream, so the result can be shorter
     * than length. Example: length 20000 reads at most 8192, 8192, then 3616. The output buffer
     * starts at min(length, 8192) so a large declared size is not allocated up front.
     */
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid size: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Creates a region of exactly size bytes, copies data in through a read-write mapping, then
     * writes the SharedMemory as a parcelable. Any failure becomes an IllegalStateException that
     * propagates out of writeToParcel.
     */
    private void writeSharedMemory(Parcel parcel, int flags) {
        try {
            this.sharedMemory = SharedMemory.create("MemoryShare", this.size);
            this.buffer = this.sharedMemory.mapReadWrite();
            this.buffer.put(this.data);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write shared memory", e);
        }
        parcel.writeParcelable(this.sharedMemory, flags);
    }

    /**
     * Copies data into a MemoryFile of size bytes and writes a duplicate of its descriptor; the
     * reader reads size bytes back through that descriptor.
     */
    private void writeMemoryFile(Parcel parcel) {
        try {
            this.memoryFile = new MemoryFile("MemoryShare", this.size);
            this.memoryFile.writeBytes(this.data, 0, 0, this.size);
            this.parcelFd = dupFileDescriptor();
            if (this.parcelFd == null) {
                return;
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write memory file", e);
        }
        parcel.writeFileDescriptor(this.parcelFd.getFileDescriptor());
    }

    private ParcelFileDescriptor dupFileDescriptor() {
        try {
            // MemoryFile does not expose its descriptor publicly, so it is fetched reflectively
            Method declaredMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            Object invoke = declaredMethod.invoke(this.memoryFile);
            // The duplicate is a separate descriptor held in parcelFd, which release closes
            // alongside the MemoryFile.
            return ParcelFileDescriptor.dup((FileDescriptor) invoke);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | IOException ignored) {
            return null;
        }
    }

    /**
     * Closes the handles that belong to the current type and nulls them, so a second call finds
     * nothing to close; data is left as it was.
     */
    public void release() {
        if (this.type == TYPE_SHARED_MEMORY && this.sharedMemory != null) {
            SharedMemory.unmap(this.buffer);
            this.sharedMemory.close();
            this.buffer = null;
            this.sharedMemory = null;
        } else if (this.type == TYPE_MEMORY_FILE) {
            MemoryFile memoryFile2 = this.memoryFile;
            if (memoryFile2 != null) {
                memoryFile2.close();
                this.memoryFile = null;
            }
            ParcelFileDescriptor parcelFileDescriptor = this.parcelFd;
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
                this.parcelFd = null;
            }
        }
    }

    /**
     * Unlike release, this also drops the payload bytes.
     */
    public void reset() {
        release();
        this.data = null;
    }

    /**
     * Last-chance cleanup for instances whose handles were never released explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
