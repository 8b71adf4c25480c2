/*
 * Turns text such as "wd(*,3,0)" into a DateExp tree. The public parse lexes through LexParser,
 * throws the first reported error, and hands the Symbol to the private parse. That parse splits on
 * "||" first and then "&&", so "&&" binds tighter. A leading "!" negates the rest, a name followed
 * by a parenthesized group becomes a function call, and a single child is unwrapped.
 */
package selmemex.exp.lex;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DateExpParser {

	private static DateExpParser instance;

	/**
	 * Lazily built singleton; "w" maps to Func_w and "wd" to Func_wd. The check is not
	 * synchronized.
	 */
	public static DateExpParser getInstance() {
		if (instance == null) {
			instance = new DateExpParser();
			instance.install("m", new Funcs.Func_m());
			instance.install("d", new Funcs.Func_d());
			instance.install("w", new Funcs.Func_w());
			instance.install("t", new Funcs.Func_t());
			instance.install("wd", new Funcs.Func_wd());
		}
		return instance;
	}

	private Map<String, Func> funcMap = new HashMap<String, Func>();

	public void install(String name, Func func) {
		funcMap.put(name, func);
	}

	public Func getFunc(String name) {
		return funcMap.get(name);
	}

	public DateExp parse(String expStr) throws SymbolException {
		// Unless a "true" function has been installed, getFunc returns null, giving an invalid
		// leaf that executes to true.
		if (expStr.length() == 0)
			expStr = "true()";
		List<SymbolException> errList = new LinkedList<SymbolException>();
		Symbol symbol = LexParser.getInstance().parse(expStr, errList);
		if (errList.size() > 0) {
			throw errList.get(0);
		}
		return parse(symbol);
	}

	private DateExp parse(Symbol s) throws SymbolException {
		{
			// OR is tested before AND, so "a&&b||c" splits at "||" and each side keeps its "&&". A
			// divider with nothing to its right is rejected.
			int ind = s.indexOf(Divider.D_OR);
			if (ind > 0) {
				if (ind == s.getChildCount() - 1)
					throw new SymbolException(s, "Invalid exp '" + s.toString() + "'");

				DateExp e1 = parse(s.subSymbol(0, ind));
				DateExp e2 = parse(s.subSymbol(ind + 1, s.getChildCount()));
				return new DateExp.OrDateExp(e1, e2);
			}
		}

		{
			int ind = s.indexOf(Divider.D_AND);
			if (ind > 0) {
				if (ind == s.getChildCount() - 1)
					throw new SymbolException(s, "Invalid exp '" + s.toString() + "'");

				DateExp e1 = parse(s.subSymbol(0, ind));
				DateExp e2 = parse(s.subSymbol(ind + 1, s.getChildCount()));
				return new DateExp.AndDateExp(e1, e2);
			}
		}

		// "!a&&b" never reaches here whole: it splits at "&&" first, giving (!a)&&b.
		if (s.getChildCount() > 0 && s.getChild(0).getDivider() == Divider.D_NOT) {
			if (s.getChildCount() == 1)
				throw new SymbolException(s, "Invalid exp '" + s.toString() + "'");
			DateExp e = parse(s.subSymbol(1, s.getChildCount()));
			return new DateExp.NotDateExp(e);
		} else if (s.getChildCount() == 2 && s.getChild(0).getBracket() == null && s.getChild(1).getBracket() == Bracket.BRACKET1) {
			if (s.getChild(0).getDivider() == null) {
				String name = s.getChild(0).toTrimInnerString();
				Func f = getFunc(name);
				String param = s.getChild(1).toTrimInnerString();
				String[] params = {};
				if (param.length() == 0) {
					params = new String[0];
				} else
					params = param.split("\\s*,\\s*");
				return new DateExp.FuncDateExp(f, params);
			}
		} else if (s.getChildCount() == 1) {
			return parse(s.getChild(0));
		}
		throw new SymbolException(s, "Invalid exp '" + s.toString() + "'");
	}

	public static void main(String[] args) {
		try {
			DateExp exp = getInstance().parse("wd(*,3,0)");
			boolean valid = exp.execute(new Date());
			System.err.println(valid);
		} catch (SymbolException e) {
			e.printStackTrace();
		}
	}
}
