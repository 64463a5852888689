/*
 * Draws a one-line strip of candidates from the manager followed by a right-aligned '>>' item, and
 * turns taps on it into commits or a request for more candidates. onDraw does double duty: with a
 * canvas it paints, and with null it only records each item's left edge and width and finds the
 * item under touchX. onTouchEvent stores the touch position, and the redraw it triggers records
 * the pressed item. A release on that same item commits its text to the service and tells the
 * manager, or calls showMoreCandidates for '>>'.
 */
package org.evtator.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.zhongwen.shengyisnagiopsashexnv.R;

import org.evtator.dictionary.DictException;
import org.evtator.util.LogUtil;

public final class CandidateView extends LinearLayout {

  private static final List<String> emptyList = new ArrayList<>() ; 
  
  private SoftKeyboard service;
  private CandidateManager manager;
  
  private List<String> suggestions;
  private int highlightIndex;
  private Paint paint;
  private int touchX = -1;
  private Drawable selector;
  /**
   * Left edge and width of each item, filled by onDraw and indexed by slot.
   */
  private int[] keyLeft = new int[32];
  private int[] keyWidth = new int[32];
  /**
   * Item under the last down event; a release counts as a tap only on this same item.
   */
  private int downIndex = -1;
  private int width;

  private int normalColor;
  private int recommendedColor;
  private int otherColor;
  /**
   * Static, so the value set by layoutCandidates is shared by every instance.
   */
  private static int itemPadding = 10;
  private int verticalPadding;
  
  /**
   * left, right, top, bottom
   */
  private Rect padding;
  private int touchAction;
  /**
   * Slot of the '>>' item, equal to the number of suggestions.
   */
  private int moreIndex;

  public CandidateView(Context context, CandidateManager manager) {
    super(context);
    
    LogUtil.debug("CandidateView", "CandidateView");
    
    this.manager = manager;
    this.selector = context.getResources().getDrawable(
        android.R.drawable.list_selector_background);
    // A fixed pressed state makes the selector always draw as a highlight behind the touched item.
    this.selector.setState(new int[] {
      android.R.attr.state_enabled,
      android.R.attr.state_focused,
      android.R.attr.state_window_focused,
      android.R.attr.state_pressed
      });
    
    Resources res = context.getResources();
    
    setBackgroundColor(res.getColor(R.color.candidate_background));
    
    normalColor = res.getColor(R.color.candidate_normal);
    recommendedColor = res.getColor(R.color.candidate_recommended);
    otherColor = res.getColor(R.color.candidate_other);
    verticalPadding = res.getDimensionPixelSize(R.dimen.candidate_vertical_padding);
    
    paint = new Paint();
    paint.setColor(normalColor);
    paint.setAntiAlias(true);
    paint.setTextSize(res.getDimensionPixelSize(R.dimen.candidate_font_height));
    paint.setStrokeWidth(0);
    
    setWillNotDraw(false);
  }
  
  private void clearSuggestions() {
    LogUtil.debug("CandidateView", "clear");
    suggestions = emptyList ;
    touchX = -1;
    highlightIndex = -1;

    invalidate();
  }

  /**
   * Counts are refreshed before fitting because fitCandidates reads them; the null-canvas onDraw
   * then records item geometry before the next real draw.
   */
  public final void layoutCandidates(int width) {
    clearSuggestions();
    manager.refreshCounts();
    this.width = width;
    
    suggestions = manager.fitCandidates(paint, width);
    
    if (suggestions.size() != 0) {
      // With no suggestions the padding is dropped, so the '>>' item takes only its text width.
      itemPadding = 10;
    } else {
      itemPadding= 0;
    }
    
    onDraw(null);
    invalidate();
    requestLayout();
  }

  public final void setSuggestions(List<String> suggestions) {
    LogUtil.debug("CandidateView", "setSuggestions");
    clearSuggestions();
    if (suggestions != null) {
      // Copies the list; a null argument leaves the empty list set by clearSuggestions.
      this.suggestions = new ArrayList<>(suggestions);
    }
    for (String str : this.suggestions) {
      LogUtil.debug("CandidateView", str);
    }
    onDraw(null);
    invalidate();
    requestLayout();
  }
  
  public final void setService(SoftKeyboard service) {
    LogUtil.debug("CandidateView", "setService");
    this.service = service ;
  }
  
  @Override 
  protected final void onDraw(Canvas canvas) {
    LogUtil.debug("CandidateView", "onDraw()");
    
    if (canvas != null) {
      super.onDraw(canvas);
    }
    
    if (suggestions == null) {
      return ;
    }
    
    // Background padding is read once and cached.
    if (padding == null) {
      padding = new Rect(0, 0, 0, 0);
      if (getBackground() != null) {
        getBackground().getPadding(padding);
      }
    }
    
    int x = 0;
    final int count = suggestions.size();
    final int height = getHeight();
    final Rect bgPadding = this.padding;
    final Paint paint = this.paint;
    final int touchX = this.touchX;
    // Centers the text vertically; ascent is negative, so with height 60, text size 30 and ascent
    // -28 the baseline sits at 15+28 = 43.
    final int textY = (int)((height - paint.getTextSize()) / 2.0f - paint.ascent());

    int rectWidth = 0;
    // Runs one slot past the suggestions to place '>>'.
    for (int i = 0; i <= count; i++) {
      String displayString ;
      int wordWidth = 0;
      
      if (i == count) {
        displayString = ">>" ;
        float textWidth = paint.measureText(displayString);
        rectWidth = (int) textWidth + itemPadding * 2;
        // '>>' is right-aligned against the width given to layoutCandidates rather than placed
        // after the last word.
        x = width - (int) textWidth - itemPadding * 2;
        moreIndex = i;
      } else {
        displayString = suggestions.get(i) ;
        wordWidth = (int) paint.measureText(displayString);
        rectWidth = wordWidth + itemPadding * 2;
      }
      
      keyLeft[i] = x;
      keyWidth[i] = rectWidth;
      
      paint.setColor(normalColor);
      // Hit test: the item whose span contains touchX becomes highlightIndex, and on a down event
      // also downIndex.
      if (touchX >= x && touchX < x + rectWidth) {
        if (canvas != null) {
          canvas.translate(x, 0);
          selector.setBounds(0, bgPadding.top, rectWidth, height);
          selector.draw(canvas);
          canvas.translate(-x, 0);
        }
        highlightIndex = i;
        if (touchAction == MotionEvent.ACTION_DOWN) {
          downIndex = i;
        }
        LogUtil.debug("CandidateView", "selected index is set to " + i);
      }
      if (canvas != null) {
        // The first item is the recommended one, drawn bold in its own color.
        if (i == 0) {
          paint.setFakeBoldText(true);
          paint.setColor(recommendedColor);
        } else {
          paint.setColor(otherColor);
        }
        canvas.drawText(displayString, itemPadding+x, textY, paint);
        paint.setColor(otherColor);
        canvas.drawLine(x + rectWidth + 0.5f, bgPadding.top, x + rectWidth + 0.5f, height + 1, paint);
        paint.setFakeBoldText(false);
      }
      x += rectWidth;
      
      if (displayString.equals(">>")) {
        break;
      }
    }
  }

  @Override 
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    LogUtil.debug("CandidateView", "onMeasure");
    // Try to use the whole width
    int measuredWidth = resolveSize(50, widthMeasureSpec);
    
    Rect padding = new Rect();
    selector.getPadding(padding);
    // Height fits one line of text plus the vertical padding and the selector's top and bottom
    // padding.
    final int desiredHeight = ((int)paint.getTextSize()) + verticalPadding
        + padding.top + padding.bottom;
        
    // Maximum possible width and desired height
    setMeasuredDimension(measuredWidth,
        resolveSize(desiredHeight, heightMeasureSpec));
  }
  
  @Override 
  public final boolean onTouchEvent(MotionEvent me) {
    LogUtil.debug("CandidateView", "onTouchEvent");

    int action = me.getAction();

    int x = (int) me.getX();
    touchX = x;
    touchAction = action;

    LogUtil.debug("CandidateView", "onTouchEvent after gesture detector");
    switch (action) {
      case MotionEvent.ACTION_DOWN: 
        LogUtil.debug("CandidateView", "onTouchEvent down");
        invalidate();
        LogUtil.debug("CandidateView", "down index is " + highlightIndex);
        break;
  
      case MotionEvent.ACTION_MOVE: 
        LogUtil.debug("CandidateView", "onTouchEvent move");
        invalidate();
        break;
  
      case MotionEvent.ACTION_UP: {
        LogUtil.debug("CandidateView", "onTouchEvent up");
        
        if (highlightIndex >= 0) {
          if (highlightIndex == downIndex) {
            LogUtil.debug("CandidateView", "pickSuggestionManually with " + highlightIndex);
            LogUtil.debug("CandidateView", "takeSuggestionAt");
            touchX = x;
            // highlightIndex is cleared and then recomputed from the release position by the
            // null-canvas onDraw, so the action goes to the item under the finger when lifted.
            highlightIndex = -1;
            
            onDraw(null);
            
            if (highlightIndex >= 0) {
              LogUtil.debug("CandidateView", "selectedindex and showmorecandidateindex are " + highlightIndex + " " + moreIndex);
              if (highlightIndex == moreIndex) {
                LogUtil.debug("CandidateView", "show more candidates");
                service.showMoreCandidates();
              } else {
                // The text is committed first, then the manager trims the buffer or switches to
                // follow-ups and calls the keyboard's updateCandidates.
                service.commitCandidate(suggestions.get(highlightIndex));
                try {
                  manager.selectCandidate(highlightIndex);
                } catch (DictException e) {
                  e.printStackTrace();
                }
              }
            }

            invalidate();
          }
        }
        LogUtil.debug("CandidateView", "up index is " + highlightIndex);
        // Every release clears the highlight and the touch position.
        highlightIndex = -1 ;
        LogUtil.debug("CandidateView", "removeHighlight");
        touchX = -1 ;
        invalidate();
        requestLayout();
      }
      break;
    }
    
    // Consumes every touch event.
    return true;
  }

}
