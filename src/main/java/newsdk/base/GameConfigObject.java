package newsdk.base;

import android.app.Activity;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game's settings, read once from the asset platform/game_config.json (one JSON object).
 * Each value is kept as its text; a nested object as its JSON text.
 */
public class GameConfigObject {
	private static final GameConfigObject instance = new GameConfigObject();

	private Map<String, String> properties;

	public static GameConfigObject getInstance() {
		return instance;
	}

	public synchronized Map<String, String> getProperties(Activity activity) {
		if (properties == null) {
			properties = new HashMap<String, String>();
			try {
				InputStream is = activity.getAssets().open("platform/game_config.json");
				byte[] buff = new byte[is.available()];
				is.read(buff);
				is.close();
				JSONObject config = new JSONObject(new String(buff, "UTF-8"));
				Iterator<String> keys = config.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					properties.put(key, config.optString(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	public synchronized boolean isMapKey(String key) {
		return properties != null && properties.containsKey(key);
	}

	/** null when the key is absent. */
	public synchronized String get(String key) {
		return properties == null ? null : properties.get(key);
	}
}
