/*
 * Registers an audio file in the MediaStore with ringtone, notification and alarm flags, makes it
 * the system default for the requested sound type and reports the outcome in a toast. Rows whose
 * title equals the file name are updated first in the external and then the internal audio table.
 * If any row changed, the content URI is found by scanning that table for the title. If none
 * changed, a new row is inserted, trying the store chosen from the file's path, then the internal
 * store, then the external one.
 */
package com.solmerel.voice.nw.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solmerel.voice.nw.R;

import java.io.File;

public class RingtoneSeter {





    /**
     * ringtoneType is 0 for ringtone, 1 for notification or 2 for alarm; any other value returns
     * at once with no toast.
     */
    public static void setRingtoneFromExternalStorage(Context mContext, int ringtoneType, File sourceToRingtone) {
        Uri uri;
        ContentResolver contentResolver;


        // The file name, extension included, is the title used both to match existing rows and to
        // find the new row's id.
        String fileName = sourceToRingtone.getName();
        //if request is illegal reject it
        if (ringtoneType < 0 || ringtoneType > 2) return;

        ContentValues content = new ContentValues();
        content.put(MediaStore.MediaColumns.DATA, sourceToRingtone.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, fileName);
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        content.put(MediaStore.MediaColumns.SIZE, sourceToRingtone.length());
        content.put(MediaStore.Audio.Media.ARTIST, mContext.getString(R.string.app_name));

        String requestMessage = "";

        // The parameter is reused: after this chain it holds the RingtoneManager constant instead
        // of 0 to 2, and requestMessage holds the matching success text.
        if (ringtoneType == 0) {
            //settings for ringtone
            requestMessage = mContext.getString(R.string.infoSetRingtone);
            ringtoneType = RingtoneManager.TYPE_RINGTONE;
        } else if (ringtoneType == 1) {
            //settings for Notification
            requestMessage = mContext.getString(R.string.infoSetNotification);
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (ringtoneType == 2) {
            //settings for Alarm
            requestMessage = mContext.getString(R.string.infoSetAlarm);
            ringtoneType = RingtoneManager.TYPE_ALARM;
        }

        // All three flags are set whatever type was requested, so the file is listed as a
        // ringtone, notification and alarm sound alike.
        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        content.put(MediaStore.Audio.Media.IS_ALARM, true);


        contentResolver = mContext.getContentResolver();

        // Both tables are updated by exact title, and the two row counts decide whether to look up
        // an existing row or insert a new one.
        int rowsUpdatedExt = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content, "TITLE=?", new String[]{fileName});
        int rowsUpdatedInt = contentResolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, content, "TITLE=?", new String[]{fileName});

        if (rowsUpdatedExt > 0 || rowsUpdatedInt > 0) {
            try {

                Cursor c = null;
                Uri base = null;

                // When rows changed in both tables, the external table wins.
                if (rowsUpdatedExt > 0) {
                    // Queries every row of the table with no selection and filters by title in
                    // Java below.
                    c = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                    base = Uri.parse("content://media/external/audio/media");
                } else if (rowsUpdatedInt > 0) {
                    c = mContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
                    base = Uri.parse("content://media/internal/audio/media");
                }

                Uri newUri = null;

                //finds the record that corresponds to the file name
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // Title match ignores case and the first match ends the scan.
                        if (fileName.compareToIgnoreCase(c.getString(c.getColumnIndex("TITLE"))) == 0) {

                            int idColumn = c.getColumnIndex(MediaStore.Audio.Media._ID);
                            int id = c.getInt(idColumn);

                            newUri = Uri.withAppendedPath(base, "" + id);
                            break;
                        }
                        c.moveToNext();
                    }
                    c.close();
                }

                if (newUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(mContext, ringtoneType, newUri);
                    Toast.makeText(mContext, requestMessage, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable e) {
                Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
            }

        }
        // Insert it into the database
        else {


            // getContentUriForPath chooses internal or external storage from the file's path; the
            // later inserts are fallbacks used only when an earlier insert returns null.
            uri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(sourceToRingtone.getAbsolutePath()), content);
            if (uri == null) {
                uri = contentResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, content);
            }
            if (uri == null) {
                uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);
            }

            if (uri != null) {
                try {
                    // Anything thrown while setting the default is caught and turned into the
                    // error toast.
                    RingtoneManager.setActualDefaultRingtoneUri(mContext, ringtoneType, uri);
                    Toast.makeText(mContext, requestMessage, Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.errorWhileSettingRingtone), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
