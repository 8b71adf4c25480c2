/*
 * Represents a span of a shared source string as a tree node with an optional bracket or divider
 * and child symbols. The constructor derives an inner span without the bracket's texts and a
 * trimmed span without surrounding ASCII blanks, which the string and comparison methods read.
 * Children are set afterwards, and subSymbol and indexOf work over them.
 */
package selmemex.exp.lex;

public class Symbol {
  private String str;
  private int begin;
  private int end;
  private int trimInnerBegin;
  private int trimInnerEnd;
  private Bracket bracket;
  private Divider divider;
  private Symbol[] children;
  /**
   * Zero-based line number, computed on the first getLine call; -1 means not yet computed.
   */
  private int line = -1;

  private int innerBegin;
  private int innerEnd;

  public Symbol(String str, int begin, int end, Bracket bracket, Divider divider) {
    this.str = str;
    this.begin = begin;
    this.end = end;
    this.bracket = bracket;
    this.divider = divider;
    // ROOT has no texts to strip, so its inner span equals the whole span. For a bracket whose
    // texts are ( and ) over "( a )", inner is 1 to 4 and trimmed is 2 to 3, giving "a".
    if (bracket != null && bracket != Bracket.ROOT) {
      this.innerBegin = begin + bracket.getLeftStr().length();
      this.innerEnd = end - bracket.getRightStr().length();
    } else {
      this.innerBegin = begin;
      this.innerEnd = end;
    }
    trim();
  }

  public Symbol(String str) {
    this(str, 0, str.length(), null, null);
  }

  public void setChildren(Symbol[] children) {
    this.children = children;
  }

  /**
   * An index out of range, or no children at all, gives null instead of throwing.
   */
  public Symbol getChild(int index) {
    if (children == null || index < 0 || children.length <= index) {
      return null;
    }
    return children[index];
  }

  public int getChildCount() {
    return children == null ? 0 : children.length;
  }

  public Bracket getBracket() {
    return bracket;
  }

  public Divider getDivider() {
    return divider;
  }

  public int getBegin() {
    return begin;
  }

  public int getEnd() {
    return end;
  }

  @Override
  public String toString() {
    return str.substring(begin, end);
  }

  public String toInnerString() {
    return str.substring(innerBegin, innerEnd);
  }

  public String toTrimInnerString() {
    return str.substring(trimInnerBegin, trimInnerEnd);
  }

  /**
   * Compares in place without building a substring; null matches only an empty trimmed span.
   */
  public boolean isInnerTrimEquals(String str) {
    boolean flag = true;
    if (str == null) {
      if (this.trimInnerBegin != this.trimInnerEnd) {
        flag = false;
      }
    } else if (this.trimInnerBegin + str.length() != this.trimInnerEnd) {
      flag = false;
    } else {
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) != this.str.charAt(this.trimInnerBegin + i)) {
          flag = false;
          break;
        }
      }
    }
    return flag;
  }

  private static boolean isBlank(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }

  /**
   * Clamps the inner span to the string before trimming; only space, tab, newline and carriage
   * return are removed.
   */
  private void trim() {
    this.trimInnerBegin = Math.max(innerBegin, 0);
    this.trimInnerEnd = Math.min(innerEnd, str.length());
    while (this.trimInnerBegin < this.trimInnerEnd) {
      char i = this.str.charAt(this.trimInnerBegin);
      if (i < 0 || i > 127 || !isBlank(i)) {
        break;
      }
      this.trimInnerBegin++;
    }
    while (this.trimInnerBegin < this.trimInnerEnd) {
      char i = this.str.charAt(this.trimInnerEnd - 1);
      if (i < 0 || i > 127 || !isBlank(i)) {
        break;
      }
      this.trimInnerEnd--;
    }
  }

  /**
   * Groups children beginIndex to endIndex exclusive into a new unbracketed symbol from the first
   * one's begin to the last one's end; with children at 0..3, 4..5 and 6..9, subSymbol(1, 3) spans
   * 4 to 9. Indices past the child count put null entries in the array.
   */
  public Symbol subSymbol(int beginIndex, int endIndex) {
    Symbol s;
    Symbol[] ss = new Symbol[endIndex - beginIndex];
    for (int i = 0; i < ss.length; i++) {
      ss[i] = this.getChild(beginIndex + i);
    }
    // An empty range yields a zero-length symbol at the begin of child beginIndex, at the last
    // child's begin when the range lies past the end, or at 0 when there are no children.
    if (beginIndex == endIndex) {
      if (beginIndex >= this.getChildCount()) {
        if (this.getChildCount() > 0) {
          s = new Symbol(this.str, this.getChild(this.getChildCount() - 1).begin, this.getChild(this.getChildCount() - 1).begin, null, null);
          s.setChildren(ss);
        } else {
          s = new Symbol(this.str, 0, 0, null, null);
          s.setChildren(ss);
        }
      } else {
        s = new Symbol(this.str, this.getChild(beginIndex).begin, this.getChild(beginIndex).begin, null, null);
        s.setChildren(ss);
      }
    } else {
      s = new Symbol(this.str, this.getChild(beginIndex).begin, this.getChild(endIndex - 1).end, null, null);
      s.setChildren(ss);
    }
    return s;
  }

  /**
   * Matches dividers by identity and returns the index of the first match, or -1.
   */
  public int indexOf(Divider div) {
    if (children == null) {
      return -1;
    }
    for (int i = 0; i < children.length; i++) {
      Symbol s = children[i];
      if (s.getDivider() == div) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Counts the newlines before begin only once; later calls return the cached value.
   */
  public int getLine() {
    if (this.line < 0) {
      this.line = 0;
      for (int i = 0; i < begin; i++) {
        if (this.str.charAt(i) == '\n') {
          this.line++;
        }
      }
    }
    return this.line;
  }

  public String getStr() {
    return str;
  }

  /**
   * The span is half-open, so end itself is outside it.
   */
  public boolean contains(int pos) {
    return pos >= this.begin && pos < this.end;
  }
}
