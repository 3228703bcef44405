/*
 * Tests AudioCapture against Robolectric's AudioRecord, fed a square wave at a quarter of full
 * scale (-12 dBFS) that arrives in real time: the WAV it writes, pause and resume, stop with
 * delete, and a start refused for a bad config.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Each test installs a Robolectric audio source that fills every read with alternating +8192 and
 * -8192 16-bit samples and sleeps as long as that audio lasts at 8000 Hz, so capture runs at
 * roughly real time. The recording test checks that the WAV sizes grow while recording, hold while
 * paused and grow again after resume. It also checks that getLevelDb reads about -12.04 dB while
 * running and -160 when paused or stopped. The other tests cover stop with delete and a start
 * refused for three channels. dataSize rereads the header each time and checks it against the file
 * length.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCaptureTest {
    /**
     * The sample rate is shared by the config, the source's timing and the header check.
     */
    private static final int RATE = 8000;

    private File output;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        output = new File(application.getCacheDir(), "take.wav");
        // Fills each read with +/-8192 samples and takes as long as the audio would.
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Bytes go in pairs, low byte first (little-endian), and i/2 is the sample index,
                // so the sign alternates every sample. With an odd size, the last byte is left
                // untouched.
                for (int i = 0; i + 1 < size; i += 2) {
                    short sample = (short) ((i / 2) % 2 == 0 ? 8192 : -8192);
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                try {
                    // The sleep matches the audio's length, size bytes over 8000 samples × 2 bytes
                    // per second. For example, a 3200-byte read sleeps 3200·1000/16000 = 200 ms.
                    Thread.sleep(size * 1000L / (RATE * 2));
                } catch (InterruptedException e) {
                    // Sets again the interrupt flag that the interrupted sleep cleared, so the
                    // reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        };
        // Every AudioRecord created during the test gets this same source.
        ShadowAudioRecord.setSourceProvider(record -> source);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingWritesGrowingWavThatHoldsStillWhilePaused() throws Exception {
        AudioCapture capture = new AudioCapture(new CaptureConfig(output.getPath(), RATE, 1, true, true, true),
                new CaptureOptions(20));
        capture.start();
        Thread.sleep(300);
        // 8192 is a quarter of 16-bit full scale, and 20·log10(0.25) ≈ -12.04 dB, checked within
        // 0.1.
        assertEquals(-12.04, capture.getLevelDb(), 0.1);
        long early = dataSize();
        Thread.sleep(300);
        long later = dataSize();
        assertTrue(early > 0 && later > early);

        assertTrue(capture.pause());
        Thread.sleep(200);
        // -160.0 is matched exactly, with a delta of 0, both while paused and after stop.
        assertEquals(-160.0, capture.getLevelDb(), 0.0);
        long paused = dataSize();
        Thread.sleep(300);
        // The same size after another 300 ms shows that nothing was appended while paused.
        assertEquals(paused, dataSize());

        assertTrue(capture.resume());
        Thread.sleep(300);
        assertTrue(dataSize() > paused);

        CountDownLatch done = new CountDownLatch(1);
        // stop(false, …) keeps the file. The latch waits up to 5 s for the listener.
        capture.stop(false, error -> done.countDown());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(-160.0, capture.getLevelDb(), 0.0);
        assertFalse(capture.pause());
        long size = dataSize();
        assertTrue(size > later);
        // The data size must be even, a whole number of 16-bit mono samples.
        assertEquals(0, size % 2);
    }

    @Test
    public void stopWithDeleteRemovesFileAndCallsListenerOnce() throws Exception {
        AudioCapture capture = new AudioCapture(new CaptureConfig(output.getPath(), RATE, 2, false, false, false),
                new CaptureOptions(20));
        capture.start();
        Thread.sleep(200);
        assertTrue(output.exists());

        AtomicInteger calls = new AtomicInteger();
        Throwable[] seen = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        capture.stop(true, error -> {
            seen[0] = error;
            calls.incrementAndGet();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The extra wait leaves room for a second listener call to show up before the count is
        // checked.
        Thread.sleep(200);
        assertEquals(1, calls.get());
        // A null error means the stop completed without failure.
        assertNull(seen[0]);
        assertFalse(output.exists());
    }

    @Test
    public void badConfigMakesStartThrowAndLeavesNothingRunning() {
        AudioCapture capture = new AudioCapture(new CaptureConfig(output.getPath(), RATE, 3, false, false, false),
                new CaptureOptions(20));
        // Channel count 3 is refused. Start throws IllegalArgumentException and leaves the level,
        // pause, captureThread and the file as they were before any start.
        assertThrows(IllegalArgumentException.class, capture::start);
        assertEquals(-160.0, capture.getLevelDb(), 0.0);
        assertFalse(capture.pause());
        assertNull(capture.captureThread);
        assertFalse(output.exists());
    }

    // Reads the header and checks it is a PCM WAV whose sizes match the file; returns the data size.
    private long dataSize() throws Exception {
        // Offsets follow the 44-byte PCM WAV header: RIFF at 0, RIFF size at 4, WAVE at 8, rate at
        // 24, "data" at 36 and data size at 40.
        try (RandomAccessFile file = new RandomAccessFile(output, "r")) {
            byte[] header = new byte[44];
            file.readFully(header);
            ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(header, 0, 4, StandardCharsets.US_ASCII));
            assertEquals("WAVE", new String(header, 8, 4, StandardCharsets.US_ASCII));
            assertEquals("data", new String(header, 36, 4, StandardCharsets.US_ASCII));
            assertEquals(RATE, buffer.getInt(24));
            long dataSize = buffer.getInt(40);
            // The RIFF size must equal the data size + 36, and the file length the data size + 44,
            // so the header has to be rewritten as data is appended.
            assertEquals(buffer.getInt(4), dataSize + 36);
            assertEquals(file.length(), dataSize + 44);
            return dataSize;
        }
    }
}
