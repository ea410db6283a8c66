/*
 * getInstance tries the rates from highest to lowest and keeps the first one at which AudioRecord
 * initializes, publishing it to MainActivity.mSampleRate. If none works, it returns the last
 * recorder tried, whose audioRecord is null, so its start does nothing. Calls go setOutputFile,
 * prepare, start, stop, then release. prepare writes a header with a zero size, a background
 * thread appends little-endian samples and frame peaks, and stop joins that thread before writing
 * the real sizes. payloadSize is written only by the recording thread and read by stop after the
 * join.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.solmerel.voice.nw.MainActivity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Records the microphone to an uncompressed 16-bit mono PCM WAV file
// and keeps one amplitude point (the peak) per frame in MainActivity.mPointsAmplitude
public class ExtAudioRecorder {

    /**
     * The order matters: getInstance stops at the first rate that works, so higher quality is
     * preferred.
     */
    private static final int[] SAMPLE_RATES = {44100, 22050, 11025, 8000};
    private static final int HEADER_SIZE = 44;

    private AudioRecord audioRecord;
    private final int sampleRate;
    private final int framePeriod;
    private String filePath;
    private RandomAccessFile randomAccessWriter;
    private Thread recordingThread;
    private volatile boolean recording = false;
    private int payloadSize;

    public static ExtAudioRecorder getInstance(Context context, boolean compressed) {
        ExtAudioRecorder recorder = null;
        for (int rate : SAMPLE_RATES) {
            recorder = new ExtAudioRecorder(rate);
            if (recorder.audioRecord != null) {
                MainActivity.mSampleRate = rate;
                break;
            }
        }
        return recorder;
    }

    private ExtAudioRecorder(int sampleRate) {
        this.sampleRate = sampleRate;
        // This is the number of samples per amplitude frame: the sample rate divided by
        // VConstants.FPS, truncated.
        framePeriod = (int) (sampleRate / VConstants.FPS);
        // framePeriod × 2 bytes per 16-bit sample × 2 gives room for two frames. The platform
        // minimum wins if it is larger.
        int bufferSize = Math.max(framePeriod * 2 * 2, AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A recorder that fails to initialize is released and nulled, so getInstance moves on
            // to the next rate.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            audioRecord = null;
        }
    }

    public void setOutputFile(String path) {
        filePath = path;
    }

    // opens the file and writes the WAV header; the sizes are filled in by stop()
    public void prepare() {
        try {
            randomAccessWriter = new RandomAccessFile(filePath, "rw");
            // Truncating the file drops any tail left by a longer earlier file at this path, so
            // the file ends where the data ends.
            randomAccessWriter.setLength(0);
            randomAccessWriter.write(wavHeader(sampleRate, 0));
            payloadSize = 0;
        } catch (IOException e) {
            randomAccessWriter = null;
        }
    }

    public void start() {
        if (audioRecord == null || randomAccessWriter == null)
            return;
        // The flag is set before the thread starts, so readAudio's loop sees true from its first
        // check.
        recording = true;
        audioRecord.startRecording();
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readAudio();
            }
        });
        recordingThread.start();
    }

    private void readAudio() {
        short[] buffer = new short[framePeriod];
        int framePeak = 0;
        int frameSamples = 0;
        while (recording) {
            // Each read asks only for what is missing from the current frame, so a frame boundary
            // never falls inside one read. For example, with framePeriod 1000, after 600 samples
            // the next read asks for at most 400.
            int read = audioRecord.read(buffer, 0, framePeriod - frameSamples);
            // Zero or negative results (error codes) are skipped, and reading is tried again while
            // recording stays true.
            if (read <= 0)
                continue;
            byte[] bytes = new byte[read * 2];
            for (int i = 0; i < read; i++) {
                // The low byte comes first because WAV PCM data is little-endian.
                bytes[i * 2] = (byte) buffer[i];
                bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                // The int cast before abs makes -32768 give 32768, so peaks range from 0 to 32768.
                framePeak = Math.max(framePeak, Math.abs((int) buffer[i]));
            }
            try {
                randomAccessWriter.write(bytes);
                payloadSize += bytes.length;
            } catch (IOException e) {
                // A write failure ends the thread. The header written by stop still counts only
                // the bytes that reached the file.
                return;
            }
            frameSamples += read;
            // A peak is added only for a complete frame; the partial frame at stop adds no point.
            if (frameSamples == framePeriod) {
                MainActivity.mPointsAmplitude.add(framePeak);
                framePeak = 0;
                frameSamples = 0;
            }
        }
    }

    // ends the reading and writes the final sizes into the header; a second call does nothing
    public void stop() {
        // The flag guard makes a stop without a start, or a second stop, return without touching
        // the file or the recorder.
        if (!recording)
            return;
        recording = false;
        try {
            // Joining first means no write from the recording thread can land after the seek and
            // overwrite the header.
            recordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        try {
            // The placeholder header at the file start is overwritten in place with the final data
            // size.
            randomAccessWriter.seek(0);
            randomAccessWriter.write(wavHeader(sampleRate, payloadSize));
            randomAccessWriter.close();
        } catch (IOException e) {
        }
    }

    // closes the file also where stop() could not, or the recording never started
    public void release() {
        // stop runs first, so a release during recording still finishes the header before the file
        // is closed.
        stop();
        try {
            // After a successful stop the file is already closed; calling close again on a
            // RandomAccessFile has no effect.
            if (randomAccessWriter != null)
                randomAccessWriter.close();
        } catch (IOException e) {
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Builds a 44-byte canonical PCM header: RIFF size = 36 + data, a 16-byte fmt chunk with
     * format 1 and 1 channel, byte rate = rate × 2, block align 2, 16 bits, then the data size.
     * For example, 1 s at 8000 Hz gives byte rate 16000, data 16000 and RIFF size 16036.
     */
    private static byte[] wavHeader(int sampleRate, int dataSize) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        header.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
