/*
 * Reports a parse or syntax problem tied to a Symbol: every constructor appends the symbol's line
 * and text to the message and keeps the symbol, and type stays TYPE_NORMAL unless the third
 * constructor sets it.
 */
package selmemex.exp.lex;

public class SymbolException extends Exception {

  private static final long serialVersionUID = 1L;
  private Symbol symbol;
  private int type;
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_SYNTAX_ERROR = 1;
  

  /**
   * The suffix is capped at 60 characters by keeping 57 and adding "...". A null symbol gives no
   * suffix, and each constructor then prints parser error to standard error.
   */
  private static String additionInformation(Symbol symbol) {
    if (symbol == null) {
      return "";
    }
    String exp = "line " + symbol.getLine() + ":" + symbol.toString();

    if (exp.length() > 60) {
      exp = exp.substring(0, 57) + "...";
    }
    return "(" + exp + ")";
  }

  public SymbolException(Symbol symbol, String e, Exception cause) {
    super(e + additionInformation(symbol));
    initCause(cause);
    this.symbol = symbol;
    if (symbol == null) {
      System.err.println("parser error");
    }
  }

  public SymbolException(Symbol symbol, String e) {
    super(e + additionInformation(symbol));
    this.symbol = symbol;
    if (symbol == null) {
      System.err.println("parser error");
    }
  }

  public SymbolException(Symbol symbol, String e, int type) {
    super(e + additionInformation(symbol));
    this.symbol = symbol;
    this.type = type;
    if (symbol == null) {
      System.err.println("parser error");
    }
  }

  public int getType() {
    return type;
  }

  public Symbol getSymbol() {
    return symbol;
  }
}
