/*
 * Builds a tree of Symbols from a string by recursive descent over brackets: each call collects
 * children until the bracket's closing text, a closer that does not belong to it, or the end of
 * input, and returns the bracket symbol with the index to resume at. Inside a bracket, nested
 * brackets are tried first, then dividers, then words found by the bracket's own Lex. Unmatched
 * brackets are added to the caller's error list instead of being thrown.
 */
package selmemex.exp.lex;

import java.util.LinkedList;
import java.util.List;

/**
 * 词法分析
 *
 */
public class LexParser {

  /**
   * Created lazily on the first getInstance call.
   */
  private static LexParser instance;

  public static LexParser getInstance() {
    if (instance == null) {
      instance = new LexParser();
    }
    return instance;
  }

  public Symbol parse(String s, List<SymbolException> errors) {
    return parse(s, errors, false);
  }

  private Symbol parse(String s, List<SymbolException> errors, boolean comment) {
    SymbolWrapper sw = parse(Bracket.ROOT, s, 0, errors, comment);
    return sw.symbol;
  }

  public SymbolWrapper parse(Bracket b, String s, int pos, List<SymbolException> errors) {
    return parse(b, s, pos, errors, false);
  }

  /**
   * pos is the first index after the bracket's left text, so the symbol begins at pos minus that
   * text's length; ROOT at end of input is the only case that starts at pos itself.
   */
  private SymbolWrapper parse(Bracket b, String s, int pos, List<SymbolException> errors, boolean comment) {
    List<Symbol> children = new LinkedList<Symbol>();
    for (int i = pos; i < s.length();) {
      if (b.matchRight(s, i)) {
        Symbol symbol = new Symbol(s, pos - b.getLeftStr().length(), i + b.getRightStr().length(), b, null);
        symbol.setChildren(children.toArray(new Symbol[0]));
        return new SymbolWrapper(symbol, i + b.getRightStr().length());
      } else if (b.matchInvalidRight(s, i)) {
        errors.add(new SymbolException(new Symbol(s, i, Math.min(i + 1, s.length()), null, null), "Bracket not matched"));
        Symbol symbol = new Symbol(s, pos - b.getLeftStr().length(), i, b, null);
        symbol.setChildren(children.toArray(new Symbol[0]));
        return new SymbolWrapper(symbol, i);
      }
      Bracket bracket;
      if ((bracket = b.getBracket(s, i)) != null) {
        SymbolWrapper sw = parse(bracket, s, i + bracket.getLeftStr().length(), errors, comment);
        // Comment brackets are dropped because both public entry points pass comment as false;
        // TOOLKIT brackets are always dropped, but the index still moves past them.
        if (!comment && (bracket == Bracket.COMMENT1 || bracket == Bracket.COMMENT2)) {
          // do nothing
        } else if (bracket == Bracket.TOOLKIT) {
          // do nothing
        } else {
          children.add(sw.symbol);
        }
        i = sw.index;
      } else {
        Divider d = b.getDivider(s, i);
        if (d != null) {
          int end = i + d.toString().length();
          // Dividers that are not valid are consumed without producing a child.
          if (d.isValid()) {
            children.add(new Symbol(s, i, end, null, d));
          }
          i = end;
        } else {
          int end = b.getLex().next(s, i);
          // No word starts here, so one character is skipped; characters the bracket's lexer does
          // not accept never reach the tree.
          if (end == i) {
            i++;
          } else {
            children.add(new Symbol(s, i, end, null, null));
            i = end;
          }
        }
      }
    }
    // Input ran out before the closer. When an opener is the last character of the string, pos
    // equals the length and Math.min makes the error span empty.
    if (b != Bracket.ROOT) {
      SymbolException e = new SymbolException(new Symbol(s, pos, Math.min(pos + 1, s.length()), null, null), "Bracket " + b.getLeftStr()
          + " not matched");
      errors.add(e);
    }
    Symbol symbol = new Symbol(s, b == Bracket.ROOT ? pos : pos - b.getLeftStr().length(), s.length(), b, null);
    symbol.setChildren(children.toArray(new Symbol[0]));
    return new SymbolWrapper(symbol, s.length());
  }

  /**
   * Pairs a finished symbol with the index just past it, where the caller continues.
   */
  public static class SymbolWrapper {
    private int index;
    private Symbol symbol;

    public SymbolWrapper(Symbol symbol, int index) {
      this.symbol = symbol;
      this.index = index;
    }

    public Symbol getSymbol() {
      return symbol;
    }

  }

}
