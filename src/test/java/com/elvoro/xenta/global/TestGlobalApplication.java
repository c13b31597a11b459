package com.elvoro.xenta.global;

import java.lang.reflect.Field;

/**
 * Robolectric picks this class up in place of GlobalApplication (same package, "Test" prefix). It ends each
 * test as GlobalApplication.onTerminate would, without its System.exit, which would end the test JVM: the
 * database closes and the device threads stop. GlobalAppManager's singleton goes too, so that the next start
 * builds it anew from the database, as a new process would.
 */
public class TestGlobalApplication extends GlobalApplication {
	@Override
	public void onTerminate() {
		GlobalAppManager.getInstance().closeDB();
		quitThread();
		try {
			Field singleton = GlobalAppManager.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
