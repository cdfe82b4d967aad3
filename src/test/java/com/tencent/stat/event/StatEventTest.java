/*
 * Builds each kind of StatEvent on the Robolectric application, parses its toJsonString back into
 * a JSONObject and checks the fields. fill checks what every event shares and returns the JSON for
 * the test's own checks. The shared fields are app key, event type, user info, mid, sequence
 * index, session id and timestamp, plus app version and channel for every type except SESSION_ENV.
 * json parses without any checks, for events built to lack a common field. ts is in seconds and
 * must lie between start, read when the test object is made, and fill's own clock reading.
 */
package com.tencent.stat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.stat.StatConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each event's JSON: the common fields and its own. */
@RunWith(RobolectricTestRunner.class)
public class StatEventTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** Seconds at the test's start: every event's "ts" lies between this and its fill. */
	private final long start = System.currentTimeMillis() / 1000L;

	@Test
	public void errorEventFromThrowableCarriesTraceAndCode() throws Exception {
		// 7 is the session id and 42 the code read back as ea. The check wants a "Caused by:" line
		// naming the thrown exception itself, not only its message.
		JSONObject json = fill(new ErrorEvent(app, 7, 42, new IllegalStateException("boom")), EventType.ERROR, 7);

		assertTrue(json.getString("er").contains("Caused by: java.lang.IllegalStateException: boom"));
		assertEquals(42, json.getInt("ea"));
	}

	@Test
	public void eventWithoutUserInfoStillFillsItsOwnFields() throws Exception {
		ErrorEvent event = new ErrorEvent(app, 7, 42, new IllegalStateException("boom"));
		event.userInfo = null; // the store had none
		// json rather than fill, because fill requires a non-empty ui.
		JSONObject json = json(event);
		assertFalse(json.has("ui"));
		assertEquals(42, json.getInt("ea"));
	}

	@Test
	public void errorMessageIsCutToMaxLength() throws Exception {
		// A 5000-character message with a limit of 1024 comes back as its first 1024 characters.
		JSONObject json = fill(new ErrorEvent(app, 3, repeat(5000), 9, 1024), EventType.ERROR, 3);
		assertEquals(repeat(1024), json.getString("er"));
		assertEquals(9, json.getInt("ea"));

		// A short message stays whole; no positive limit falls back to the configured one.
		assertEquals("short", json(new ErrorEvent(app, 3, "short", 9, 1024)).getString("er"));
		int max = StatConfig.getMaxErrorLength();
		// max + 10 characters guarantee a cut, so the resulting length shows the configured limit
		// was used.
		assertEquals(max, json(new ErrorEvent(app, 3, repeat(max + 10), 9, 0)).getString("er").length());
	}

	@Test
	public void pageViewEventSendsDurationOnlyWhenGiven() throws Exception {
		// The first string comes back as rf and the second as pi. A null duration leaves du out of
		// the JSON rather than writing zero or null.
		JSONObject timed = fill(new PageViewEvent(app, "home", "detail", 5, 1500L), EventType.PAGE_VIEW, 5);
		JSONObject untimed = fill(new PageViewEvent(app, "detail", "cart", 5, null), EventType.PAGE_VIEW, 5);

		assertEquals("detail", timed.getString("pi"));
		assertEquals("home", timed.getString("rf"));
		assertEquals(1500L, timed.getLong("du"));
		assertEquals("cart", untimed.getString("pi"));
		assertFalse(untimed.has("du"));
		// Each event built takes the next sequence index.
		assertEquals(timed.getInt("idx") + 1, untimed.getInt("idx"));
	}

	@Test
	public void networkMonitorEventCarriesOperatorCarrierAndProvider() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		// Robolectric's shadow TelephonyManager supplies the operator code and name that the event
		// reports as op and cn.
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setNetworkOperatorName("China Mobile");
		NetworkMonitorEvent event = new NetworkMonitorEvent(app, 2);
		// Read before setServiceProvider, so sp is missing until one is set.
		assertFalse(json(event).has("sp"));
		event.setServiceProvider("wifi-isp");

		JSONObject json = fill(event, EventType.NETWORK_MONITOR, 2);

		assertEquals("46000", json.getString("op"));
		assertEquals("China Mobile", json.getString("cn"));
		assertEquals("wifi-isp", json.getString("sp"));
	}

	@Test
	public void sessionEnvEventCarriesConfigAndDeviceEnvironment() throws Exception {
		JSONObject config = new JSONObject().put("sendStrategy", 1);

		JSONObject json = fill(new SessionEnvEvent(app, 11, config), EventType.SESSION_ENV, 11);

		// cfg is the given config object, compared as text.
		assertEquals(config.toString(), json.getJSONObject("cfg").toString());
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// sr is the display's pixel width and height joined by "*": a 1080 by 1920 display would
		// give 1080*1920.
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, json.getString("sr"));
		assertEquals(1, json.getInt("os"));
		assertEquals(Integer.toString(Build.VERSION.SDK_INT), json.getString("ov"));
		assertEquals(Build.MODEL, json.getString("md"));
		assertEquals(app.getPackageName(), json.getString("apn"));
		assertEquals("1.6.2", json.getString("sv"));
		// "av" and "ch" come from the device environment here, not from the common fields.
		assertEquals(versionName(), json.getString("av"));
		assertEquals(channel(), json.getString("ch"));
	}

	/** The event's JSON, checked for the common fields every event carries. */
	private JSONObject fill(StatEvent event, EventType type, int sessionId) throws Exception {
		JSONObject json = json(event);
		long now = System.currentTimeMillis() / 1000L;

		assertEquals(StatConfig.getAppKey(app), json.getString("ky"));
		assertEquals(type.getValue(), json.getInt("et"));
		assertFalse(json.getString("ui").isEmpty());
		// ut may only be 0 or 1, and idx must be above 0.
		assertTrue(json.getInt("ut") == 0 || json.getInt("ut") == 1);
		assertEquals(StatConfig.getMid(app), json.getString("mid"));
		assertTrue(json.getInt("idx") > 0);
		assertEquals(sessionId, json.getInt("si"));
		assertTrue(json.getLong("ts") >= start && json.getLong("ts") <= now);
		// Skipped for SESSION_ENV; sessionEnvEventCarriesConfigAndDeviceEnvironment checks those
		// two fields itself.
		if (type != EventType.SESSION_ENV) {
			assertEquals(versionName(), json.getString("av"));
			assertEquals(channel(), json.getString("ch"));
		}
		return json;
	}

	private static JSONObject json(StatEvent event) throws Exception {
		return new JSONObject(event.toJsonString());
	}

	private String versionName() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	/** The manifest's UMENG_CHANNEL, read as MainApplication reads it. */
	private String channel() throws Exception {
		return String.valueOf(app.getPackageManager()
				.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("UMENG_CHANNEL"));
	}

	private static String repeat(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append('x');
		}
		return sb.toString();
	}
}
