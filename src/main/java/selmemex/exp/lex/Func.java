/*
 * One date test: receives a call's comma-split parameters and the date, and returns whether the
 * date matches.
 */
package selmemex.exp.lex;

import java.util.Date;

public interface Func {
	public boolean execute(String[] params, Date date);
}
