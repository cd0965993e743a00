package com.valritia.wuliuke;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;

/**
 * The start, not a test (the test run leaves it out): starts the server replacement, launches MainActivity, the
 * manifest's launcher, in Robolectric, lets the first screen load and prints what it shows.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {
	@Test
	public void start() {
		MainActivity main = startMain();
		// A second 700 ms on top of the one in startMain, so replies that come late still reach
		// the first screen before it is printed.
		settle();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_group);
		System.out.println("== 物流课 started; selected tab: "
				+ ((RadioButton) main.findViewById(tabs.getCheckedRadioButtonId())).getText());
		for (String text : texts(main.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
