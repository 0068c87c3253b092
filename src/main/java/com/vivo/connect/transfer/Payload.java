/*
 * Describes one unit of data to transfer as exactly one of three kinds: a byte array, a readable
 * file, or an input stream pumped through a pipe. The public factories each pick a random id and
 * fill only the member that matches the type, leaving the other two null. Routing fields such as
 * target, service, request type and extra info are set afterwards through setters. Gson field
 * names are fixed by the @SerializedName keys. Descriptors and the source stream are transient, so
 * a Payload rebuilt from JSON has no open file or pipe until one is attached.
 */
package com.vivo.connect.transfer;

import android.os.ParcelFileDescriptor;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.utils.Preconditions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 数据负载, 一般来说, 即最后要传输的有效数据
 */
public class Payload {

    /**
     * Set only for Type.BYTES; asBytes hands out this same array, not a copy.
     */
    @SerializedName("bytes")
    private final byte[] bytes;
    @SerializedName("file")
    private final File payloadFile;
    @SerializedName("stream")
    private final Stream payloadStream;
    /**
     * Holds one of the Type constants and decides which of bytes, payloadFile or payloadStream is
     * non-null.
     */
    @Type
    @SerializedName("type")
    private final int type;
    /**
     * The factories assign a random 64-bit value, which may be negative, and setId can replace it
     * later.
     */
    @SerializedName("id")
    private long id;
    /**
     * 传输时所使用的策略
     */
    @RequestType
    @SerializedName("requestType")
    private int requestType;
    @SerializedName("service_id")
    private String serviceId;
    @SerializedName("target_id")
    private String targetId;
    // 拓展信息字段
    @SerializedName("extra_info")
    private String extraInfo;

    /**
     * The id comes from the low 64 bits of a random UUID, so two payloads in the same process are
     * unlikely to collide, though nothing here checks for it.
     */
    public static Payload fromBytes(byte[] bytes) {
        Preconditions.checkNotNull(bytes, "Cannot create a Payload from null bytes.");
        return fromBytes(bytes, UUID.randomUUID().getLeastSignificantBits());
    }

    /**
     * The file size is read once here with java.io.File.length() and the offset is 0, so later
     * growth of the file is not reflected in getSize.
     */
    public static Payload fromFile(java.io.File javaFile) throws FileNotFoundException {
        return fromFile(File.createPayloadFile(javaFile, javaFile.length(), 0),
                UUID.randomUUID().getLeastSignificantBits());
    }

    /**
     * The declared size, not the end of the stream, limits how many bytes Stream.flush copies into
     * the pipe.
     */
    public static Payload fromStream(InputStream is, String fileName, long size) {
        return fromStream(Stream.createPayloadStream(is, fileName, size),
                UUID.randomUUID().getLeastSignificantBits());
    }

    /**
     * The size is still the full file length; the offset is only stored for the transfer side to
     * use.
     */
    public static Payload fromFile(java.io.File javaFile, long offset) throws FileNotFoundException {
        return fromFile(File.createPayloadFile(javaFile, javaFile.length(), offset),
                UUID.randomUUID().getLeastSignificantBits());
    }

    private static Payload fromStream(Stream payloadStream, long id) {
        return new Payload(id, Type.STREAM, null, null, payloadStream);
    }

    private static Payload fromBytes(byte[] bytes, long id) {
        return new Payload(id, Type.BYTES, bytes, null, null);
    }

    private static Payload fromFile(File payloadFile, long id) {
        return new Payload(id, Type.FILE, null, payloadFile, null);
    }

    /**
     * Every factory routes through this constructor, so requestType starts at 0
     * (RequestType.WRITE) and serviceId, targetId and extraInfo start null.
     */
    private Payload(long id, @Type int type, byte[] bytes,
                    File payloadFile, Stream payloadStream) {
        this.id = id;
        this.type = type;
        this.bytes = bytes;
        this.payloadFile = payloadFile;
        this.payloadStream = payloadStream;
    }

    /**
     * Makes a shallow copy: the new Payload shares the same byte array, File and Stream objects,
     * so flushing or closing one affects the other.
     */
    public static Payload copyFrom(Payload payload) {
        Payload copyFrom = new Payload(payload.id, payload.type, payload.asBytes(),
                payload.asFile(), payload.asStream());
        copyFrom.setTargetId(payload.getTargetId());
        copyFrom.setServiceId(payload.getServiceId());
        copyFrom.setExtraInfo(payload.getExtraInfo());
        copyFrom.setRequestType(payload.getRequestType());
        return copyFrom;
    }

    public byte[] asBytes() {
        return bytes;
    }

    public File asFile() {
        return payloadFile;
    }

    public Stream asStream() {
        return payloadStream;
    }

    /**
     * 拓展信息字段
     */
    public String getExtraInfo() {
        return this.extraInfo;
    }

    public long getId() {
        return this.id;
    }

    public int getRequestType() {
        return this.requestType;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getTargetId() {
        return this.targetId;
    }

    @Type
    public int getType() {
        return type;
    }

    /**
     * 提供的拓展信息字段
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Prints only identity and routing fields; the type and the byte, file or stream content are
     * left out.
     */
    @Override
    public String toString() {
        return "Payload{" +
                "id=" + id +
                ", requestType=" + requestType +
                ", serviceId='" + serviceId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }

    /**
     * The type of a payload.
     */
    public @interface Type {

        /**
         * Values start at 1, so a zero type, such as one from JSON without a "type" key, matches
         * none of them.
         */
        int BYTES = 1;
        int FILE = 2;
        int STREAM = 3;
    }

    /**
     * The type of transmission method
     */
    public @interface RequestType {
        /**
         * WRITE is 0, the default value of an unset int field.
         */
        int WRITE = 0;
        int READ = 1;
        int L2CAP = 2;
    }

    /**
     * A payload which is backed by a file.
     */
    public static class File {

        /**
         * Null when the File was built from a ParcelFileDescriptor alone.
         */
        @SerializedName("java_file")
        private final java.io.File javaFile;
        /**
         * Being transient, Gson neither writes nor restores it, so after JSON round-tripping only
         * the path, size and offset remain.
         */
        @SerializedName("file_descriptor")
        private final transient ParcelFileDescriptor fileDescriptor;
        @SerializedName("file_size")
        private final long fileSize;
        @SerializedName("offset")
        private final long offset;

        /**
         * Rejects directories before opening. ParcelFileDescriptor.open throws
         * FileNotFoundException if the path cannot be opened read-only, so no File is built in
         * that case.
         */
        static File createPayloadFile(java.io.File javaFile, long fileSie, long offset) throws FileNotFoundException {
            Preconditions.checkNotNull(javaFile, "Cannot create Payload.File from null java.io.File.");
            if (javaFile.isDirectory()) {
                throw new IllegalArgumentException("Cannot create Payload.File by a  directory");
            }
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor
                    .open(javaFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new File(javaFile, fileDescriptor, fileSie, offset);
        }

        /**
         * The null check runs before getStatSize because Java evaluates arguments left to right.
         * getStatSize gives -1 for pipes and sockets, so the size is only meaningful for regular
         * files.
         */
        static File createPayloadFile(ParcelFileDescriptor fileDescriptor) {
            return new File(null, Preconditions.checkNotNull(fileDescriptor,
                    "Cannot create Payload.File from null ParcelFileDescriptor."),
                    fileDescriptor.getStatSize(),
                    0);
        }

        static File createPayloadFile(ParcelFileDescriptor fileDescriptor, long fileOffset) {
            return new File(null, Preconditions.checkNotNull(fileDescriptor,
                    "Cannot create Payload.File from null ParcelFileDescriptor."),
                    fileDescriptor.getStatSize(), fileOffset);
        }

        private File(java.io.File javaFile, ParcelFileDescriptor fileDescriptor, long fileSize,
                     long offset) {
            this.javaFile = javaFile;
            this.fileDescriptor = fileDescriptor;
            this.fileSize = fileSize;
            this.offset = offset;
        }

        /**
         * Returns the {@link java.io.File} if this instance was created from one, otherwise null.
         */
        public java.io.File asJavaFile() {
            return javaFile;
        }

        public ParcelFileDescriptor asParcelFileDescriptor() {
            return fileDescriptor;
        }


        public long getOffset() {
            return offset;
        }

        /**
         * The file size.
         */
        public long getSize() {
            return fileSize;
        }
    }

    /**
     * 流传输提供类, 用于构建流信息
     */
    public static class Stream {

        /**
         * Shared log tag for every Stream message written through EasyLog.
         */
        public final static String TAG = "Stream";

        /**
         * 要刷新到管道的数据来源
         */
        private transient InputStream inputStream;
        /**
         * 管道写端的输出流
         */
        private OutputStream outputStream;
        /**
         * 管道, [0]为读端, [1]为写端
         */
        @SerializedName("parcel_fd")
        private transient ParcelFileDescriptor[] parcelFileDescriptor;
        /**
         * Upper bound on bytes copied by flush, taken from the caller instead of being measured
         * from the stream.
         */
        @SerializedName("size")
        private long size;
        @SerializedName("file_name")
        private String fileName;

        /**
         * Checked before each read in flush; stopFlush sets it so the copy loop ends at its next
         * pass.
         */
        private boolean stopFlush = false;

        private Stream(ParcelFileDescriptor[] pfds, InputStream is, String fileName, long fileSize) {
            this.parcelFileDescriptor = pfds;
            this.inputStream = is;
            this.size = fileSize;
            this.fileName = fileName;
        }

        /**
         * If createPipe throws, the error is only printed and the Stream is built with a null pipe
         * array, in which case flush returns false at once.
         */
        static Stream createPayloadStream(InputStream is, String fileName, long size) {
            Preconditions.
                    checkNotNull(is, "Cannot create Payload.Stream from null InputStream.");
            ParcelFileDescriptor[] pfds = null;
            try {
                pfds = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new Stream(pfds, is, fileName, size);
        }

        public String getFileName() {
            return this.fileName;
        }

        /**
         * 返回管道, [0]为读端, [1]为写端
         */
        public ParcelFileDescriptor[] getParcelFileDescriptors() {
            return parcelFileDescriptor;
        }

        /**
         * 管道读端
         */
        public ParcelFileDescriptor getPipeInputFd() {
            return parcelFileDescriptor[0];
        }

        /**
         * 管道写端, 向此写入stream数据
         */
        public ParcelFileDescriptor getPipeOutputFd() {
            return parcelFileDescriptor[1];
        }

        /**
         * The stream size.
         */
        public long getSize() {
            return size;
        }

        // 请勿调用这个, 仅提供给sdk
        public void setParcelFileDescriptors(ParcelFileDescriptor[] pipes) {
            // A Stream rebuilt by Gson has a null pipe array because the field is transient, so
            // the pipe must be supplied here before getPipeInputFd or getPipeOutputFd are used.
            this.parcelFileDescriptor = pipes;
        }

        /**
         * 开始将inputstream刷新到管道写端
         */
        public boolean flush() {
            // This check also catches a Stream that came from JSON, since both the source stream
            // and the pipe are transient and start null.
            if (inputStream == null || parcelFileDescriptor == null) {
                EasyLog.e(TAG, "flush error", new Throwable("input or output is null!"));
                return false;
            } else {
                EasyLog.i(TAG, "inputstream size:" + size);
            }
            InputStream inputStream = this.inputStream;
            // The field is set too so that closeStream, whether from the finally block or from
            // stopFlush on another thread, can close the pipe's write end. Closing an
            // AutoCloseOutputStream also closes its descriptor, which gives the reader
            // end-of-stream.
            OutputStream outputStream = this.outputStream = new ParcelFileDescriptor
                    .AutoCloseOutputStream(getPipeOutputFd());
            // Copies in 20 KB chunks, each read capped to the bytes still owed. For example, size
            // 50000 reads 20480, 20480 and then 9040, and then count reaches size.
            byte[] mBuffer = new byte[20 * 1024];
            try {
                int len;
                long count = 0;
                // The loop stops on the stop flag, on reaching size, or when the source hits end
                // of stream. With size 0 it never reads, and the method still returns true and
                // closes both ends.
                while (!stopFlush && count < size && (len = inputStream.read(mBuffer, 0,
                        (int) Math.min(mBuffer.length, size - count))) != -1) {
                    outputStream.write(mBuffer, 0, len);
                    count += len;
                    // Breaks right after the last chunk so that no further read of the source is
                    // attempted once size bytes are written.
                    if (count >= size) {
                        EasyLog.i(TAG, "flush end");
                        break;
                    }
                }
                // True is also returned when the source ends before size bytes or when stopFlush
                // ended the loop; only an IOException gives false.
                return true;
            } catch (IOException e) {
                EasyLog.e(TAG, "flush error", e);
                return false;
            } finally {
                closeStream();
                EasyLog.i(TAG, "flush finally");
            }
        }

        /**
         * Closing the streams here can make a read or write that is blocked in flush fail with an
         * IOException, so flush then returns false.
         */
        public void stopFlush() {
            EasyLog.i(TAG, "stopFlush");
            stopFlush = true;
            closeStream();
        }

        /**
         * Synchronized so that stopFlush and flush's finally block do not close the same stream
         * twice. Each field is nulled after closing, which makes a second call a no-op. Input and
         * output are closed in separate try blocks so that a failure on one still lets the other
         * close.
         */
        private synchronized void closeStream() {
            EasyLog.i(TAG, "closeStream");
            try {
                EasyLog.i(TAG, "inputStream=" + inputStream + ", outputStream=" + outputStream);
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                EasyLog.i(TAG, "close stream end");
            } catch (IOException e) {
                EasyLog.e(TAG, "close stream error:" + e.toString());
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                EasyLog.i(TAG, "close outputStream end");
            } catch (IOException e) {
                EasyLog.e(TAG, "close outputStream error:" + e.toString());
            }
        }
    }
}
