/*
 * Switches the app's locale by setting the default Locale and the given context's resource
 * configuration, and can save the language and country to the private "multi_language"
 * preferences.
 */
package newsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Sets the app's language and, when asked, keeps it for later starts.
 */
public class MultiLanguageUtil {
	public static final String LOCALE_LANGUAGE = "locale_language";
	public static final String LOCALE_COUNTRY = "locale_country";
	private static final String PREFS_FILE = "multi_language";

	private static Context appContext;

	public static void saveString(String key, String value) {
		// Does nothing until changeAppLanguage has stored an application context.
		if (appContext == null) {
			return;
		}
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).apply();
	}

	public static void changeAppLanguage(Context context, Locale locale, boolean persist) {
		// Stored first so the saves below have a context.
		appContext = context.getApplicationContext();
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		if (persist) {
			// Saved under two keys; Locale.US stores "en" and "US".
			saveString(LOCALE_LANGUAGE, locale.getLanguage());
			saveString(LOCALE_COUNTRY, locale.getCountry());
		}
	}
}
