/*
 * Describes an opening and closing token pair for an expression lexer, together with the nested
 * brackets and dividers allowed inside it. getBracket and getDivider look up token text at a
 * position in the input. matchRight tests this bracket's own closer, and matchInvalidRight tests
 * the other closers. The static block gives ROOT and BRACKET1 the same setup: parentheses nest,
 * and "&&", ",", "!" and "||" divide. Both comment brackets get Lex.DEFAULTLEX and no nested
 * tokens.
 */
package selmemex.exp.lex;

import java.util.ArrayList;
import java.util.List;

public class Bracket {
	/**
	 * Declared before the constants so it is already set when their constructors run; a null here
	 * would make the constructor loop throw.
	 */
	private static String[] rightBrackets={")", "]", "}"};
	public static final Bracket ROOT = new Bracket("\0", "\0", rightBrackets);
	public static final Bracket BRACKET1 = new Bracket("(", ")", rightBrackets);
	public static final Bracket COMMENT1 = new Bracket("//", "\n", new String[0]);
	public static final Bracket COMMENT2 = new Bracket("/*", "*/", new String[0]);
	public static final Bracket TOOLKIT = new Bracket("\0", "\0", rightBrackets);
	
	private String[] invalidRightStr = {};
	private String leftStr, rightStr;
	private Lex lex;
	
	private StringMap<Bracket> bracketMap = new StringMap<Bracket>();
	private StringMap<Divider> dividerMap = new StringMap<Divider>();
	
	static{
		COMMENT1.lex = Lex.DEFAULTLEX;
		COMMENT2.lex = Lex.DEFAULTLEX;
		
		Bracket[] b1 = new Bracket[] {
				ROOT,
				BRACKET1
		};
		for (int i = 0; i < b1.length; i++) {
			Bracket b = b1[i];
			b.installBracket(BRACKET1);
			b.installDivider(Divider.D_AND);
			b.installDivider(Divider.D_COMMA);
			b.installDivider(Divider.D_NOT);
			b.installDivider(Divider.D_OR);
			b.lex = Lex.LEX;
		}
	}

	/**
	 * Keeps every entry of strs except the own closer. For BRACKET1 that leaves "]" and "}".
	 * ROOT's closer "\0" is not in the list, so all three stay.
	 */
	public Bracket(String leftStr, String rightStr, String[] strs) {
		super();
		this.leftStr = leftStr;
		this.rightStr = rightStr;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			if (!strs[i].equals(rightStr))
				list.add(strs[i]);
		}
		this.invalidRightStr = list.toArray(new String[0]);
	}

	public void setLex(Lex lex) {
		this.lex = lex;
	}

	public String getLeftStr() {
		return leftStr;
	}

	public String getRightStr() {
		return rightStr;
	}
	
	public Bracket getBracket(String expStr, int start) {
		return bracketMap.get(expStr, start);
	}

	public Divider getDivider(String expStr, int start) {
		return dividerMap.get(expStr, start);
	}

	public boolean matchRight(String expStr, int start) {
		return matchRight(rightStr, expStr, start);
	}
	
	public boolean matchInvalidRight(String expStr, int start) {
		for (int i = 0; i < invalidRightStr.length; i++) {
			if (matchRight(invalidRightStr[i], expStr, start))
				return true;
		}
		return false;
	}

	/**
	 * Compares character by character from start and returns false if rightStr would run past the
	 * end. For example, ")" at start 2 of "a()" matches.
	 */
	private static boolean matchRight(String rightStr, String expStr, int start) {
		if (rightStr.length() + start <= expStr.length()) {
			for (int i = 0; i < rightStr.length(); i++) {
				char c1 = expStr.charAt(i + start);
				char c2 = rightStr.charAt(i);
				if (c1 != c2)
					return false;
			}
			return true;
		}
		return false;
	}

	public Lex getLex() {
		return lex;
	}

	/**
	 * Keyed by toString(), which is the divider's name text.
	 */
	public void installDivider(Divider divider) {
		dividerMap.put(divider.toString(), divider);
	}
	
	public void installBracket(Bracket bracket) {
		bracketMap.put(bracket.getLeftStr(), bracket);
	}

}
