/*
 * Holds the date tests that getInstance installs: months (Func_m), day ranges (Func_d), weekdays
 * (Func_w), time of day (Func_t) and the Nth weekday of a month (Func_wd). They read the date
 * through java.util.Date's deprecated accessors, adding 1 to the month and 1900 to the year, so
 * parameters use 1-based months and full years. Ranges whose end comes before their start wrap
 * around. Malformed numbers throw NumberFormatException, and too few parameters throw
 * ArrayIndexOutOfBoundsException.
 */
package selmemex.exp.lex;

import java.util.Date;

public class Funcs {
	/**
	 * Both ends are inclusive. With begin > end the range wraps: between(11, 2, 1) is true, while
	 * between(11, 2, 5) is false because 5 > 2 and 5 < 11.
	 */
	public static boolean between(int begin, int end, int m) {
		boolean result = true;
		if (begin <= end) {
			if (m > end || m < begin)
				result = false;
		} else {
			if (m > end && m < begin)
				result = false;
		}
		return result;
	}

	public static class Func_m implements Func {

		@Override
		public boolean execute(String[] params, Date date) {
			boolean result = true;

			// Either both parameters are plain months, e.g. m(11,2) matching November through
			// February by wrap-around, or both are "year-month". Mixed forms return false.
			String[] m_1 = params[0].split("-");
			String[] m_2 = params[1].split("-");

			if (m_1.length != m_2.length) {
				result = false;
			}
			else if (m_1.length == 1) {
				int begin = Integer.parseInt(m_1[0]);
				int end = Integer.parseInt(m_2[0]);
				int m = date.getMonth() + 1;
				result = between(begin, end, m);
			}
			else if (m_1.length == 2) {
				int y = date.getYear() + 1900;
				int m = date.getMonth() + 1;
				int y1 = Integer.parseInt(m_1[0]);
				int y2 = Integer.parseInt(m_2[0]);
				int m1 = Integer.parseInt(m_1[1]);
				int m2 = Integer.parseInt(m_2[1]);
				// In the year-month form, the start year counts from m1 onward, the end year up to
				// m2, and the years in between count fully. Equal years compare months directly. A
				// start year later than the end year never matches.
				if (y1 > y2) {
					result = false;
				} else if (y1 == y2 && y1 == y) {
					result = m1 <= m && m <= m2;
				} else if (y1 < y && y < y2) {
					result = true;
				} else if (y1 == y) {
					result = m1 <= m;
				} else if (y == y2) {
					result = m <= m2;
				} else {
					result = false;
				}
			}
			else {
				result = false;
			}

			return result;
		}

	};

	public static class Func_wd implements Func {
		public boolean execute(int year, int month, int week, int day, Date date) {
			if (year < 0)
				year = date.getYear() + 1900;
			if (month < 0)
				month = date.getMonth() + 1;
			Date d = getDate(year, month, week, day);
			return d.getYear() == date.getYear() && d.getMonth() == date.getMonth() && d.getDate() == date.getDate();
		}

		@Override
		public boolean execute(String[] params, Date date) {
			int year = -1;
			int month = -1;
			int week;
			int day;
			int end;
			int begin;
			String s = params[0];
			int ind = s.indexOf("-");
			if (ind >= 0) {
				year = Integer.parseInt(s.substring(0, ind));
				month = Integer.parseInt(s.substring(ind + 1));
			}
			else if (!s.equals("*")) {
				month = Integer.parseInt(s);
			}
			week = Integer.parseInt(params[1]);
			day = Integer.parseInt(params[2]);
			if (params.length <= 3)
				end = 0;
			else
				end = Integer.parseInt(params[3]);
			if (params.length <= 4)
				begin = 0;
			else
				begin = Integer.parseInt(params[4]);
			// A copy is set to midnight, so the caller's Date keeps its time of day.
			date = (Date) date.clone();
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			Date d;
			// Tests each day from begin days before the date to end days after it. So with end=2
			// the test also matches on the two days before the target weekday. Unset year and
			// month are filled from each shifted day, not from the original date.
			for (int i = -begin; i <= end; i++) {
				d = new Date(date.getYear(), date.getMonth(), date.getDate() + i);
				if (execute(year, month, week, day, d)) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Accepts day-of-month numbers, "M-D", or "Y-M-D". Both parameters must use the same dashed
	 * form; otherwise parseInt on a dashed string throws.
	 */
	public static class Func_d implements Func {

		@Override
		public boolean execute(String[] params, Date date) {
			String from = params[0];
			String to = params[1];
			return execute(from, to, date);
		}

		private boolean execute(String from, String to, Date date) {
			int ind0 = from.indexOf("-");
			int ind1 = to.indexOf("-");
			if (ind0 > 0 && ind1 > 0) {
				String[] items0 = from.split("-");
				String[] items1 = to.split("-");
				int m = date.getMonth() + 1;
				int i = date.getYear() + 1900;
				int d = date.getDate();
				if (items0.length == 2 && items1.length == 2) {
					int m0 = Integer.parseInt(items0[0]);
					int m1 = Integer.parseInt(items1[0]);
					int d0 = Integer.parseInt(items0[1]);
					int d1 = Integer.parseInt(items1[1]);
					// Endpoints match first. If from is later than to, e.g. 11-05 to 02-10, the
					// bounds are swapped and the result inverted. The days outside 02-10..11-05
					// then match, which means 11-05 through 02-10 across the year end.
					if (m0 == m && d0 == d) {
						return true;
					}
					if (m1 == m && d1 == d) {
						return true;
					}
					boolean inverse = false;
					if (m0 > m1) {
						inverse = true;
					} else if (m0 == m1 && d0 > d1) {
						inverse = true;
					}
					if (inverse) {
						int t = m0;
						m0 = m1;
						m1 = t;
						t = d0;
						d0 = d1;
						d1 = t;
					}
					boolean inside = false;
					if (m0 < m && m < m1) {
						inside = true;
					} else if (m0 == m && m == m1) {
						if (d0 <= d && d <= d1) {
							inside = true;
						} else {
							inside = false;
						}
					} else if (m0 == m) {
						if (d >= d0) {
							inside = true;
						} else {
							inside = false;
						}
					} else if (m1 == m) {
						if (d <= d1) {
							inside = true;
						} else {
							inside = false;
						}
					}
					return inside ^ inverse;
				}
				if (items0.length == 3 && items1.length == 3) {
					int y0 = Integer.parseInt(items0[0]);
					int y1 = Integer.parseInt(items1[0]);
					int m0 = Integer.parseInt(items0[1]);
					int m1 = Integer.parseInt(items1[1]);
					int d0 = Integer.parseInt(items0[2]);
					int d1 = Integer.parseInt(items1[2]);
					Date date0 = new Date(y0 - 1900, m0 - 1, d0);
					Date date1 = new Date(y1 - 1900, m1 - 1, d1);
					// Rebuilt without the time of day, so the comparison against the midnight
					// bounds is inclusive at both ends.
					Date date2 = new Date(date.getYear(), date.getMonth(), date.getDate());
					return !date2.before(date0) && !date2.after(date1);
				}
			}
			// Plain day-of-month range with wrap-around: d(25,5) matches the 25th through the 5th.
			int begin = Integer.parseInt(from);
			int end = Integer.parseInt(to);
			int m = date.getDate();
			return Funcs.between(begin, end, m);
		}

	}

	public static class Func_w implements Func {

		@Override
		public boolean execute(String[] params, Date date) {
			boolean result = true;

			int begin = Integer.parseInt(params[0]);
			int end = Integer.parseInt(params[1]);
			// getDay() counts 0 for Sunday through 6. The range check is the same rule as between,
			// so w(5,1) matches Friday through Monday.
			int m = date.getDay();
			if (m == 7)
				m = 0;
			if (begin <= end) {
				if (m > end || m < begin)
					result = false;
			} else {
				if (m > end && m < begin)
					result = false;
			}

			return result;
		}

	};

	public static class Func_t implements Func {
		public boolean execute(String[] params, Date date) {
			String[] items0 = params[0].split(":");
			String[] items1 = params[1].split(":");
			int h, m, s;
			int h0, h1, m0, m1, s0, s1;
			boolean inverse = false;

			h = date.getHours();
			// Precision follows the first parameter: with "9", the date's minutes and seconds are
			// treated as 0. So in t(9,17), 17:59 compares as 17:00, equals the end, and matches.
			m = items0.length <= 1 ? 0 : date.getMinutes();
			s = items0.length <= 2 ? 0 : date.getSeconds();

			h0 = Integer.parseInt(items0[0]);
			h1 = Integer.parseInt(items1[0]);
			m0 = items0.length <= 1 ? 0 : Integer.parseInt(items0[1]);
			m1 = items1.length <= 1 ? 0 : Integer.parseInt(items1[1]);
			s0 = items0.length <= 2 ? 0 : Integer.parseInt(items0[2]);
			s1 = items1.length <= 2 ? 0 : Integer.parseInt(items1[2]);

			// All three times sit on the same fixed day, so only the time of day is compared.
			Date date0 = new Date(0, 0, 0, h0, m0, s0);
			Date date1 = new Date(0, 0, 0, h1, m1, s1);

			// A start later than the end wraps past midnight. For t(22,6) the bounds swap to 6..22
			// and the result is inverted, so 23 matches and 12 does not.
			if (date0.after(date1)) {
				Date t = date0;
				date0 = date1;
				date1 = t;
				inverse = true;
			}

			Date date2 = new Date(0, 0, 0, h, m, s);
			if (date2.equals(date0) || date2.equals(date1))
				return true;

			return (!date2.before(date0) && !date2.after(date1)) ^ inverse;
		}
	}

	private static int getDay(int year, int month, int date) {
		return (int) ((Date.UTC(year, month - 1, date, 0, 0, 0) / 3600 / 1000 / 24 - 4) % 7);
	}

	@SuppressWarnings("deprecation")
	private static Date getDate(int year, int month, int week, int day) {
		int d = getDay(year, month, 1);
		// Offset from the 1st to the first wanted weekday, plus whole weeks. If the 1st gives 3
		// and day is 5 with week 2, dd = 7 + 1 + 2 = 10. Date rolls a dd past the month's end into
		// the next month.
		int dd = (week - 1) * 7 + 1 + (day >= d ? day - d : day + 7 - d);
		return new Date(year - 1900, month - 1, dd);
	}
	
	public static void main(String[] args) {
		Date date = getDate(2011, 11, 1, 5);
		System.err.println(date);
	}
}
