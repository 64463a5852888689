/*
 * Collects candidates from the dictionary for the current input buffer and serves them two ways:
 * fitCandidates fills one strip of a given pixel width, and getCandidatePage returns pages of
 * sixteen. Outside list mode, candidates form three ranges in order, whose sizes refreshCounts
 * stores: words found from the initial, middle entries for the first two codes or suggestions for
 * the first code plus initial, and words for the first code. selectCandidate maps a global index
 * into those ranges, trims the consumed codes from the buffer, and switches to list mode with
 * follow-up phrases once the buffer empties. The counts must be refreshed after the buffer changes
 * so indexes map to the right range.
 */
package org.evtator.softkeyboard;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.evtator.dictionary.Candidate;
import org.evtator.dictionary.Lexicon;
import org.evtator.dictionary.LookupException;
import org.evtator.util.ArrayUtil;
import org.evtator.util.LogUtil;

/**
 * 
 * CandidateManager collects candidates from the dictionary for the current input.
 * 
 */
public final class CandidateManager {
  
  private Lexicon dictionary;
  private InputBuffer buffer;
  private SoftKeyboard keyboard;
  
  /**
   * whether showing candidate list
   */
  boolean listMode = false ;
  
  /**
   * candidates in list mode
   */
  Candidate[] candidateList ;
  
  /**
   * number of words of initial
   */
  int initialCount = 0;

  /**
   * number of final candidates which matches first code
   */
  int finalCount = 0;

  /**
   * number of middle candidates which matches first two code.
   */
  int middleCount = 0;
  
  /**
   * true if middle candidates are phrase candidates of the first code and the initial.
   */
  private boolean middleIsSuggestions = false;
  /**
   * Cursor state for fitCandidates: the source being read (0 initial, 1 middle, 2 final), the
   * dictionary offset of the next batch, the batch in hand and the position within it.
   */
  private int sourceIndex = 0;
  private int batchOffset = 0;
  private String[] currentBatch;
  private int batchPos = 0;
  
  /**
   * Create a new candidate manager for given dictionary and input.
   * 
   * @param dict
   * @param buffer
   */
  public CandidateManager(SoftKeyboard keyboard, Lexicon dict, InputBuffer buffer) {
    this.buffer = buffer ;
    this.dictionary = dict ;
    this.keyboard = keyboard ;
    
    refreshCounts();
  }
  
  /**
   * Pixels consumed so far in fitCandidates, and the next candidateList position in list mode.
   */
  private int usedWidth  = 0;
  private int listIndex = 0;
  
  /**
   * Get candidates to fit in maximum width. 
   * 
   * @param paint the paint which will be used to display candidates.
   * @param maxWidth is the maximum width for candidates.
   */
  public final List<String> fitCandidates(Paint paint, int maxWidth) {
    // Resets every cursor so each call starts again from the first candidate.
    currentBatch = null;
    sourceIndex = 0;
    batchOffset = 0;
    batchPos = 0;
    
    usedWidth = 0; 
    listIndex = 0;
    
    // reserve room for the '>>' button, which is not returned to the client
    usedWidth = (int) paint.measureText(">>") + 20;
    
    List<String> lst = new ArrayList<>() ;
    
    while (true) {
      String candidate = null;
      if (listMode) {
        if (candidateList != null && listIndex < candidateList.length) {
          candidate = candidateList[listIndex].character.toString() ;
        }
        listIndex++; 
      } else {
        // Refill when no batch is held or the current one is used up; batches are fetched ten at a
        // time from the running offset.
        if (currentBatch == null || batchPos == currentBatch.length) {
          batchPos = 0;
          switch (sourceIndex) {
          case 0:
            if (buffer.hasOnlyInitial()) {
              currentBatch = dictionary.getChars(InputBuffer.getInitial(), batchOffset, 10);
            } else {
              currentBatch = null;
            }

            // When a source is exhausted, sourceIndex advances and control falls through into the
            // next case, so one refill can skip empty sources.
            if (currentBatch == null || currentBatch.length == 0) {
              sourceIndex++;
              batchOffset = 0;
            } else {
              batchOffset += currentBatch.length;
              break;
            }
          case 1:
            // Suggestions arrive whole in one batch, so sourceIndex moves on at once and the next
            // refill reads the final-code words.
            if (middleIsSuggestions) {
              currentBatch = dictionary.getSuggestions(buffer.firstCodes(), InputBuffer.getInitial());
              sourceIndex++;
              batchOffset = 0;
              break;
            }
            
            currentBatch = dictionary.getWords(buffer.firstTwoCodes(), batchOffset, 10);

            if (currentBatch == null || currentBatch.length == 0) {
              sourceIndex++;
              batchOffset = 0;
            } else {
              batchOffset += currentBatch.length;
              break;
            }
          case 2:
            currentBatch = dictionary.getWords(buffer.firstCodes(), batchOffset, 10);

            if (currentBatch == null || currentBatch.length == 0) {
              sourceIndex++;
              batchOffset = 0;
            } else {
              batchOffset += currentBatch.length;
              break;
            }
          }
        } 
        // A null batch means every source is exhausted, which leaves candidate null and ends the
        // loop.
        if (currentBatch != null) {
          candidate = currentBatch[batchPos++];
        }
      }

      if (candidate == null)
        break;

      int width = (int) paint.measureText(candidate);

      // Each accepted candidate adds 20 pixels of spacing: with maxWidth 300, usedWidth 100 and
      // two items taken, a 190-pixel word fails because 100+190+40 > 300.
      if (usedWidth + width + lst.size() * 20 > maxWidth)
        break;

      usedWidth += width;
      lst.add(candidate);
    }
    
    return lst;
  }
  
  /**
   * Returns whether showing candidate list
   * 
   * @return true for list mode
   */
  public final boolean isListMode() {
    return listMode;
  }
  
  /**
   * Get candidates on one page. At most 16 candidates are fetched, 
   * taken in order from initial words, middle words and final words.
   * 
   * @param pageIndex the page index to get.
   * @return the candidates, or null if there are none.
   */
  public final String[] getCandidatePage(int pageIndex) {
    final int phrasesPerPage = 16;
    // start is the global index of the page's first candidate; page 2 starts at 32.
    int start = pageIndex * phrasesPerPage;
    
    if (listMode) {
      if (candidateList == null) {
        return null;
      } else {
        List<String> items = new ArrayList<>();
        // List mode slices up to sixteen entries from start; a page past the end yields null.
        for (int i = 0 ; i + start < candidateList.length && i < phrasesPerPage ; i++) {
          items.add(candidateList[i + start].character.toString());
        }
        
        String[] strs = null ;
        if (items.size() > 0) {
          strs = new String[items.size()];
          for (int i = 0 ; i < items.size() ; i++) {
            strs[i] = items.get(i);
          }
        }
        return strs;
      }
    }
    
    String[] strs = null;

    int stage = 0;
    // Pick the stage holding start and make start relative to it: with counts 0, 5 and 30, page 1
    // starts at 16, past the 5 middle entries, so stage 2 reads from offset 11.
    if (initialCount > start) {
      stage = 0;
    } else if (initialCount + middleCount > start) {
      start -= initialCount;
      stage = 1;
    } else if (initialCount + middleCount + finalCount > start) {
      start -= initialCount;
      start -= middleCount;
      stage = 2;
    } else {
      return null;
    }

    int count = phrasesPerPage;
    // Stages are filled in order until sixteen strings are gathered or stage 3 is reached; on page
    // 0 with the counts above, stage 1 gives 5 entries, leaving count 11, and stage 2 supplies the
    // other 11 from offset 0.
    while (stage < 3 && count != 0) {
      int available = 0;
      
      switch (stage) {
      case 0:
        String[] words = null;
        if (buffer.hasOnlyInitial()) {
          words = dictionary.getChars(InputBuffer.getInitial(), start, count);
        } else {
          words = dictionary.getWords(buffer.allCodes(), start, count);
        }
        
        if (words != null) {
          count -= words.length;
          strs = ArrayUtil.concat(strs, words);
          
          available = words.length + start;
          // A short fetch still below the range size keeps the stage and advances start; reaching
          // the size moves to the next stage from offset 0.
          if (available < initialCount) {
            start += words.length;
          } else {
            start = 0;
            stage++;
          }
        } else {
          start = 0;
          stage++;
        }
        break;
      case 1:
        String[] compound = null;
        if (middleIsSuggestions) {
          compound = dictionary.getSuggestions(buffer.firstCodes(), InputBuffer.getInitial());
        } else {
          compound = dictionary.getWords(buffer.firstTwoCodes(), start, count);
        }
        if (compound != null) {
          count -= compound.length;
          strs = ArrayUtil.concat(strs, compound);

          available = compound.length + start;
          if (available < middleCount) {
            start += compound.length;
          } else {
            start = 0;
            stage++;
          }
        } else {
          start = 0;
          stage++;
        }
        break;
      case 2:
        words = dictionary.getWords(buffer.firstCodes(), start, count);

        if (words != null) {
          count -= words.length;
          strs = ArrayUtil.concat(strs, words);

          available = words.length + start;
          if (available < finalCount) {
            start += words.length;
          } else {
            start = 0;
            stage++;
          }
        } else {
          start = 0;
          stage++;
        }
        break;
      }
    }

    return strs;
  }
  
  /**
   * Recomputes the candidate counts for the current input.
   */
  public final void refreshCounts() {
    initialCount = 0;
    finalCount = 0;
    middleCount = 0;
    middleIsSuggestions = false;
    
    // A non-empty buffer ends list mode; an empty one leaves any follow-up list in place.
    if (!buffer.isEmpty()) {
      listMode = false;
      candidateList = null;
    } 
    
      if (buffer.hasEntries()) {
        initialCount = dictionary.countWords(buffer.allCodes());
        initialCount = 0;

        // Middle range: words for the first two codes when there are at least two entries, or,
        // with one entry and a usable initial, suggestions combining the first code and the
        // initial.
        if (buffer.entryCount() >= 2) {
          middleCount = dictionary.countWords(buffer.firstTwoCodes());
        } else if (buffer.entryCount() == 1 && InputBuffer.hasUsableInitial()) {
          String[] compound = dictionary.getSuggestions(buffer.firstCodes(), InputBuffer.getInitial());

          if (compound != null) {
            middleCount = compound.length; 
            middleIsSuggestions = true;
          }
        }
        
        if (buffer.entryCount() > 0) {
          finalCount = dictionary.countWords(buffer.firstCodes());
        }
      } else if (buffer.hasOnlyInitial()) {
        initialCount = dictionary.countChars(InputBuffer.getInitial());    
      } 
  }
  
  /**
   * Call this method when a candidate is tapped.
   * 
   * @param index
   */
  public final void selectCandidate(int index) throws LookupException {
    // Negative indexes are ignored.
    if (index < 0) {
      return ;
    }
    
    Candidate[] selectedCandidateList = null;
    
    if (listMode) {
      selectedCandidateList = dictionary.getPhrases(candidateList[index]);
      
      if (selectedCandidateList != null) {
        for (int i = 0 ; i < selectedCandidateList.length ; i++){
          LogUtil.debug("CandidateManager", " " + selectedCandidateList[i].character);
        }
      }
    } else {
      // Each range is queried with an index relative to its own start: with counts 0, 5 and 30,
      // index 7 becomes final-range index 2.
      if (index < initialCount) {
        // selecting from candidates fetched by initial
        if (buffer.hasOnlyInitial()) {
          selectedCandidateList = dictionary.getCharCandidates(InputBuffer.getInitial(), index);
        } else {
          selectedCandidateList = dictionary.getPhraseCandidates(buffer.allCodes(), index);
        }
      } else if (index < initialCount + middleCount) {
        // Suggestion entries fetch no follow-up list.
        if (!middleIsSuggestions) {
          selectedCandidateList = dictionary.getPhraseCandidates(buffer.firstTwoCodes(), index - initialCount);
        }
      } else if (index < initialCount + middleCount + finalCount) {
        selectedCandidateList = dictionary.getPhraseCandidates(buffer.firstCodes(), index - middleCount - initialCount);
      }
    }
    
    // The buffer is trimmed only after the lookups above, which read its codes.
    if (listMode) {
      candidateList = selectedCandidateList;
      listIndex = 0;
      keyboard.updateCandidates();
    } else {
      // Drop the codes the chosen candidate consumed: all of them, the first two, or the first.
      if (index < initialCount) {
        buffer.clear();
      } else if (index < initialCount + middleCount) {
        buffer.removeFirstTwo();
      } else if (index < initialCount + middleCount + finalCount) {
        buffer.removeFirst();
      }
      
      // Once nothing is left to convert, switch to list mode showing the follow-ups of the
      // candidate just chosen.
      if (buffer.isEmpty()) {
        listMode = true;
        candidateList = selectedCandidateList;
        listIndex = 0;
        keyboard.updateCandidates();
      } else {
        keyboard.updateCandidates();
      }
    }
  }
}
