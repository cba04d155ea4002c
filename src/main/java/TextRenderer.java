/*
 * Draws text from a horizontal font strip image into a TextBox, with word wrapping, alignment and
 * per-mode scrolling. drawText copies the string into the NUL-terminated textBuffer, draws the box
 * background, then calls getLength for each line. getLength measures the line and writes '|'
 * breaks into textBuffer where a word would overflow, so wrapping happens in place before glyphs
 * are drawn. Scroll position lives in cursor and persists between calls, so one renderer tracks
 * one scrolling text at a time. Callers set cursor.scrollUp or scrollDown, and the next drawText
 * applies and clears that flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
    public GameScreen game;

    /**
     * Replaced by each drawText call, then edited by getLength, which writes '|' line breaks into
     * it.
     */
    public char[] textBuffer = new char[2000];
    /**
     * Scroll state kept across calls: start is the index of the first drawn character, and
     * nextStart is where a scroll down begins. stepSizes with stepCount is a stack of past scroll
     * distances used to scroll back up, and thumbOffset is the scrollbar thumb position.
     */
    public TextScroll cursor = new TextScroll();
    public Image[] fontImages = new Image[4];

    public TextRenderer(GameScreen gameScreen) {
        this.game = gameScreen;
    }

    public TextRenderer() {
    }

    /**
     * Returns true only in mode 3 when another character was just revealed, so the caller keeps
     * redrawing until false. Any exception is printed with the last stage marker and yields false.
     * Modes 1 and 3 count lines for the scrollbar, and only mode 1 draws it. Mode 2 shows arrows,
     * mode 3 reveals one character per call, and mode 4 always draws from the start without
     * scrolling.
     */
    public final boolean drawText(Graphics graphics, String text, int x, int y, int font, int align, TextBox text_box, TextProgress progress) {
      int line = 0;
      // This runs before the try, so text must not be null.
      text = trimAtNull(text);
      try {
        Box box = new Box(0, 0, 0, 0);
        boolean pending = false;
        int fontHeight = 0;
        int[] xCoords = new int[200];
        int[] charWidths = new int[200];
        int lineCount = 0;
        int step = 0;

        // Only fonts 0–3 have glyph tables. Any other value leaves fontHeight 0 and all-zero
        // widths.
        switch(font) {
        case 0: case 1: case 2: case 3:
          // Left edge of each glyph in the strip, indexed by character code minus '!'.
          xCoords = new int[]{0, 1, 4, 11, 16, 21, 26, 27, 29, 31, 36, 39, 41, 44, 45, 48,
          51, 54, 57, 60, 63, 66, 69, 72, 75, 78, 79, 81, 84, 87, 90, 93,
          100, 105, 110, 115, 120, 124, 128, 133, 138, 140, 144, 149, 153, 158,
          163, 168, 173, 178, 183, 188, 192, 197, 202, 207, 211, 216, 220, 222,
          225, 227, 232, 235, 237, 241, 245, 249, 253, 257, 261, 266, 270, 271,
          274, 278, 279, 284, 288, 292, 296, 300, 304, 308, 312, 316, 320, 325,
          329, 333, 337, 340, 341, 344, 349 };
          // Glyph widths with the same indexing; drawing adds one pixel of spacing after each.
          charWidths = new int[]{1, 3, 7, 5, 5, 5, 1, 2, 2, 5, 3, 2, 3, 1, 3, 3, 3, 3, 3, 3, 3,
          3, 3, 3, 3, 1, 2, 3, 3, 3, 3, 7, 5, 5, 5, 5, 4, 4, 5, 5, 2, 4, 5,
          4, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 4, 5, 4, 2, 3, 2, 5, 3, 2, 4,
          4, 4, 4, 4, 4, 5, 4, 1, 3, 4, 1, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5,
          4, 4, 4, 3, 1, 3, 5, 6};
          fontHeight = 12;
          break;
        default:
          break;
        }

        line = 2;
        box.setBounds(text_box.x, text_box.y, text_box.width + 4, text_box.height);
        if (text_box.rounded)
        {
          int[] rgb1 = getRgb(text_box.borderColor);
          int[] rgb2 = getRgb(text_box.fillColor);
          box.drawButton(graphics, 1, rgb1[0], rgb1[1], rgb1[2], rgb2[0], rgb2[1], rgb2[2]);
          graphics.setClip(0, 0, 176, 208);
        } else {
          line = 3;
          // When both colours are 500, no background is drawn.
          if (text_box.fillColor != 500 || text_box.borderColor != 500) {
            int[] rgb1 = getRgb(text_box.borderColor);
            int[] rgb2 = getRgb(text_box.fillColor);
            box.drawButton(graphics, 0, rgb1[0], rgb1[1], rgb1[2], rgb2[0], rgb2[1], rgb2[2]);
          }

          line = 5;
          graphics.setClip(0, 0, 176, 208);
        }
        // The appended NUL is the terminator that every scan below and in getLength stops on.
        this.textBuffer = (new StringBuffer()).append(text).append("\0").toString().toCharArray();

        line = 6;
        // Each line is budgeted fontHeight + 5 pixels, e.g. height 68 with font height 12 gives 68
        // / 17 = 4.
        int visibleLines = text_box.height / (fontHeight + 5);
        int xStart = x + text_box.x;
        int yStart = y + (text_box.y + 2);
        int textPos = 0;

        if (progress != null) {
          cursor.start = (short)progress.start;
        }

        line = 7;
        if (text_box.mode != 4)
        {
          // First pass counts wrapped lines: getLength inserts '|' where needed, and the inner
          // loop skips to the next '|'. At the terminator it steps back one, so the increment
          // lands on the NUL again and ends the outer loop.
          if (text_box.mode == 1 || text_box.mode == 3) {
            while (this.textBuffer[textPos] != 0) {
              getLength(textPos, text_box, charWidths);
              while (this.textBuffer[textPos] != '|') {
                if (this.textBuffer[textPos] != 0) {
                  textPos++;
                } else if (this.textBuffer[textPos] == 0) {
                  textPos--;
                  break;
                }
              }
              textPos++;
              lineCount++;
            }
            // step is the thumb movement per scrolled line, e.g. 10 lines, 4 visible, height 68
            // gives cut 5 and step 13.
            int cut = lineCount - visibleLines - 1;
            if (cut != 0)
                step = text_box.height / cut;
            else {
              step = 0;
            }
          }
          line = 8;
          textPos = cursor.start;
          line = 9;
          // A pending scroll up pops the last distance from stepSizes to return start to its
          // earlier position. stepCount stays at 0 once the stack bottom is reached.
          if (cursor.scrollUp == true) {
            if (text_box.mode == 1 || text_box.mode == 3) {
              cursor.nextStart = cursor.start;
              cursor.start = (short)(cursor.nextStart - cursor.stepSizes[cursor.stepCount]);
              textPos = cursor.start;
              if (cursor.stepCount != 0) {
                cursor.stepCount -=1;
              }
              if (cursor.thumbOffset <= 0) {
                cursor.thumbOffset = 0;
              } else if (cursor.thumbOffset - step > 0) {
                cursor.thumbOffset -= step;
              } else {
                cursor.thumbOffset = 0;
              }
            } else {
              if (cursor.start != 0) {
                cursor.nextStart = cursor.start;
                cursor.start = (short)(cursor.nextStart - cursor.stepSizes[cursor.stepCount]);
              } else {
                cursor.start = 0;
              }
              textPos = cursor.start;
              if (cursor.stepCount != 0) {
                cursor.stepCount -= 1;
              }
            }
            cursor.scrollUp = false;
          } else if (cursor.scrollDown == true) {
            if (text_box.mode == 1 || text_box.mode == 3) {
              if (this.textBuffer[(cursor.nextStart + 1)] != 0) {
                cursor.stepCount += 1;
                cursor.stepSizes[cursor.stepCount] = (short)(cursor.nextStart - cursor.start);
                textPos = cursor.nextStart;
                cursor.start = cursor.nextStart;
              } else {
                textPos = cursor.start;
              }
              // The thumb moves down by step but is held 5 pixels above the bottom once it would
              // reach the box height.
              if (cursor.thumbOffset > text_box.height) {
                cursor.thumbOffset = (short)(text_box.height - 5);
              } else if (cursor.thumbOffset + step < text_box.height) {
                cursor.thumbOffset += step;
              } else {
                cursor.thumbOffset = (short)(text_box.height - 5);
              }
            } else {
              // Scroll down advances only while text remains after nextStart. It pushes the
              // distance moved so a later scroll up can undo it.
              if (this.textBuffer[(cursor.nextStart + 1)] != 0) {
                cursor.stepCount += 1;
                cursor.stepSizes[cursor.stepCount] = (short)(cursor.nextStart - cursor.start);
                textPos = cursor.nextStart;
                cursor.start = cursor.nextStart;
              } else {
                textPos = cursor.start;
              }
            }
            cursor.scrollDown = false;
          }
        }

        if (text_box.mode == 4) {
          textPos = 0;
        }

        line = 8;
        int lineWidth = getLength(textPos, text_box, charWidths);

        line = 9;
        // Bit 0x20 centres, 0x40 right-aligns, and 0x10 or 0 left-aligns. Subtraction binds
        // tighter than >>, so width 100 with a 60-pixel line gives xStart + 20.
        if ((align & 0x20) == 32) {
          x = (text_box.width - lineWidth >> 1) + xStart;
        } else {
          line = 10;
          if ((align & 0x40) == 64) {
            x = text_box.width - lineWidth + xStart;
          } else if ((align & 0x10) == 16 || align == 0) {
            line = 11;
            x = xStart;
          }
        }

        int row = 0;
        for (; this.textBuffer[textPos] != 0 && row <= visibleLines;) {
          // In mode 2 a page scroll starts just past the character reached on the last visible
          // row.
          if (text_box.mode == 2 && row == visibleLines - 1) {
            cursor.nextStart = (short)(textPos + 1);
          }
          // Typewriter effect: nothing at or beyond progress.revealed is drawn yet, so mode 3
          // needs a non-null progress here.
          if (text_box.mode == 3 && textPos >= progress.revealed) {
            break;
          }
          while (this.textBuffer[textPos] == 32) {
            x += 5;
            textPos++;
          }
          if (this.textBuffer[textPos] == '|') {
            // Each '|' moves down 12 pixels and one row, so consecutive breaks give blank rows.
            // The next line is then measured, which may wrap it, and aligned again.
            while (this.textBuffer[textPos] == '|') {
              yStart += 12;
              textPos += 1;
              row += 1;
            }
            lineWidth = getLength(textPos, text_box, charWidths);
            if ((align & 0x20) == 32) {
              x = (text_box.width - lineWidth >> 1) + xStart;
            } else if ((align & 0x40) == 64) {
              x = text_box.width - lineWidth + xStart;
            } else if ((align & 0x10) == 16 || align == 0) {
              x = xStart;
            }
            // In modes 1 and 3, nextStart is the second row's start, so scrolling moves one line
            // at a time.
            if ((text_box.mode == 1 || text_box.mode == 3) && row == 1) {
              cursor.nextStart = (short)textPos;
            }
          }
          if (row > visibleLines) {
            break;
          } else {
            if (this.textBuffer[textPos] == '\u00a9') {
              graphics.setClip(x, yStart, 6, fontHeight);
              graphics.drawImage(fontImages[font], x - 368, yStart, 0);
              x = x + 6 + 1;
            } else if (this.textBuffer[textPos] <= '~' && this.textBuffer[textPos] >= '!') {
              graphics.setClip(x, yStart, charWidths[this.textBuffer[textPos] - '!'], fontHeight);
              graphics.drawImage(fontImages[font], x - xCoords[this.textBuffer[textPos] - '!'], yStart, 0);
              x = x + charWidths[this.textBuffer[textPos] - '!'] + 1;
            }
            textPos++;
          }
        }

        // At the terminator, nextStart is set one before the NUL, so the scroll-down test on
        // nextStart + 1 sees the end and does not advance.
        if (text_box.mode != 4) {
          if (row == 0) {
            cursor.nextStart = (short)textPos;
          }
          if (this.textBuffer[textPos] == 0) {
            cursor.nextStart = (short)(textPos - 1);
          }
        }

        // Arrows are four one-pixel rows of widths 1, 3, 5, 7 in colour 0. Up shows when start is
        // past 0, and down shows while undrawn text remains.
        if (text_box.mode == 2) {
          if (cursor.start != 0) {
            int upArrowWidth = 1;
            int upArrowX = (text_box.width >> 1) + text_box.x - 2;
            int upArrowY = text_box.y + 4;
            for (int i = 0; i <= 3; i++) {
              box.setBounds(upArrowX, upArrowY, upArrowWidth, 1);
              int[] rgb1 = getRgb(0);
              box.drawButton(graphics, 0, rgb1[0], rgb1[1], rgb1[2], rgb1[0], rgb1[1], rgb1[2]);
              upArrowX--;
              upArrowY++;
              upArrowWidth += 2;
            }
          }
          if (this.textBuffer[textPos] != 0) {
            int downArrowWidth = 1;
            int downArrowX = (text_box.width >> 1) + text_box.x - 2;
            int downArrowY = text_box.y + text_box.height - 4;
            for (int i = 0; i <= 3; i++) {
              box.setBounds(downArrowX, downArrowY, downArrowWidth, 1);
              int[] rgb1 = getRgb(0);
              box.drawButton(graphics, 0, rgb1[0], rgb1[1], rgb1[2], rgb1[0], rgb1[1], rgb1[2]);
              downArrowX--;
              downArrowY--;
              downArrowWidth += 2;
            }
          }
        } else if (text_box.mode == 1) {
          // Scrollbar: a 5-pixel black track at the right edge, with a 5×5 thumb at thumbOffset.
          box.setBounds(text_box.x + text_box.width - 5, text_box.y, 5, text_box.height);
          int[] rgb1 = getRgb(text_box.borderColor);
          box.drawButton(graphics, 0, rgb1[0], rgb1[1], rgb1[2], 0, 0, 0);
          box.setBounds(text_box.x + text_box.width - 5, text_box.y + cursor.thumbOffset, 5, 5);
          rgb1 = getRgb(text_box.borderColor);
          int[] rgb2 = getRgb(0);
          box.drawButton(graphics, 0, rgb1[0], rgb1[1], rgb1[2], rgb2[0], rgb2[1], rgb2[2]);
        }

        // Saves the scroll position into progress and reveals one more character per call. When
        // the page overflows with text left, it requests a scroll down for the next call.
        if (text_box.mode == 3) {
          if (progress != null) {
            progress.start = cursor.start;
            if (this.textBuffer[progress.revealed] != 0) {
              pending = true;
              progress.revealed++;
            }
          }
          if (row > visibleLines) {
            if (this.textBuffer[textPos] != 0) {
              cursor.scrollDown = true;
            }
          }
        }
        graphics.setClip(0, 0, 176, 208);
        return pending;
      } catch (Exception ex) {
        System.out.println(new StringBuffer().append("Exception in DisplayText: ").append(ex).append(" line: ").append(line).toString());
      }
      return false;
    }

    /**
     * Returns the pixel width of the line from start, stopping at NUL, '|' or once x reaches width
     * - 8. Each glyph adds its width plus one, e.g. widths 4, 4, 3 give 14. A space before a word
     * that would reach within 10 pixels of the width is rewritten as '|' in textBuffer. On
     * exception it returns 0.
     */
    public final int getLength(int start, TextBox text_box, int[] charWidth) {
      int line = 0;
      int x = 0;
      try {
        boolean needLineBreak = false;

        line = 1;

        while (this.textBuffer[start] != 0 && this.textBuffer[start] != '|' && x < text_box.width - 8) {
          line = 2;
          // If we get a space, we have to check if it 
          // goes over the border or not
          if (this.textBuffer[start] == 32) {
            // Measures the run of spaces (5 pixels each) plus the next word, and moves start to
            // the run's last space.
            int wordWidth = 0;
            int checkChar = start + 1;
            line = 3;
            while (this.textBuffer[checkChar] == 32) {
              wordWidth += 5;
              checkChar++;
              start = checkChar - 1;
            }
            line = 4;
            while (this.textBuffer[checkChar] != ' ' && this.textBuffer[checkChar] != 0 && this.textBuffer[checkChar] != '|') {
              line = 5;
              if (this.textBuffer[checkChar] == '\u00a9') {
                wordWidth = wordWidth + 6 + 1;
              } else {
                wordWidth = wordWidth + charWidth[this.textBuffer[checkChar] - 33] + 1;
              }
              checkChar++;
            }
            // If the word does not fit, that space becomes a break and the loop stops on a '|'.
            if (wordWidth + x + 5 >= text_box.width - 10) {
              this.textBuffer[start] = '|';
              needLineBreak = true;
              start++;
            } else {
              x += 5;
              start++;
            }
          }
          if (!needLineBreak) {
            if (this.textBuffer[start] != 0 && this.textBuffer[start] != 32 && this.textBuffer[start] != '|') {
              line = 6;
              if (this.textBuffer[start] == '\u00a9') {
                x = x + 6 + 1;
              } else {
                line = 7;
                x += charWidth[this.textBuffer[start] - 33] + 1;
              }
            }
            start++;
          } else {
            // Step back onto the new '|' so the loop condition ends there.
            if (this.textBuffer[start] != '|') {
              start--;
            }
          }
        }

        line = 8;
        if (x > text_box.width - 8) {
          line = 9;
          return x - 1;
        }
      } catch (Exception ex) {
        System.out.println(new StringBuffer().append("Exception in getLen : ").append(ex).append(" line :").append(line).toString());
        return 0;
      }
      line = 10;
      return x;
    }

    /**
     * Splits a packed 0xRRGGBB value, e.g. 0x336699 gives {51, 102, 153}; higher bits are ignored.
     */
    public static int[] getRgb(int color) {
        int[] rgb = new int[3];
        rgb[0] = (color >> 16) & 0xFF;
        rgb[1] = (color >> 8) & 0xFF;
        rgb[2] = color & 0xFF;
        return rgb;
    }
    
    /**
     * Cuts s at its first NUL. A NUL at index 0, or no NUL at all, returns s unchanged.
     */
    private static String trimAtNull( String s ) {
      String result;
      int index;
      if( (index=s.indexOf( (char)0 ) )>0 ) {
        result=s.substring( 0, index );    
      } else {
        result=s;
      }
      return result;
    }
}
