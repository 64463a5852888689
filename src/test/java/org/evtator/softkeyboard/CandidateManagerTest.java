/*
 * Drives a CandidateManager over a real lexicon and a fresh buffer. The tests check how the pages
 * follow the buffer's stages, and how a pick consumes syllables before list mode takes over. Pages
 * hold 16 candidates.
 */
package org.evtator.softkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.evtator.dictionary.InitialFinalTable.lookup;

import android.graphics.Paint;

import java.util.Arrays;

import org.evtator.dictionary.DictException;
import org.evtator.dictionary.PinyinFinal;
import org.evtator.dictionary.PinyinInitial;
import org.evtator.dictionary.TrieLexicon;
import org.evtator.util.ArrayUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CandidateManagerTest {

  /**
   * A one-syllable id array, as getWords and getSuggestions take it.
   */
  private static final short[] NI = {lookup(PinyinInitial.N, PinyinFinal.I)};

  private final SoftKeyboard service = Robolectric.buildService(SoftKeyboard.class).create().get();
  private final InputBuffer buffer = new InputBuffer();
  private final TrieLexicon lexicon;
  private final CandidateManager manager;

  public CandidateManagerTest() throws DictException {
    buffer.clear();
    lexicon = new TrieLexicon(service);
    manager = new CandidateManager(service, lexicon, buffer);
  }

  /**
   * Each buffer change is followed by refreshCounts before any page is read, as every test here
   * does.
   */
  private void add(PinyinInitial initial, PinyinFinal finalPart) {
    InputBuffer.setInitial(initial);
    if (finalPart != null) {
      buffer.push(finalPart);
    }
    manager.refreshCounts();
  }

  @Test
  public void theStagesFollowTheBufferOnTheBarAndThePages() {
    add(PinyinInitial.N, null);
    // With only an initial pending, page 0 is the first 16 characters for that initial.
    assertArrayEquals(lexicon.getChars(PinyinInitial.N, 0, 16), manager.getCandidatePage(0));
    add(PinyinInitial.N, PinyinFinal.I);
    add(PinyinInitial.H, null);
    String[] suggestions = lexicon.getSuggestions(NI, PinyinInitial.H);
    // For NI plus a pending H, suggestions come first and NI's words fill the page; three
    // suggestions leave 13 words.
    String[] page = ArrayUtil.concat(suggestions, lexicon.getWords(NI, 0, 16 - suggestions.length));
    assertArrayEquals(page, manager.getCandidatePage(0));
    // A width of 100000 fits every candidate, so the first 16 must match page 0.
    assertEquals(Arrays.asList(page), manager.fitCandidates(new Paint(), 100000).subList(0, 16));
    buffer.push(PinyinFinal.AO);
    manager.refreshCounts();
    String[] words = lexicon.getWords(new short[] {NI[0], lookup(PinyinInitial.H, PinyinFinal.AO)}, 0, 16);
    assertArrayEquals(ArrayUtil.concat(words, lexicon.getWords(NI, 0, 16 - words.length)),
        manager.getCandidatePage(0));
    // Page 1 resumes NI's words where page 0 stopped. With two two-syllable words, page 0 takes NI
    // words 0 to 13, and page 1 starts at 14.
    assertArrayEquals(lexicon.getWords(NI, 16 - words.length, 16), manager.getCandidatePage(1));
  }

  @Test
  public void aPickConsumesTheSyllablesOfItsStageThenListsWhatFollows() throws DictException {
    add(PinyinInitial.N, PinyinFinal.I);
    add(PinyinInitial.H, PinyinFinal.AO);
    add(PinyinInitial.M, PinyinFinal.A);
    // The first pick consumes NI'HAO, leaving MA to compose.
    manager.selectCandidate(0);
    assertEquals("MA", buffer.toString());
    assertFalse(manager.isListMode());
    manager.refreshCounts();
    manager.selectCandidate(0);
    // Picking MA empties the buffer, and the manager switches to listing what follows.
    assertTrue(buffer.isEmpty() && manager.isListMode());
    String[] next = manager.getCandidatePage(0);
    manager.selectCandidate(0);
    assertTrue(manager.isListMode());
    // Each pick in list mode keeps list mode and replaces the listed followers.
    assertFalse(Arrays.equals(next, manager.getCandidatePage(0)));
  }
}
