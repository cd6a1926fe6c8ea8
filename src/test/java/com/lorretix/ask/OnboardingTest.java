/*
 * Drives the first-run screens under Robolectric: the stage choice first, then the date screens,
 * checking the values they write to preferences. For the date tests, pickAndSave sets the picker,
 * presses save and checks that the saved seconds and the saved formatted date agree.
 * assertDaysFromNow then measures that result against today.
 */
package com.lorretix.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.RadioButton;

import com.lorretix.ask.ui.FirstPageEnterActivity;
import com.lorretix.ask.ui.MainHavedBabyActivity;
import com.lorretix.ask.ui.MainHavingBabyActivity;
import com.lorretix.ask.ui.WelcomeActivity;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First run: choosing a stage, a due date and a baby's birthday. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void stageChoiceIsSavedAndOpensMainWindow() {
		int[] images = { R.id.img_first_enter_doing, R.id.img_first_enter_having,
				R.id.img_first_enter_haved, R.id.img_first_enter_other };
		// images, codes and dateScreens are parallel, so entry i of each belongs to the same
		// choice. A null date screen means clicking that image starts no activity.
		int[] codes = { 2, 0, 1, 3 };
		Class<?>[] dateScreens = { null, MainHavingBabyActivity.class, MainHavedBabyActivity.class, null };
		for (int i = 0; i < images.length; i++) {
			// A new screen for each choice, so each pass reads only the Intents started by its own
			// clicks.
			Activity screen = Robolectric.buildActivity(FirstPageEnterActivity.class).setup().get();
			screen.findViewById(images[i]).performClick();
			Intent dateScreen = shadowOf(screen).getNextStartedActivity();
			if (dateScreens[i] == null) {
				assertNull(dateScreen);
			} else {
				assertEquals(dateScreens[i].getName(), dateScreen.getComponent().getClassName());
			}
			screen.findViewById(R.id.btn_first_page_enter).performClick();
			assertEquals(codes[i], SharedPreferencesUtil.getIntValue(app, "choiceNumb"));
			assertEquals(WelcomeActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}

	/** Picks the date daysFromNow away on the screen's picker, saves, and returns the saved ms. */
	private long pickAndSave(Activity screen, int daysFromNow) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromNow);
		DatePicker picker = screen.findViewById(R.id.datePicker);
		// Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
		// unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(screen.isFinishing());
		// The preference holds seconds; multiplying by 1000 gives the milliseconds that
		// SimpleDateFormat and the day arithmetic use.
		long saved = SharedPreferencesUtil.getLongValue(app, "babyBirthday") * 1000;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(saved),
				SharedPreferencesUtil.getStringValue(app, "babyBirthdayFormat"));
		return saved;
	}

	private static void assertDaysFromNow(int days, long savedMs) {
		// Rounding to whole days absorbs the hours between now and the time of day the screen
		// stores. A date 100 days ahead saved 10 hours earlier than now is 99.58 days away, and
		// that rounds to 100.
		assertEquals(days, Math.round((savedMs - System.currentTimeMillis()) / (double) DAY));
	}

	@Test
	public void dueDateIsSavedInSeconds() {
		Activity screen = Robolectric.buildActivity(MainHavingBabyActivity.class).setup().get();
		assertDaysFromNow(100, pickAndSave(screen, 100));
	}

	@Test
	public void lastMenstruationDateAddsPregnancyLength() {
		Activity screen = Robolectric.buildActivity(MainHavingBabyActivity.class).setup().get();
		((RadioButton) screen.findViewById(R.id.last_menstruation)).setChecked(true);
		// A date picked 60 days ago is expected to be saved 220 days ahead: -60 plus 280.
		assertDaysFromNow(-60 + 280, pickAndSave(screen, -60));
	}

	@Test
	public void babyBirthdayIsSaved() {
		Activity screen = Robolectric.buildActivity(MainHavedBabyActivity.class).setup().get();
		assertDaysFromNow(-30, pickAndSave(screen, -30));
	}

	@Test
	public void birthdaysOutsideTheWindowAreClamped() {
		Activity early = Robolectric.buildActivity(MainHavedBabyActivity.class).setup().get();
		// Picking -700 days saves -360, and picking +320 saves +279, so both ends of the accepted
		// range are pinned.
		assertDaysFromNow(-360, pickAndSave(early, -700));
		Activity late = Robolectric.buildActivity(MainHavedBabyActivity.class).setup().get();
		assertDaysFromNow(279, pickAndSave(late, 320));
	}
}
