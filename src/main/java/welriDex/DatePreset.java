/*
 * Names date-range presets, each with a fixed integer code that fromCode maps back, so a choice
 * can be stored as a number.
 */
package welriDex;

public enum DatePreset {
	Today(0), Yesterday(1), ThisWeek(2), LastWeek(3), ThisMonth(4), LastMonth(5), CustomDate(6),Last3Month(7),Last6Month(8),Last12Month(9);
	final int code;
	
	DatePreset(int code) {
		this.code = code;
	}
	
	/**
	 * Any code outside 0 to 8, including negative ones, falls through to Last12Month; for example,
	 * fromCode(42) returns Last12Month.
	 */
	public static DatePreset fromCode(int code) {
		if(code == 0)
			return DatePreset.Today;
		else if(code == 1)
			return DatePreset.Yesterday;
		else if(code == 2)
			return DatePreset.ThisWeek;
		else if(code == 3)
			return DatePreset.LastWeek;
		else if(code == 4)
			return DatePreset.ThisMonth;
		else if(code == 5)
			return DatePreset.LastMonth;
		else if(code == 6)
			return DatePreset.CustomDate;
		else if(code == 7)
			return DatePreset.Last3Month;
		else if(code == 8)
			return DatePreset.Last6Month;
		else
			return DatePreset.Last12Month;
	}
	
	
	public int getCode() {
		return code;
	}
}
