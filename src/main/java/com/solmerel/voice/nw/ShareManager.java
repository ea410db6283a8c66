/*
 * Keeps one lazily created, shared set of share inputs. The init method stores the activity, audio
 * URI, link, message and app name; shareViaSocialNetworks builds a send intent from them and opens
 * the chooser; onResume reports back once. The calls must come in that order, since sharing
 * dereferences the stored activity. After a report the activity is cleared, so another share needs
 * a fresh init.
 */
package com.solmerel.voice.nw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// shares an audio file through the system chooser and tells the sharing activity when it is back
public class ShareManager {

    private static ShareManager sInstance;

    private Activity activity;
    private Uri uri;
    private String link, message, appName;
    private boolean shareStarted = false;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean finish, String action);
    }

    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public void initShareManagerForSharingAudioFromExternalStorage(Activity activity, Uri uri, String link, String message, String appName) {
        this.activity = activity;
        this.uri = uri;
        this.link = link;
        this.message = message;
        this.appName = appName;
    }

    public void shareViaSocialNetworks() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The text joins message and link with one space, and a null field shows as the word null.
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareStarted = true;
        activity.startActivity(Intent.createChooser(intent, appName));
    }

    public void onResume() {
        // Reports only when a share was started and the activity implements the callback. The flag
        // is cleared first, so later resumes stay silent.
        if (shareStarted && activity instanceof IShareTaskStatus) {
            shareStarted = false;
            ((IShareTaskStatus) activity).onShareTaskFinished(true, Intent.ACTION_SEND);
            activity = null;
        }
    }
}
