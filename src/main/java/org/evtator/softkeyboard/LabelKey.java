package org.evtator.softkeyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.evtator.android.inputmethodservice.Key;
import org.evtator.android.inputmethodservice.Keyboard;
import org.evtator.android.inputmethodservice.Row;
import org.evtator.dictionary.FinalRegistry;
import org.evtator.dictionary.InitialFinalTable;
import org.evtator.dictionary.PinyinFinal;

final class LabelKey extends Key {

	private ImeKeyboard keyboard;
	
	private CharSequence savedLabel = "";
	
	/**
	 * Construct a final key from the XML parser
	 */
	public LabelKey(ImeKeyboard keyboard, Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		super(res, parent, x, y, parser);
		this.keyboard = keyboard;
		this.savedLabel = label;
	}
	
	public final void restoreLabel() {
		label = savedLabel;
	}
	
	/**
	 * Detects if a point falls on this key.
	 * 
	 * @param x the x-coordinate of the point
	 * @param y the y-coordinate of the point
	 * @return whether or not the point falls on the key. In final mode, keys whose final
	 *         does not fit the current initial never match.
	 */
	@Override
	public final boolean isKeyEnabled(int x, int y) {
		// In final mode a final that cannot follow the current initial takes no touches at all.
		if (this.keyboard.mode == InputMode.Final) {
			int code = codes[0];
			PinyinFinal finalPart = FinalRegistry.getFinal(code);
			if (!InitialFinalTable.isCompatible(InputBuffer.getInitial(), finalPart)) {
				return false;
			}
		}
		
		if (codes[0] == Keyboard.KEYCODE_CANCEL) {
			y -= 10; // the cancel key is hit-tested 10 pixels higher
		}
		// Hit testing shifted for the cancel key only.
		return super.isKeyEnabled(x, y);
	}
}
