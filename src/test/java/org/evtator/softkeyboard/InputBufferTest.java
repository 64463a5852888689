/*
 * Checks how the buffer prints, undoes and trims syllables, with the initial set through the
 * static setInitial.
 */
package org.evtator.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evtator.dictionary.PinyinFinal;
import org.evtator.dictionary.PinyinInitial;
import org.junit.Test;

public class InputBufferTest {

  private final InputBuffer buffer = new InputBuffer();

  private void type(PinyinInitial initial, PinyinFinal finalPart) {
    InputBuffer.setInitial(initial);
    if (finalPart != null) {
      buffer.push(finalPart);
    }
  }

  @Test
  public void undoTakesBackTheInitialThenEachSyllable() {
    // Each test clears first, since the initial is set through a static call and not through this
    // instance.
    buffer.clear();
    type(PinyinInitial.NO_INITIAL, PinyinFinal.AN);
    type(PinyinInitial.N, PinyinFinal.I);
    type(PinyinInitial.H, null);
    // Syllables are joined by apostrophes, and a pending initial shows at the end.
    assertEquals("AN'NI'H", buffer.toString());
    // Each undo takes back one final, then its initial, ending with an empty buffer.
    String[] steps = {"AN'NI", "AN'N", "AN", ""};
    for (String step : steps) {
      assertTrue(buffer.undo());
      assertEquals(step, buffer.toString());
    }
    assertTrue(buffer.isEmpty());
    assertFalse(buffer.undo());
  }

  @Test
  public void removingTwoFromOneSyllableDropsThePendingInitial() {
    buffer.clear();
    type(PinyinInitial.N, PinyinFinal.I);
    type(PinyinInitial.H, null);
    // Removing two syllables when only one exists also drops the pending H.
    buffer.removeFirstTwo();
    assertTrue(buffer.isEmpty());
  }
}
