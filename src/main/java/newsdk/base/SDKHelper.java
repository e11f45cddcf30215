package newsdk.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the receiveCallBack messages and keeps whether the platform SDK is initialised.
 */
public class SDKHelper {
	public static boolean isInit = false;

	/**
	 * {"ActionType", "errornu", "errordesc"} with the map's entries at top level; a map entry of
	 * the same name replaces a fixed field.
	 */
	public static JSONObject callBack(String actionType, String errornu, String errordesc, Map<String, Object> map) {
		JSONObject object = new JSONObject();
		try {
			object.put("ActionType", actionType);
			object.put("errornu", errornu);
			object.put("errordesc", errordesc);
			if (map != null) {
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					object.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
