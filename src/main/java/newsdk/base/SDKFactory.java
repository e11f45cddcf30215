package newsdk.base;

import android.app.Activity;

/**
 * Names the dispatcher class of this build, which the game activity creates.
 */
public class SDKFactory {
	public static Class<?> getDispatcherSDK(Activity activity) {
		try {
			return Class.forName("newsdk.dispatcher.SDKDispatcher");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
