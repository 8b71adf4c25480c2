/*
 * A named separator token for the lexer. The parser compares dividers by identity (==
 * Divider.D_NOT), so two instances with the same text stay distinct, as the two empty-named
 * constants do.
 */
package selmemex.exp.lex;

public class Divider {
	public static final Divider D_COMMA = new Divider(",");
	public static final Divider D_AND = new Divider("&&");
	public static final Divider D_OR = new Divider("||");
	public static final Divider D_NOT = new Divider("!");
	
	public static final Divider D_BEFORE_BRACKET1 = new Divider("");
	public static final Divider D_BEFORE_BRACKET2 = new Divider("");
	
	private boolean valid;
	private String name;
	
	public Divider(String name) {
		this(name, true);
	}
	
	public Divider(String name, boolean valid) {
		this.name = name;
		this.valid = valid;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
