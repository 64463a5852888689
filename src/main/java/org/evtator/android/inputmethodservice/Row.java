package org.evtator.android.inputmethodservice;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

/**
 * A row of keys read from a keyboard layout.
 */
public class Row extends android.inputmethodservice.Keyboard.Row {

    /**
     * The base of Keyboard.Row, taking the parent as the framework's keyboard type.
     */
    public Row(Resources res, android.inputmethodservice.Keyboard parent, XmlResourceParser parser) {
        super(res, parent, parser);
    }
}
