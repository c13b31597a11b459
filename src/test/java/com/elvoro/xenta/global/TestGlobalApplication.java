package com.elvoro.xenta.global;

/**
 * Robolectric picks this class up in place of GlobalApplication (same package, "Test" prefix). It ends each
 * test without GlobalApplication.onTerminate's System.exit, which would end the test JVM; the device threads
 * are stopped as onTerminate would.
 */
public class TestGlobalApplication extends GlobalApplication {
	@Override
	public void onTerminate() {
		GlobalAppManager.getInstance().closeDB();
		quitThread();
	}
}
