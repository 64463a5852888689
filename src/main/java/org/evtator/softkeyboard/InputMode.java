/*
 * Keyboard layouts the IME switches between; Final turns on filtering of final keys.
 */
package org.evtator.softkeyboard;

public enum InputMode {
  Initial, Final, Qwerty, Symbol, SymbolShifted, Candidate
}
