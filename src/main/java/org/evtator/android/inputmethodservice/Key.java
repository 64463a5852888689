package org.evtator.android.inputmethodservice;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

/**
 * A key read from a keyboard layout.
 */
public class Key extends Keyboard.Key {

    /**
     * Created by Keyboard.createKey for each key element of the layout.
     */
    public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        super(res, parent, x, y, parser);
    }
}
