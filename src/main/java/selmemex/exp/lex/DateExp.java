/*
 * Boolean date conditions built as a tree: FuncDateExp leaves call a Func with string parameters,
 * and Or, And and Not combine subtrees. A leaf is valid only when its Func is non-null. Invalid
 * parts are ignored rather than failing, and an invalid leaf executes to true.
 */
package selmemex.exp.lex;

import java.util.Date;

public interface DateExp {
	public boolean execute(Date date);
	public boolean valid();
	
	class FuncDateExp implements DateExp {
		private Func func;
		private String[] params;
		
		public FuncDateExp(Func func, String[] params) {
			this.func=func;
			this.params=params;
		}
		
		@Override
		public boolean execute(Date date) {
			if(func==null)
				return true;
			return func.execute(params, date);
		}

		@Override
		public boolean valid() {
			return func != null;
		}
	}
	
	class OrDateExp implements DateExp {
		private DateExp e1, e2;
		
		public OrDateExp(DateExp e1, DateExp e2) {
			super();
			this.e1 = e1;
			this.e2 = e2;
		}
		
		@Override
		public boolean execute(Date date) {
			// When one side is invalid, only the other side decides. When both are invalid, e2
			// runs, and an invalid tree of any shape executes to true.
			if (!e1.valid()) {
				return e2.execute(date);
			} else if (!e2.valid()) {
				return e1.execute(date);
			} else {
				return e1.execute(date) || e2.execute(date);
			}
		}

		@Override
		public boolean valid() {
			return e1.valid() || e2.valid();
		}
		
	}
	
	class AndDateExp implements DateExp {
		private DateExp e1, e2;
		
		public AndDateExp(DateExp e1, DateExp e2) {
			super();
			this.e1 = e1;
			this.e2 = e2;
		}
		
		@Override
		public boolean execute(Date date) {
			// AND of a valid condition and an unknown function reduces to the valid condition
			// alone.
			if (!e1.valid()) {
				return e2.execute(date);
			} else if (!e2.valid()) {
				return e1.execute(date);
			} else {
				return e1.execute(date) && e2.execute(date);
			}
		}
		
		@Override
		public boolean valid() {
			return e1.valid() || e2.valid();
		}
		
	}
	
	class NotDateExp implements DateExp {
		private DateExp e;
		
		public NotDateExp(DateExp e) {
			super();
			this.e = e;
		}
		
		@Override
		public boolean execute(Date date) {
			// Negating would turn an invalid subtree's neutral true into false, so true is kept.
			if(!e.valid())
				return true;
			return !e.execute(date);
		}

		@Override
		public boolean valid() {
			return e.valid();
		}
	}
}
