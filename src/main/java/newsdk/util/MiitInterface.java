/*
 * Asks the MSA identifier SDK for the device OAID purely through reflection and keeps it in a
 * static field. getDeviceIds builds a dynamic proxy for the listener interface and hands it to
 * MdidSdkHelper.InitSdk; when the SDK calls back with a supplier, the proxy reads getOAID from it.
 * getOaid returns that value.
 */
package newsdk.util;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import newsdk.base.BTLog;

/**
 * The device's OAID from the MSA module, reached by reflection because only some builds carry it.
 */
public class MiitInterface {
	private static final String HELPER = "com.bun.miitmdid.core.MdidSdkHelper";
	private static final String LISTENER = "com.bun.miitmdid.interfaces.IIdentifierListener";

	private static String oaid = "";

	public static void getDeviceIds(Context context) {
		try {
			Class<?> helper = Class.forName(HELPER);
			Class<?> listener = Class.forName(LISTENER);
			// The proxy answers every listener method; only a call with two arguments and a
			// non-null second one is read.
			Object callback = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener},
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							// OnSupport(boolean isSupport, IdSupplier supplier)
							if (args != null && args.length == 2 && args[1] != null) {
								Object id = args[1].getClass().getMethod("getOAID").invoke(args[1]);
								// A null id stores "", so getOaid never returns null.
								oaid = id == null ? "" : id.toString();
							}
							return null;
						}
					});
			// Static method, so the target is null; true fills the boolean parameter.
			helper.getMethod("InitSdk", Context.class, boolean.class, listener).invoke(null, context, true, callback);
		} catch (ClassNotFoundException e) {
			// A build without the module only logs; other reflection failures are printed.
			BTLog.i(BTLog.BTTag, "no OAID module in this build");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** What was found; "" before. */
	public static String getOaid() {
		return oaid;
	}
}
