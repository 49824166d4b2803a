/*
 * Provides DataInput-style reads and byte writes over a LocalFile, using one of two backends
 * chosen once in the constructor: a RandomAccessFile when the LocalFile has a java.io.File,
 * otherwise one FileChannel taken from an output or input stream. In stream mode the class keeps
 * its own position and makes every read and write a positional channel call at that offset, so
 * seek only changes a field. Whenever the direction changes, readBytes and writeBytes close both
 * streams and the channel, then open the other kind of stream, so each switch reopens the file.
 * Multi-byte reads (short, char, int, long, float, double and UTF) work only with the
 * RandomAccessFile backend and throw IOException in stream mode.
 */
package android_file.io;

import android.support.annotation.NonNull;

import common.log.Logger;

import java.io.Closeable;
import java.io.DataInput;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads and writes a file either through a {@link RandomAccessFile} or, when the file
 * cannot be opened that way, through stream channels that are swapped between reading
 * and writing as needed.
 */
public class DualModeDataFile implements Closeable, DataInput {
    private RandomAccessFile randomAccessFile;
    /**
     * Fixed at construction; every public method branches on it first.
     */
    private boolean randomAccess;

    private boolean closed;
    /**
     * True while the channel comes from inputStream, false while it comes from outputStream;
     * stream mode starts with the output side.
     */
    private boolean reading;

    private FileOutputStream outputStream;
    private FileInputStream inputStream;
    private LocalFile file;
    /**
     * Logical file pointer for stream mode only; the channel's own position is never used because
     * all channel calls pass this offset.
     */
    private long position;

    private FileChannel channel;
    /**
     * Only element 0 is used, by readRawByte.
     */
    private final byte scratchBytes[] = new byte[8];

    public DualModeDataFile(LocalFile file, String mode) throws FileNotFoundException {
        // Without a java.io.File, the stream path is taken and file is kept so streams can be
        // reopened on each direction change.
        if (file.hasJavaFile()) {
            randomAccess = true;
            randomAccessFile = new RandomAccessFile(file.getFile(), mode);

        } else {
            randomAccess = false;
            this.file = file;

            this.outputStream = file.openOutputStream(true);
            if (outputStream == null)
                throw new FileNotFoundException("got null FileOutputStream");

            this.channel = outputStream.getChannel();
            this.reading = false;
        }
    }

    private void checkRange(int buffer, int off, int length) {
        // Or-ing off and length catches a negative value in either, and comparing buffer - off
        // with length avoids overflow in off + length; for buffer 10, off 4, length 7, 10 - 4 = 6
        // < 7 throws.
        if ((off | length) < 0 || off > buffer || buffer - off < length)
            throw new ArrayIndexOutOfBoundsException();
    }

    public int readBytes(byte[] bytes, int off, int length) throws IOException {
        if (randomAccess) return randomAccessFile.read(bytes, off, length);

        // switch the channel from the output stream to an input stream
        if (!reading) {
            try {
                closeStreams();
                channel.close();

                this.inputStream = file.openInputStream();
                this.channel = inputStream.getChannel();
                this.reading = true;

            } catch (IOException e) {
                Logger.error(e);
            }
        }

        try {
            // A positional read leaves the channel position alone; position moves only when bytes
            // arrive, so -1 at end of file and a 0-byte read leave it unchanged.
            int read = channel.read(ByteBuffer.wrap(bytes, off, length), this.position);
            if (read > 0) this.position += read;
            return read;

        } catch (IOException e) {
            Logger.error(e);
            // An I/O error looks like end of file to callers such as readFully and readRawByte.
            return -1;
        }
    }

    public int readRawByte() throws IOException {
        // Masking with 0xFF maps the byte to 0..255, so a stored 0xFF returns 255 and can't be
        // confused with the -1 end marker.
        return readBytes(scratchBytes, 0, 1) != -1 ? scratchBytes[0] & 0xFF : -1;
    }

    public void writeBytes(byte[] bytes, int off, int length) throws IOException {
        if (randomAccess) {
            randomAccessFile.write(bytes, off, length);

        } else {
            // switch the channel from the input stream back to an output stream
            if (this.reading) {
                try {
                    closeStreams();
                    channel.close();

                    this.outputStream = file.openOutputStream(true);
                    this.channel = outputStream.getChannel();
                    this.reading = false;

                } catch (IOException e) {
                    Logger.error(e);
                }
            }

            try {
                // Write failures are logged and thrown, and the position then stays unchanged.
                this.position += channel.write(ByteBuffer.wrap(bytes, off, length), this.position);

            } catch (IOException e) {
                Logger.error(e);
                throw e;
            }
        }
    }

    public void seek(long position) throws IOException {
        if (randomAccess) randomAccessFile.seek(position);

        else this.position = position;
    }

    @Override
    public int skipBytes(int bytes) throws IOException {
        if (randomAccess) return randomAccessFile.skipBytes(bytes);

        if (bytes > 0) {
            long pos = getFilePointer();
            long len = length();

            // Clamps the skip to the bytes left; with pos 90, length 100 and bytes 25 it seeks to
            // 100 and returns 10.
            if (pos + (long) bytes > len) {
                bytes = (int) (len - pos);
            }

            seek(pos + bytes);
            return bytes;
        }

        // Zero or negative counts skip nothing, as DataInput allows.
        return 0;
    }

    public long getFilePointer() throws IOException {
        if (randomAccess) return randomAccessFile.getFilePointer();

        return this.position;
    }

    public long length() throws IOException {
        if (randomAccess) return randomAccessFile.length();

        // Size of whichever stream's channel is open at the moment.
        return this.channel.size();
    }

    @Override
    public void close() throws IOException {
        if (randomAccess) {
            randomAccessFile.close();

        } else {
            // The closed flag makes repeated close calls a no-op in stream mode only; the
            // RandomAccessFile branch closes again each time.
            if (closed) return;
            closed = true;

            closeStreams();

            if (channel != null) channel.close();
        }
    }

    /**
     * Each stream is closed in its own try so a failure on one still lets the other close; the
     * output stream is flushed first.
     */
    private void closeStreams() {
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }

        } catch (IOException ignored) {
        }

        try {
            if (inputStream != null) inputStream.close();

        } catch (IOException ignored) {
        }
    }

    // DataInput methods
    @Override
    public final void readFully(byte[] buffer) throws IOException {
        if (randomAccess) {
            randomAccessFile.readFully(buffer);

        } else {
            readFully(buffer, 0, buffer.length);
        }
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int count) throws IOException {
        if (randomAccess) {
            randomAccessFile.readFully(buffer, offset, count);

        } else {
            checkRange(buffer.length, offset, count);
            // Loops because a channel read can return fewer bytes than asked; with count 8 and
            // reads of 5 then 3, offset ends at +8 and count at 0.
            while (count > 0) {
                int bytesRead = readBytes(buffer, offset, count);
                if (bytesRead < 0) {
                    throw new EOFException();
                }
                offset += bytesRead;
                count -= bytesRead;
            }
        }
    }

    @Override
    public boolean readBoolean() throws IOException {
        if (randomAccess) return randomAccessFile.readBoolean();

        int result = readRawByte();
        if (result < 0) {
            throw new EOFException();
        }
        // Any nonzero byte reads as true.
        return result != 0;
    }

    @Override
    public final byte readByte() throws IOException {
        if (randomAccess) return randomAccessFile.readByte();

        int result = readRawByte();
        if (result < 0) {
            throw new EOFException();
        }
        return (byte) result;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        if (randomAccess) return randomAccessFile.readUnsignedByte();

        int result = readRawByte();
        if (result < 0) {
            throw new EOFException();
        }
        return result;
    }

    @Override
    public short readShort() throws IOException {
        if (!randomAccess) throw new IOException("Not Supported");

        return randomAccessFile.readShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        if (randomAccess) return randomAccessFile.readUnsignedShort();

        // Goes through readShort, so in stream mode this throws "Not Supported"; readChar,
        // readFloat and readDouble likewise depend on unsupported reads.
        return ((int) readShort()) & 0xffff;
    }

    @Override
    public char readChar() throws IOException {
        if (randomAccess) return randomAccessFile.readChar();

        return (char) readShort();
    }

    @Override
    public int readInt() throws IOException {
        if (!randomAccess) throw new IOException("Not Supported");

        return randomAccessFile.readInt();
    }

    @Override
    public long readLong() throws IOException {
        if (!randomAccess) throw new IOException("Not Supported");

        return randomAccessFile.readLong();
    }

    @Override
    public float readFloat() throws IOException {
        if (randomAccess) return randomAccessFile.readFloat();

        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        if (randomAccess) return randomAccessFile.readDouble();

        return Double.longBitsToDouble(readLong());
    }

    @Override
    public String readLine() throws IOException {
        if (randomAccess) return randomAccessFile.readLine();

        // Each byte becomes one char by widening, so the line holds one char per byte.
        StringBuilder line = new StringBuilder(80);
        boolean foundTerminator = false;
        // After a '\r', holds the offset of the following byte so it can be given back if it is
        // not '\n'.
        long unreadPosition = 0;
        while (true) {
            int nextByte = readRawByte();
            switch (nextByte) {
                case -1:
                    // At end of input, a partly collected line is returned, and null only when
                    // nothing was collected.
                    return line.length() != 0 ? line.toString() : null;
                // The label (byte) '\r' is 13, the same as the int readRawByte returns for that
                // byte.
                case (byte) '\r':
                    // a lone '\r' ends the line; the byte after it is unread again
                    if (foundTerminator) {
                        seek(unreadPosition);
                        return line.toString();
                    }
                    foundTerminator = true;

                    unreadPosition = getFilePointer();
                    break;
                // Ends the line for both "\n" and "\r\n"; the '\n' is consumed and not included.
                case (byte) '\n':
                    return line.toString();
                default:
                    // A byte after a lone '\r' belongs to the next line, so seeking back to
                    // unreadPosition makes the next read return it again.
                    if (foundTerminator) {
                        seek(unreadPosition);
                        return line.toString();
                    }
                    line.append((char) nextByte);
                    break;
            }
        }
    }

    @Override
    public @NonNull
    String readUTF() throws IOException {
        if (!randomAccess) throw new IOException("Not implemented");

        return randomAccessFile.readUTF();
    }
}
