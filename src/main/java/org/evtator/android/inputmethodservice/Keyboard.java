package org.evtator.android.inputmethodservice;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

/**
 * The framework's keyboard, building its rows and keys through createKey so that a subclass makes
 * its own keys.
 * <p/>
 * Inside a subclass the framework's nested Key and Row would hide this package's Key and Row, so
 * this class hides them in turn with its own: Keyboard.Key is the base of Key, and Keyboard.Row
 * is a Row.
 */
public class Keyboard extends android.inputmethodservice.Keyboard {

    public Keyboard(Context context, int layoutResId, int mode) {
        super(context, layoutResId, mode);
    }

    /**
     * Subclasses override this to make their own keys; every key element of the layout comes
     * through here.
     */
    protected Key createKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new org.evtator.android.inputmethodservice.Key(res, parent, x, y, parser);
    }

    /**
     * Final, so every row is a Keyboard.Row, which the cast in createKeyFromXml relies on.
     */
    @Override
    protected final android.inputmethodservice.Keyboard.Row createRowFromXml(Resources res,
            XmlResourceParser parser) {
        return new Row(res, this, parser);
    }

    @Override
    protected final android.inputmethodservice.Keyboard.Key createKeyFromXml(Resources res,
            android.inputmethodservice.Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        // The parent is the row that createRowFromXml made, so the cast holds.
        return createKey(res, (Row) parent, x, y, parser);
    }

    public static class Row extends org.evtator.android.inputmethodservice.Row {

        public Row(Resources res, Keyboard parent, XmlResourceParser parser) {
            super(res, parent, parser);
        }
    }

    /**
     * A key whose hit test goes through isKeyEnabled, so that a subclass decides which touches
     * the key takes.
     */
    public static class Key extends android.inputmethodservice.Keyboard.Key {

        public Key(Resources res, android.inputmethodservice.Keyboard.Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        /**
         * Only the first code is returned, so a key must have at least one code.
         */
        public final int getCode() {
            return codes[0];
        }

        public final void setLabel(CharSequence label) {
            this.label = label;
        }

        /**
         * By default this is the framework's bounds test; an override can refuse touches inside
         * the key.
         */
        public boolean isKeyEnabled(int x, int y) {
            return super.isInside(x, y);
        }

        /**
         * Final, so the hit test can only be changed through isKeyEnabled.
         */
        @Override
        public final boolean isInside(int x, int y) {
            return isKeyEnabled(x, y);
        }
    }
}
