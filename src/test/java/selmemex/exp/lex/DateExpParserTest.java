/*
 * Checks date expressions built from weekday, month, day, time and nth-weekday functions joined
 * with &&, || and !, evaluated against fixed local dates in May 2024, and checks that malformed
 * expressions throw a SymbolException.
 */
package selmemex.exp.lex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

public class DateExpParserTest {

	// 2024-05-13 is a Monday.
	private static Date at(int month, int day, int hour, int minute) {
		// The Date constructor takes years since 1900 and a zero-based month, so at(5, 13, 10, 0)
		// is 13 May 2024 at 10:00 in the local time zone.
		return new Date(2024 - 1900, month - 1, day, hour, minute);
	}

	private static boolean eval(String exp, Date date) throws SymbolException {
		return DateExpParser.getInstance().parse(exp).execute(date);
	}

	@Test
	public void openingTimesJoinWeekdaysAndHours() throws SymbolException {
		String hours = "w(1,5)&&t(8:00,17:30)";
		assertTrue(eval(hours, at(5, 13, 10, 0)));
		// 12 May is a Sunday, outside w(1,5), and 17:31 falls just past the 17:30 close.
		assertFalse(eval(hours, at(5, 12, 10, 0)));
		assertFalse(eval(hours, at(5, 13, 17, 31)));
	}

	@Test
	public void operatorsBracketsAndEveryFunction() throws SymbolException {
		assertTrue(eval("m(5,6)&&d(10,20)", at(5, 13, 9, 0)));
		assertFalse(eval("m(5,6)&&d(10,20)", at(7, 13, 9, 0)));
		assertTrue(eval("!w(6,0)", at(5, 13, 9, 0)));
		assertFalse(eval("!w(6,0)", at(5, 12, 9, 0)));
		assertTrue(eval("(w(6,0)||t(12,13))&&m(5,5)", at(5, 13, 12, 30)));
		assertFalse(eval("(w(6,0)||t(12,13))&&m(5,5)", at(5, 13, 14, 0)));
		// the second Monday of May
		assertTrue(eval("wd(5,2,1)", at(5, 13, 9, 0)));
		assertFalse(eval("wd(5,2,1)", at(5, 6, 9, 0)));
		// the weekday check leaves the time of day for the hours that follow it
		assertTrue(eval("wd(5,2,1)&&t(9,10)", at(5, 13, 9, 30)));
		// a span across midnight
		assertTrue(eval("t(22:00,6:00)", at(5, 13, 23, 0)));
		assertFalse(eval("t(22:00,6:00)", at(5, 13, 12, 0)));
	}

	@Test
	public void charLexerConsumesTheEscapedCharacter() {
		// The Java literal is backslash, quote, x, quote; the lexer returns 2, the index just past
		// the escaped quote.
		assertEquals(2, Lex.CHARLEX.next("\\'x'", 0));
	}

	@Test
	public void unknownFunctionMatchesEveryDate() throws SymbolException {
		assertTrue(eval("closed(1)", at(5, 13, 9, 0)));
		assertTrue(eval("closed(1)&&w(1,1)", at(5, 13, 9, 0)));
		assertFalse(eval("closed(1)&&w(2,2)", at(5, 13, 9, 0)));
	}

	@Test
	public void malformedExpressionsThrow() {
		// An unclosed call, a stray closing bracket, operators with no right side and a bare
		// negation.
		for (String exp : new String[] { "w(1,5", "w(1,5))", "w(1,5)&&", "t(8,9)||", "!" }) {
			try {
				DateExpParser.getInstance().parse(exp);
				fail(exp);
			} catch (SymbolException expected) {
			}
		}
	}
}
