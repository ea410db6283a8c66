/*
 * Keeps recordings in a "recordings" folder under the app's private files directory and builds
 * paths in it by file name. It also gives the fixed external music path that rendered effects are
 * written to. getDuration walks the RIFF chunks of a WAV file to turn its data size and byte rate
 * into milliseconds.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileHelper {

    private static final String RECORDINGS_FOLDER = "recordings";
    private static final String SAVE_EXTERNAL_FILE_NAME = "VoiceEffect.wav";

    private static File recordingsFolder(Context context) {
        File folder = new File(context.getFilesDir(), RECORDINGS_FOLDER);
        // The folder is created on every call, and the result of mkdirs is ignored; a folder that
        // already exists is fine.
        folder.mkdirs();
        return folder;
    }

    // a new file with a unique name in the recordings folder
    public static File newRecordFile(Context context) {
        try {
            // createTempFile creates the empty file with a unique name. The timestamp fallback
            // only names a file and does not create it.
            return File.createTempFile("rec_", ".wav", recordingsFolder(context));
        } catch (IOException e) {
            return new File(recordingsFolder(context), "rec_" + System.currentTimeMillis() + ".wav");
        }
    }

    /**
     * The name is resolved inside the recordings folder, so stored records can keep bare file
     * names.
     */
    public static String filePathForFileName(Context context, String fileName) {
        return new File(recordingsFolder(context), fileName).getAbsolutePath();
    }

    public static void deleteRecFile(String path) {
        new File(path).delete();
    }

    // the file in external storage that a rendered effect is written to for share and ringtone
    public static String filePathForSaveExternal(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), SAVE_EXTERNAL_FILE_NAME).getAbsolutePath();
    }

    // the recording's length in ms, read from the WAV header; 0 for a missing or cut file
    public static int getDuration(String path) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Skips "RIFF", the RIFF size and "WAVE" to reach the first chunk header.
            in.skipBytes(12);
            long position = 12;
            int byteRate = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                // DataInputStream reads big-endian, so the byte order is reversed to get WAV's
                // little-endian chunk size.
                int size = Integer.reverseBytes(in.readInt());
                position += 8;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    // Skips the audio format, channel count and sample rate (8 bytes) to reach the
                    // byte rate, then skips the rest of the chunk (size − 12).
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(size - 12);
                } else if (chunk.equals("data")) {
                    // The size is read as unsigned and capped by the bytes that actually follow
                    // the header. For example, a header that claims 16000 bytes with only 8000
                    // present gives 8000.
                    long dataSize = Math.min(size & 0xffffffffL, file.length() - position);
                    // At byte rate 16000, 24000 data bytes give 24000 × 1000 / 16000 = 1500 ms. A
                    // data chunk that comes before any fmt chunk gives 0.
                    return byteRate > 0 ? (int) (dataSize * 1000 / byteRate) : 0;
                } else {
                    in.skipBytes(size);
                }
                position += size;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
