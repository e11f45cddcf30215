/*
 * Declares the platform operations the engine calls, each taking its JSON parameters, with
 * separate callback methods for init, login, logout and pay results.
 */
package newsdk.base;

import org.json.JSONObject;

/**
 * The platform jobs that the engine calls on the dispatcher by name.
 */
public interface InterfaceSDK {
	void initialize(JSONObject prms);

	void login(JSONObject prms);

	void pay(JSONObject prms);

	void logout(JSONObject prms);

	void exit(JSONObject prms);

	void initCallBack(JSONObject prms);

	void loginCallBack(JSONObject prms);

	void logoutCallBack(JSONObject prms);

	void payCallBack(JSONObject prms);

	/**
	 * getPlatform and isLogined are the only methods here that return a value, both as text.
	 */
	String getPlatform();

	void enterUserCenter(JSONObject prms);

	void showToolBar(JSONObject prms);

	void hideToolBar(JSONObject prms);

	void sendInformationToPlatform(JSONObject prms);

	String isLogined(JSONObject prms);
}
