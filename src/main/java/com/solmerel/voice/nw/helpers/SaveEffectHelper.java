/*
 * Keeps metadata for saved recordings in one private SharedPreferences file and hands out a single
 * shared instance. A semicolon-separated list holds the record names. Each record name maps to a
 * sound file name, and that file name maps to the record's amplitude points. Effect id, sample
 * rate and custom effect settings sit under the record name plus a suffix. Every write method
 * stages its changes on the one shared editor and commits them before returning.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import java.util.ArrayList;

public class SaveEffectHelper {

    private static SaveEffectHelper sInstance;

    SharedPreferences sharedPref;
    /**
     * One editor reused by every write method; each method commits what it staged.
     */
    SharedPreferences.Editor sharedEditor;


    /**
     * Lazily creates the instance under the class lock; Context arguments on later calls are
     * ignored.
     */
    public static synchronized SaveEffectHelper getInstance(Context mContext) {
        if (sInstance == null) {
            sInstance = new SaveEffectHelper(mContext);
        }

        return sInstance;
    }

    public SaveEffectHelper(Context mContext){
        this.sharedPref = mContext.getSharedPreferences(VConstants.SH_PR_NAME, Context.MODE_PRIVATE);
        sharedEditor = sharedPref.edit();
    }

    public boolean checkIfMyRecordingExists(){

        String namesToSplit = sharedPref.getString(VConstants.SH_PR_EFF_NAMES, "");

        // True as soon as the name list holds any text.
        return namesToSplit.length() > 0;
    }

    public ArrayList<String> loadRecordNames(){

        String namesToSplit = sharedPref.getString(VConstants.SH_PR_EFF_NAMES, "");

        String[] mNames = {};

        // split drops trailing empty strings, and the loop below drops empty middle ones, so
        // "a;;b;" yields [a, b].
        if (namesToSplit.length() > 0) mNames = namesToSplit.split(";");

        ArrayList<String> mList = new ArrayList<>();
        for (int i = 0 ; i < mNames.length; i++){
            if (mNames[i].length() > 0) mList.add(mNames[i]);
        }
        return mList;
    }

    public boolean isRecordExists(String recordName){
       ArrayList<String> recordNames = loadRecordNames();

        // Case-sensitive exact match against the committed name list.
        if (recordNames.contains(recordName)) {
            return true;
        }

        return false;
    }


    public void saveRecord(String recordName, String soundFileName, ArrayList<Integer> ampPoints, int effectId, int sampleRate) {
        Log.d("logicZaSave",soundFileName);

        //sacuvaj tacke na grafiku,
        String pointsString = "";
        // Joins the points with ';' and then strips the last one, so [3, 7, 2] is stored as
        // "3;7;2".
        for (int i = 0 ; i < ampPoints.size(); i++){
            pointsString = pointsString + ampPoints.get(i) + ";";
        }
        pointsString = pointsString.length() > 0 && pointsString.charAt(pointsString.length() - 1) == ';' ? pointsString.substring(0, pointsString.length() - 1) : pointsString;

        //sacuvaj ime i odredi mu path i npr 0001;
        sharedEditor.putString(soundFileName, pointsString);

        String names = sharedPref.getString(VConstants.SH_PR_EFF_NAMES, "");

        // The name is appended only once, so saving an existing name again overwrites its values
        // without duplicating it in the list.
        if (!isRecordExists(recordName)) {
            names = names + recordName + ";";
            sharedEditor.putString(VConstants.SH_PR_EFF_NAMES, names);
        }

        //sacuvaj key i odredi mu value .rec fajla
        sharedEditor.putString(recordName, soundFileName);

        //sacuvaj efekat
        sharedEditor.putInt(recordName + "eid", effectId);
        sharedEditor.putInt(recordName + "sampR", sampleRate);

        // commit writes synchronously.
        sharedEditor.commit();

    }

    /**
     * Removes a record name and its keys; the sound file and its points are removed only when no
     * remaining record maps to the same file name, compared ignoring case.
     */
    public void deleteRecord(Context mContext, String recordName){

        ArrayList<String> currentRecordNames = loadRecordNames();

        if (currentRecordNames.contains(recordName)){
            currentRecordNames.remove(recordName);
            // Read before any removal, because the name's key is removed further down.
            String recordFile = sharedPref.getString(recordName, "");
            String newRecordsString = "";
            boolean existSimilarFileName = false;

            for (int i = 0 ; i < currentRecordNames.size(); i++){

                // Rebuilds the list with a trailing ';' per name, the same format saveRecord
                // appends to.
                newRecordsString = newRecordsString + currentRecordNames.get(i) + ";";

                if (sharedPref.getString(currentRecordNames.get(i), "").equalsIgnoreCase(recordFile)) {

                    existSimilarFileName = true;

                }
            }

            sharedEditor.putString(VConstants.SH_PR_EFF_NAMES, newRecordsString);

            //brisi samo ..rec fajl ukolko nema  vise takavog imena u listi
            if (!existSimilarFileName) {
                // Deletes the file from storage and removes its points key, which is keyed by the
                // file name.
                FileHelper.deleteRecFile(FileHelper.filePathForFileName(mContext, recordFile));

                sharedEditor.remove(recordFile);
            }


            sharedEditor.remove(recordName);
            sharedEditor.remove(recordName+"eid");
            sharedEditor.remove(recordName+"sampR");

            sharedEditor.commit();

        }


    }

    /**
     * Two lookups: record name to sound file name, then file name to the point string; an empty
     * list comes back when no points are stored.
     */
    public ArrayList<Integer> getAmpPointsForRecordName(String recordName){

        String fileName = sharedPref.getString(recordName, "");


        String pointsToSplit = sharedPref.getString(fileName, "");

        ArrayList<Integer> ampPointsList = new ArrayList<Integer>();

        if (pointsToSplit.length() > 0) {
            String[] pointsArr = pointsToSplit.split(";");

            for (int i = 0 ; i < pointsArr.length; i++){
                // Each stored piece must parse as an integer, which holds for strings written by
                // saveRecord.
                ampPointsList.add(Integer.valueOf(pointsArr[i]));
            }

        }

        return ampPointsList;
    }

    public String getSoundPathForRecordName(Context mContext, String recordName){

        return FileHelper.filePathForFileName(mContext, sharedPref.getString(recordName, ""));

    }

    /**
     * Returns -1 when no effect id was saved for the name.
     */
    public int getEffectIdForRecordName(String recordName){
        return  sharedPref.getInt(recordName+"eid",-1);
    }

    /**
     * Returns 44100 when no sample rate was saved.
     */
    public int getSampleRateForRecordName(String recordName){
        return  sharedPref.getInt(recordName+"sampR", 44100);
    }

    /**
     * Walks the adapter items in order and builds two separate lists: header checked flags as 1 or
     * 0, and component values from getValueForFmod. Only position within each kind links a value
     * to its item, so restoring needs the same item order; two headers, checked then unchecked,
     * give "1;0".
     */
    public void saveCustomEffectParamsForRecordName(String recordName, ArrayList<Object> adapterObjects){

        String componentsEffectParams = "";
        String headerCheckedFlags = "";
        for(int i = 0 ; i < adapterObjects.size(); i++){
            if (adapterObjects.get(i) instanceof  HeaderCustomEffectItem){
                headerCheckedFlags = ((HeaderCustomEffectItem)adapterObjects.get(i)).isChecked() ? headerCheckedFlags + String.valueOf(1) : headerCheckedFlags + String.valueOf(0);
                headerCheckedFlags += ";";
            }
            else if (adapterObjects.get(i) instanceof  ComponentCustomEffectItem) {
                componentsEffectParams += String.valueOf(((ComponentCustomEffectItem)adapterObjects.get(i)).getValueForFmod());
                componentsEffectParams += ";";
            }
        }

        componentsEffectParams = componentsEffectParams.length() > 0 && componentsEffectParams.charAt(componentsEffectParams.length()-1)==';' ? componentsEffectParams.substring(0, componentsEffectParams.length()-1) : componentsEffectParams;

        headerCheckedFlags = headerCheckedFlags.length() > 0 && headerCheckedFlags.charAt(headerCheckedFlags.length()-1)==';' ? headerCheckedFlags.substring(0, headerCheckedFlags.length()-1) : headerCheckedFlags;

        sharedEditor.putString(recordName + VConstants.SH_PR_CUSTOM_EFF_PARAMS, componentsEffectParams);
        sharedEditor.putString(recordName + VConstants.SH_PR_CUSTOM_EFF_HEDERINC, headerCheckedFlags);


        sharedEditor.commit();
    }

    /**
     * Applies saved settings to the given items in place and returns the same list; nothing
     * changes unless both saved strings are non-empty.
     */
    public ArrayList<Object> getCustomEffectItemForRecName(String recordName, ArrayList<Object> adapteritems){

        String componentsEffectParams = sharedPref.getString(recordName + VConstants.SH_PR_CUSTOM_EFF_PARAMS, "");
        String headerCheckedFlags = sharedPref.getString(recordName + VConstants.SH_PR_CUSTOM_EFF_HEDERINC, "");

        if (componentsEffectParams.length() > 0 && headerCheckedFlags.length() > 0) {
            String[] componentParams = componentsEffectParams.split(";");
            String[] headersItemInfo = headerCheckedFlags.split(";");

            if (componentParams == null || headerCheckedFlags == null) return adapteritems;

            int headerCounter = 0;
            int componentCounter = 0;

            for (int i = 0; i < adapteritems.size(); i++) {
                if (adapteritems.get(i) instanceof HeaderCustomEffectItem) {
                    // Items beyond the saved count keep their current state.
                    if (headerCounter < headersItemInfo.length) {
                        // Only a saved 1 changes a header; a saved 0 leaves its current checked
                        // state as it is.
                        if (Integer.valueOf(headersItemInfo[headerCounter]) == 1) {
                            ((HeaderCustomEffectItem) adapteritems.get(i)).setIsChecked(true);
                        }
                        headerCounter = headerCounter + 1;
                    }
                } else if (adapteritems.get(i) instanceof ComponentCustomEffectItem) {
                    // The n-th component item receives the n-th saved value, parsed as a float and
                    // passed to setValue.
                    if (componentCounter < componentParams.length) {
                        ((ComponentCustomEffectItem) adapteritems.get(i)).setValue(Float.valueOf(componentParams[componentCounter]));
                        componentCounter = componentCounter + 1;
                    }
                }
            }
        }
        return adapteritems;
    }


}
