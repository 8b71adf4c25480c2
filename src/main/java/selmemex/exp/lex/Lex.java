/*
 * Splits a string into words with table-driven state machines: each Lex holds a transition table
 * indexed by character and current state, and next or previous walks the string from a position
 * until a transition reaches the end state. The static initializer fills the shared tables once:
 * LEX for numbers and identifiers, JUMP_LEX for runs of letters, digits, blanks or operator
 * characters, and the string and char tables for backslash escapes. The private set methods are
 * called only from that initializer.
 */
package selmemex.exp.lex;

/**
 * 词法分析
 *
 */
public class Lex {
  private static final String J_BLANK = " \r\n\t";
  private static final String J_DIV = "()[]{};':\"/?.>,<";
  private static final String J_LINKDIV = "~!@%^&*+-=|\\#";
  private static final String J_LETTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_$";
  private static final String LETTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  private static final String J_DIGIT = "0123456789";
  private static final String DIGIT = "0123456789";
  private static final String LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
  private static final String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final String STRCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_$#@";
  private static final String STRCHARSORDIGIT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_$#@0123456789";
  /**
   * State numbers index the second dimension of the table; the values 0 to 8 fit the size 10
   * passed to every constructor below.
   */
  private static final int S_START = 0;
  private static final int S_FAIL = 1;
  private static final int S_END = 2;
  private static final int S_INT = 3;
  private static final int S_STRING = 4;
  private static final int S_DOUBLE = 5;
  private static final int S_E_DOUBLE = 6;
  private static final int S_E_DOUBLE_AT_E = 7;
  private static final int S_STRING_CM = 8;

  /**
   * java Lex
   */
  public static Lex LEX = new Lex(10);
  /**
   * java跳转语句 Lex
   */
  public static Lex JUMP_LEX = new Lex(10);
  public static Lex STRINGLEX = new Lex(10);
  public static Lex STRINGLEX1 = new Lex(10);
  public static Lex STRINGLEX2 = new Lex(10);
  public static Lex CHARLEX = new Lex(10);
  /**
   * DEFAULTLEX gets no transitions, so its next returns start whenever start lies inside the
   * string.
   */
  public static Lex DEFAULTLEX = new Lex(10);

  /**
   * st[c][state] is the state after reading ASCII character c; entries never set stay S_END.
   */
  private int[][] st;

  static {
    // Trace of "12.5e+3)": 1 and 2 stay in S_INT, the dot moves to S_DOUBLE, 5 stays there, e
    // moves to S_E_DOUBLE_AT_E, the plus sign to S_E_DOUBLE, 3 back to S_DOUBLE, and ")" has no
    // entry, so next returns 7.
    LEX.set(DIGIT, S_START, S_INT);
    LEX.set(".", S_START, S_DOUBLE);
    LEX.set(STRCHARS, S_START, S_STRING);
    // A digit run followed by identifier characters becomes S_STRING, so 12ab is read as one word.
    LEX.set(STRCHARS, S_INT, S_STRING);
    LEX.set(DIGIT, S_INT, S_INT);
    LEX.set("eE", S_INT, S_E_DOUBLE_AT_E);
    LEX.set(".", S_INT, S_DOUBLE);
    LEX.set(STRCHARSORDIGIT, S_STRING, S_STRING);
    LEX.set(STRCHARS, S_DOUBLE, S_STRING);
    LEX.set(DIGIT, S_DOUBLE, S_DOUBLE);
    LEX.set("eE", S_DOUBLE, S_E_DOUBLE_AT_E);
    LEX.set(STRCHARS, S_E_DOUBLE, S_STRING);
    LEX.set(DIGIT, S_E_DOUBLE, S_DOUBLE);
    LEX.set(DIGIT, S_E_DOUBLE_AT_E, S_E_DOUBLE);
    LEX.set("+-", S_E_DOUBLE_AT_E, S_E_DOUBLE);

    // In these tables a backslash moves to S_STRING_CM, and the next character, whatever it is,
    // returns to S_START. Every other character ends the word at once.
    STRINGLEX.set("\\", S_START, S_STRING_CM);
    STRINGLEX.set(S_STRING_CM, S_START);
    STRINGLEX1.set("\\", S_START, S_STRING_CM);
    STRINGLEX1.set(S_STRING_CM, S_START);
    STRINGLEX2.set("\\", S_START, S_STRING_CM);
    STRINGLEX2.set(S_STRING_CM, S_START);
    CHARLEX.set("\\", S_START, S_STRING_CM);
    CHARLEX.set(S_STRING_CM, S_START);

    // These local states reuse numbers 3 to 7 of the same table; any state other than S_END or
    // S_FAIL keeps a word going. Divider characters get no transition out of S_DIV, so each one is
    // a word on its own, while operator characters chain, making += one word.
    int S_BLANK = 6;
    int S_DIV = 4;
    int S_LINKDIV = 5;
    int S_LETTER = 3;
    int S_DIGIT = 7;
    JUMP_LEX.set(J_DIGIT, S_START, S_DIGIT);
    JUMP_LEX.set(J_DIV, S_START, S_DIV);
    JUMP_LEX.set(J_LINKDIV, S_START, S_LINKDIV);
    JUMP_LEX.set(J_LETTER, S_START, S_LETTER);
    JUMP_LEX.set(J_BLANK, S_START, S_BLANK);
    // A digit run that meets a letter switches to S_LETTER, so 9a is one word, and so is a1.
    JUMP_LEX.set(J_LETTER, S_DIGIT, S_LETTER);
    JUMP_LEX.set(J_DIGIT, S_LETTER, S_LETTER);
    JUMP_LEX.set(J_DIGIT, S_DIGIT, S_DIGIT);
    JUMP_LEX.set(J_LINKDIV, S_LINKDIV, S_LINKDIV);
    JUMP_LEX.set(J_LETTER, S_LETTER, S_LETTER);
    JUMP_LEX.set(J_BLANK, S_BLANK, S_BLANK);

  }

  public Lex(int size) {
    // The 128 rows cover ASCII; higher characters are handled in next and previous without the
    // table.
    this.st = new int[128][size];
    for (int i = 0; i < this.st.length; i++) {
      for (int j = 0; j < this.st[i].length; j++) {
        this.st[i][j] = S_END;
      }
    }
  }

  /**
   * Each character must be ASCII, because it indexes a row directly.
   */
  private void set(String chars, int last, int now) {
    for (int i = 0; i < chars.length(); i++) {
      this.st[chars.charAt(i)][last] = now;
    }
  }

  /**
   * Gives every ASCII character the same target from state last, which is how the character after
   * a backslash is accepted whatever it is.
   */
  private void set(int last, int now) {
    for (int i = 0; i < 128; i++) {
      this.st[i][last] = now;
    }
  }

  /**
   * 正向查找: 返回从 start 开始的词结束的位置
   */
  public int next(String s, int start) {
    // Returns the index of the first character that ends the word: start itself when the first
    // character has no transition, or s.length() if the input runs out mid-word. A character at or
    // above 128 always ends the word.
    int last = S_START;
    for (int i = start; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 128) {
        last = this.st[c][last];
      } else {
        last = S_END;
      }
      if (last == S_END || last == S_FAIL) {
        return i;
      }
    }
    return s.length();
  }

  /**
   * 逆向查找
   */
  public int previous(String s, int start) {
    // Walks left from start inclusive with the same table; the word is the characters after the
    // returned index up to start, and -1 means the walk reached the string's beginning. For
    // JUMP_LEX on "ab cd" from 4, d and c stay in S_LETTER and the blank at 2 is returned.
    int last = S_START;
    for (int i = start; i >= 0; i--) {
      char c = s.charAt(i);
      if (c < 128) {
        last = this.st[c][last];
      } else {
        last = S_END;
      }
      if (last == S_END || last == S_FAIL) {
        return i;
      }
    }
    return -1;
  }

}
