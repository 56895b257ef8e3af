/*
 * Test support that starts a HawesStubServer, clears the app's static state, and writes the
 * settings and database a finished setup and sign-in would leave. start must run before any other
 * call, because signIn and the launch helpers reach the server through the static server field.
 * The remaining helpers pump the main looper, poll a condition, and find views and rows in a view
 * tree.
 */
package com.jalvador.hawes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.stub.HawesStubServer;
import com.jalvador.net.BaseRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the server stand-in on 127.0.0.1 (80 for discovery, 8121 for the API, 8180
 * for the media engine), signs in the way SetIp and the sign-in screen leave the settings, and
 * waits for the app's background requests.
 */
public final class StandIn {
	/**
	 * Set by start and set to null by stop.
	 */
	public static HawesStubServer server;

	private StandIn() {
	}

	/**
	 * A fresh stand-in and fresh static app state (caches, the database helper, URLs).
	 */
	public static HawesStubServer start() throws Exception {
		// Sets every static, non-final, non-primitive, non-String field of these classes to null.
		// Setting a primitive to null would throw, and final fields cannot be set, so those are
		// skipped.
		for (Class<?> c : new Class<?>[] {DataCache.class, HawesDatabase.class, ApiRequests.class, MainActivity.class}) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != String.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Strings are skipped by the loop above, so these two URLs are reset here.
		ApiRequests.baseUrl = null;
		ApiRequests.controlUrl = null;
		// A boolean is primitive and skipped by the loop, so it is reset here.
		SignInActivity.mainLaunched = false;
		// Ports as in the class comment: 80 for discovery, 8121 for the API, 8180 for the media
		// engine.
		server = new HawesStubServer(80, 8121, 8180);
		server.start();
		return server;
	}

	public static void stop() {
		// Handles a start that threw before server was assigned.
		if (server != null)
			server.stop();
		server = null;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static HawesResponseHandler send(BaseRequest request) {
		// Runs the request on the calling thread and fails the test if it does not succeed.
		assertTrue(request.execute());
		return (HawesResponseHandler) request.getResult();
	}

	/**
	 * Stores 127.0.0.1 as the default server, as SetIpFragment.saveServer does with the discovery
	 * reply, then the login reply's user with its password, as SignInActivity does.
	 */
	public static void signIn(String user, String password) {
		HawesSettings.initialize(context());
		// The first item of the discovery reply is the server's own ServerInfo.
		ServerInfo server = (ServerInfo) send(ApiRequests.discoverSystemRequest("127.0.0.1")).getResponse().items.get(0);
		HawesSettings.defaultValue = server.serverName;
		HawesSettings.defaultName = server.value;
		HawesSettings.setServerName(server.serverName);
		HawesSettings.setHawesVersion(server.version);
		HawesSettings.setLatestHawesVersion(server.latestVersion);
		HawesSettings.setDefaultServerName(server.serverName);
		HawesSettings.setDefaultServerIp(server.ip);
		HawesSettings.setBaseIp(server.baseUri);
		HawesSettings.setControlIp(server.controlUri);
		HawesSettings.setSysValue(server.value);
		HawesSettings.setDefaultSysValue(server.value);
		HawesSettings.setIp(server.ip);
		HawesSettings.setOfflineDefaultServerName(server.serverName);
		HawesSettings.setOfflineDefaultSysValue(server.value);
		// The URLs are rebuilt from the IPs just set, so the login below goes to this server.
		ApiRequests.refreshUrls();
		HawesDatabase db = HawesDatabase.getInstance(context());
		// insertServer returns a long row id, which setDefaultServer takes as an int.
		db.setDefaultServer((int) db.insertServer(server));
		UserData data = (UserData) send(ApiRequests.loginRequest(user, password)).getResponse().items.get(0);
		HawesSettings.saveCredentials(data, password);
		db.updateCredentials(server.value, data.userName, password);
		ApiRequests.refreshUrls();
	}

	/**
	 * Signs in as the admin and opens MainActivity, resumed and visible.
	 */
	public static MainActivity main() {
		signIn("admin", "admin");
		return launch(MainActivity.class);
	}

	public static <T extends Activity> T launch(Class<T> activity) {
		T a = Robolectric.buildActivity(activity).setup().get();
		// Runs the work posted during setup.
		idle();
		return a;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds (background requests post their results
	 * there), or fails after ten seconds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 1000 rounds with a 10 ms sleep gives the roughly ten seconds of the comment, plus the
		// time the condition takes.
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * The list of that id once it is shown with its adapter.
	 */
	public static ListView list(final Activity activity, final int id) throws Exception {
		// findViewById is null until the fragment is inflated, so that check comes first.
		await(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter() != null
				&& activity.findViewById(id).getVisibility() == View.VISIBLE);
		return (ListView) activity.findViewById(id);
	}

	/**
	 * A row of the list (built by its adapter) whose text view starts with the text.
	 */
	public static View row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh, unattached row, independent of
			// layout.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().startsWith(text))
				return row;
		}
		throw new AssertionError("no row " + text);
	}

	/** Every view of that type under root, root first, in layout order. */
	public static <T extends View> ArrayList<T> all(View root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		// Checks the root before its children, giving depth-first order.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The first view of that type under root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		ArrayList<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** One touch event of that action at (x, y), dispatched to the view. */
	public static void touch(View view, int action, float x, float y) {
		// Down time and event time are the same, with meta state 0; the event is recycled once
		// dispatched.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
