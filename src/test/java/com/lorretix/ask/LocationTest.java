/*
 * Enables GPS, starts the launch screen, sends it one simulated location fix and reads back the
 * place text the app stores under "location". The provider is enabled before setup and the fix is
 * sent after it. That way the screen sees an enabled provider while it starts, and its listener is
 * in place when the fix arrives.
 */
package com.lorretix.ask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lorretix.ask.ui.LoadingActivity;
import com.lorretix.ask.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The location lookup at start: a fix goes to the geocoder and the place is saved. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * Read per test instance, and JUnit makes a new instance for each test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private String placeAfterFix(double lat, double lng) throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(manager);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix carries the current time instead of the Location default of zero.
		fix.setTime(System.currentTimeMillis());
		shadow.simulateLocation(fix);
		Screens.waitFor("the place to be saved",
				() -> SharedPreferencesUtil.getStringValue(app, "location") != null);
		return SharedPreferencesUtil.getStringValue(app, "location");
	}

	@Test
	public void cityAndDistrictWhereProvinceIsTheCity() throws Exception {
		assertEquals("北京 朝阳区", placeAfterFix(39.92, 116.44));
	}

	@Test
	public void provinceAndCityElsewhere() throws Exception {
		assertEquals("广东 广州", placeAfterFix(23.12, 113.36));
	}
}
