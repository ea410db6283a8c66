/*
 * Loads filter parameters for an effect from the asset effect_<id>.xml and caches them by effect
 * id. getParamsForEffectsId sets the current id and clears the shared element list, then returns
 * the cached list or SAX-parses the file with this object as handler. startElement collects
 * FilterElement entries, and endElement copies them under the current id when Filter closes.
 */
package com.solmerel.voice.nw.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class EffectParamsParser extends DefaultHandler {

    public Context context;

    private static EffectParamsParser sInstance;

    private StringBuffer currentValue = null;

    private HashMap<Integer, ArrayList<FilterElement>> effectsParams = new HashMap<Integer, ArrayList<FilterElement>>();
    int currentEffectId = -1;
    ArrayList<FilterElement> mFilterElements = new ArrayList();

    public EffectParamsParser(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept for every later call; later arguments are ignored.
     */
    public static synchronized EffectParamsParser getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new EffectParamsParser(context);
        }

        return sInstance;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        currentValue = new StringBuffer();

        if (localName.equalsIgnoreCase("FilterElement")) {
            // A missing or malformed Index or Value attribute throws a runtime exception, which
            // the catch blocks below do not handle.
            mFilterElements.add(new FilterElement(Integer.valueOf(attributes.getValue("Index")), Float.valueOf(attributes.getValue("Value"))));
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("Filter")) {//End of Filter Element
            // Only the first closing Filter tag per id is stored, holding the elements seen up to
            // it; later Filter blocks are dropped. The list is copied because it is cleared on the
            // next lookup.
            if (!effectsParams.containsKey(currentEffectId)) {
                ArrayList<FilterElement> copy = new ArrayList(mFilterElements);
                effectsParams.put(currentEffectId, copy);
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        currentValue.append(ch, start, length);

    }

    public ArrayList<FilterElement> getParamsForEffectsId(int effectId) {

        currentEffectId = effectId;

        // Clearing before the cache check keeps elements from an earlier parse out of this one.
        mFilterElements.clear();

        if (effectsParams.containsKey(currentEffectId)) {
            return effectsParams.get(currentEffectId);
        }

        AssetManager am = context.getAssets();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {

            SAXParser sp = spf.newSAXParser();
            ParserAdapter pa = new ParserAdapter(sp.getParser());
            pa.setContentHandler(this);

            try (InputStream inputStream = am.open("effect_" + String.valueOf(effectId) + ".xml")) {
                InputSource is = new InputSource(inputStream);
                pa.parse(is);
            }

            // This is null if the file had no closing Filter tag, since nothing was cached.
            return effectsParams.get(currentEffectId);

        } catch (ParserConfigurationException e) {
            // Each failure, including a missing asset, returns null; nothing is cached unless a
            // Filter block closed before the failure, so a later call parses again.
            return null;
        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

    }


    /**
     * Non-static inner class, so each instance refers to its parser; it pairs a component index
     * with its raw value.
     */
    public class FilterElement {
        public FilterElement(int index, float val) {
            indexOfCustomEffectComponent = index;
            value = val;
        }

        int indexOfCustomEffectComponent;
        float value;

        public int getIndexOfCustomEffectComponent() {
            return indexOfCustomEffectComponent;
        }

        public float getValue() {
            return value;
        }
    }


}
