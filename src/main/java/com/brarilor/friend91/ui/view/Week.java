/*
 * Wraps a weekday index from 0 to 6 whose toString gives the English name; out-of-range input
 * falls back to Sunday.
 */
package com.brarilor.friend91.ui.view;

class Week {
	private String[] sWeek = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };
	int iWeek;

	public Week() {
		this.iWeek = 0;
	}

	public Week(int w) {
		// For example, new Week(9) prints a warning and its toString gives Sunday.
		if (w > 6 || w < 0) {
			System.out.println("Week out of range, I think you want Sunday");
			iWeek = 0;
		} else
			iWeek = w;
	}

	@Override
	public String toString() {
		return sWeek[iWeek];
	}
}
