/*
 * Holds a fixed-length array of characters that setScore overwrites in place with the digits of a
 * value. Unused leading places become spaces, on the left by default or on the right after
 * setLeftAlignement.
 */
package com.lorriro.scribbler;

/**
 * ScoreString is a fixed-length CharSequence whose content can be changed in place.
 * It allows to efficiently set the score digits.
 *
 */
public class ScoreString implements CharSequence {
  public static final int DEFAULT_CHARS = 10;

  private boolean mLeftAlignement = false;

  private final char score[];
  private final int start;


  public ScoreString(int numberOfChars) {
    score = new char[numberOfChars];
    // start is 10^(n-1), the place value of the first character, e.g. 1,000,000,000 for 10
    // characters.
    int s = 1;
    for (int i = 0; i < numberOfChars-1; ++i) {
      s *= 10;
    }
    start = s;
  }

  public ScoreString() {
    this(DEFAULT_CHARS);
  }

  @Override
  public char charAt(int index) {
    return score[index];
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return null;
  }

  @Override
  public int length() {
    return score.length;
  }

  public void setLeftAlignement() {
    mLeftAlignement = true;
  }

  public void setScore(int value) {
    int index = start;
    int skipped = 0;
    for (int i = 0; i < score.length; ++i) {
      // Digits above the width are dropped by the modulo.
      int digitValue = ((value / index) % 10);
      if (mLeftAlignement) {
        // The check index > 1 makes a zero print as "0". With 4 characters, 42 gives "  42"
        // right-aligned; left-aligned, the spaces fill indices 3 and 2 and the digits fill 0 and
        // 1, giving "42  ".
        if (value < index && index > 1) {
          score[score .length - 1 - i] = ' ';
          skipped++;
        } else {
          score[i - skipped] = (char)('0' + digitValue);
        }
      } else {
        if (value < index && index > 1) {
          score[i] = ' ';
        } else {
          score[i] = (char)('0' + digitValue);
        }
      }
      index = index / 10;
    }
  }
}
