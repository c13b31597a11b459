package com.elvoro.xenta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvoro.xenta.api.Live;
import com.elvoro.xenta.devicemanager.Device;
import com.elvoro.xenta.devicemanager.DeviceInfo;
import com.elvoro.xenta.global.GlobalAppManager;
import com.elvoro.xenta.login.WelcomeActivity;
import com.elvoro.xenta.stub.PushServer;
import com.elvoro.xenta.stub.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share (they run with Robolectric through this class). Each test starts a fresh app
 * (TestGlobalApplication drops GlobalAppManager after each test) with the stand-in recorders as
 * stubs/data/recorders.properties lists them: "office" (127.0.0.1:9000, 4 channels by IP, PTZ, channel 3
 * without video) and "warehouse" (8 channels by UID, no PTZ, recording 8 to 20 h). The MainActivitys a
 * test starts and the stand-in servers end with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	static final String OFFICE = "127.0.0.1";
	static final String WAREHOUSE_UID = "XNTA8C3D2E1F0";

	private final List<ActivityController<MainActivity>> mStarted = new ArrayList<>();
	ActivityController<MainActivity> mController;
	MainActivity mActivity;

	@Before
	public void resetRecorders() {
		Live.reset();
	}

	@After
	public void endActivitiesAndServers() {
		closeAllMain();
		PushServer.stop();
		UpdateServer.stop();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void idle() {
		idle(100);
	}

	/** Lets the app's threads work while the UI thread's clock moves on, until the condition holds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(25);
			idle();
		}
	}

	/** MainActivity as the launcher (null) or the intent starts it. */
	MainActivity startMain(Intent intent) {
		mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mStarted.add(mController);
		idle();
		return mActivity = mController.get();
	}

	MainActivity startMain() {
		return startMain(null);
	}

	/** Closes the MainActivity started last, as leaving the app does. */
	void closeMain() {
		mStarted.remove(mStarted.size() - 1).pause().stop().destroy();
	}

	private void closeAllMain() {
		while (!mStarted.isEmpty()) {
			closeMain();
		}
	}

	/** A new process: the app ends, and its start reads the devices and the channel choice from the database. */
	void restart() {
		closeAllMain();
		app().onTerminate();
		GlobalAppManager.getInstance().init(app());
	}

	/** The launcher's start: WelcomeActivity's logo surface appears and its fade thread runs. */
	static SurfaceView startWelcome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		SurfaceView logo = (SurfaceView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		surfaceCreated(logo);
		return logo;
	}

	static void surfaceCreated(SurfaceView view) {
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the stand-in push server and points the app's e-mail query and push cancel at it. */
	static void startPushServer() throws IOException {
		String port = String.valueOf(PushServer.start(0));
		System.setProperty("xenta.udp.server.ip", "127.0.0.1");
		System.setProperty("xenta.udp.server.port", port);
		System.setProperty("xenta.udp.push.port", port);
	}

	/** Saves the device as the edit screen does. */
	static Device save(DeviceInfo info) {
		GlobalAppManager.getInstance().addDevice(info);
		return GlobalAppManager.getInstance().getDeviceByDeviceID(info.getDeviceID());
	}

	static Device save(String addrOrUid) {
		return save(recorder(addrOrUid));
	}

	/** The office recorder at OFFICE, else the warehouse recorder with this UID, with the default login (admin, 12345). */
	static DeviceInfo recorder(String addrOrUid) {
		boolean office = OFFICE.equals(addrOrUid);
		DeviceInfo info = new DeviceInfo();
		info.setDeviceName(office ? "Office DVR" : "Warehouse NVR");
		info.setRegMode(office ? Device.REMODE_IP : Device.REMODE_UID);
		info.setDeviceIpAddress(office ? addrOrUid : "");
		info.setDeviceUid(office ? "" : addrOrUid);
		info.setChannelCount(office ? 4 : 8);
		return info;
	}

	View find(int id) {
		View view = mActivity.findViewById(id);
		assertNotNull(view);
		return view;
	}

	static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(rowView(list, position), position, position);
		idle();
	}

	static String string(int resId) {
		return app().getString(resId);
	}
}
