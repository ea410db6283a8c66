/*
 * Dialog that asks for the name a recording is saved under, prefilled with the current name. Save
 * trims the text and refuses an empty name or one that SaveEffectHelper already has, each time
 * showing a toast and leaving the dialog open. Otherwise it calls save, then finish, on the
 * callback and dismisses. Cancel calls cancel and dismisses. setSaveDialogInterface must be called
 * before either button is tapped, since both buttons call the callback without a null check.
 */
package com.solmerel.voice.nw.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;

// asks for the name a recording is saved under
public class SaveDialog extends Dialog {

    public interface SaveDialogInterface {
        void save(String name);

        void finish(String recordName);

        void cancel();
    }

    private final Activity activity;
    private final String currentName;
    private SaveDialogInterface saveDialogInterface;

    public SaveDialog(Activity activity, String currentName) {
        super(activity);
        this.activity = activity;
        this.currentName = currentName;
    }

    public void setSaveDialogInterface(SaveDialogInterface saveDialogInterface) {
        this.saveDialogInterface = saveDialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_dialog);
        setTitle(activity.getString(R.string.saveDialogTitle));
        final EditText nameE = findViewById(R.id.nameE);
        nameE.setText(currentName);
        findViewById(R.id.saveB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns a name of only spaces into an empty one that is refused, and any
                // accepted name is passed on trimmed.
                String name = nameE.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.saveDialogEmptyName), Toast.LENGTH_SHORT).show();
                } else if (SaveEffectHelper.getInstance(activity).isRecordExists(name)) {
                    Toast.makeText(activity, activity.getString(R.string.saveDialogNameExists), Toast.LENGTH_SHORT).show();
                } else {
                    // save runs before finish, so the record is stored before the caller moves on
                    // with the name.
                    saveDialogInterface.save(name);
                    saveDialogInterface.finish(name);
                    dismiss();
                }
            }
        });
        findViewById(R.id.cancelB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialogInterface.cancel();
                dismiss();
            }
        });
    }
}
