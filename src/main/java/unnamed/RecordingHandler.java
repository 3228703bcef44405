/*
 * Writes a recording to a WAV file on one background worker, and runs posted tasks on that worker
 * in the order they arrive. The header's sizes are patched after every write, so the file reads as
 * a valid WAV while recording and after. With no output path nothing is written to disk. The worker
 * is a daemon thread that goes away when idle and comes back for the next task.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RecordingHandler {
    private static final int HEADER_SIZE = 44;

    private final String outputPath;
    private final int sampleRate;
    private final int channels;
    private final ThreadPoolExecutor worker;

    // Set by start before any write is posted, then only used on the worker.
    private RandomAccessFile file;
    private long dataSize;

    public RecordingHandler(String outputPath, int sampleRate, int channels) {
        this.outputPath = outputPath;
        this.sampleRate = sampleRate;
        this.channels = channels;
        // At most one thread, fed from one queue, so tasks run one at a time in order.
        this.worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, "record-writer");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Creates the output file, replacing any old one, with a header for no data yet.
     */
    public void start() throws IOException {
        if (outputPath == null) {
            return;
        }
        RandomAccessFile out = new RandomAccessFile(outputPath, "rw");
        out.setLength(0);
        out.write(header(0));
        this.file = out;
    }

    public void post(Runnable task) {
        worker.execute(task);
    }

    /**
     * Appends length bytes of data to the file; data may be reused once this returns.
     */
    public void write(byte[] data, int length) {
        if (outputPath == null) {
            return;
        }
        byte[] copy = Arrays.copyOf(data, length);
        post(() -> append(copy));
    }

    /**
     * Closes the file after the writes posted before this.
     */
    public void finish() {
        post(this::close);
    }

    private void append(byte[] data) {
        if (file == null) {
            return;
        }
        try {
            file.seek(HEADER_SIZE + dataSize);
            file.write(data);
            dataSize += data.length;
            file.seek(0);
            file.write(header(dataSize));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void close() {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            file = null;
        }
    }

    // A 44-byte PCM WAV header for dataSize bytes of 16-bit samples.
    private byte[] header(long dataSize) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[] {'R', 'I', 'F', 'F'}).putInt((int) (36 + dataSize));
        header.put(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16);
        header.putShort((short) 1).putShort((short) channels).putInt(sampleRate);
        header.putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put(new byte[] {'d', 'a', 't', 'a'}).putInt((int) dataSize);
        return header.array();
    }
}
