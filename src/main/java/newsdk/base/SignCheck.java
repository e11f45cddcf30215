package newsdk.base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the game is signed with the certificate the game config names (key
 * "sign_sha256", the SHA-256 digest of the signing certificate in hex). With none named or a
 * mismatch the game activity is finished.
 */
public class SignCheck {
	public static final String CONFIG_KEY = "sign_sha256";

	public static void check(Activity activity) {
		String expected = GameConfigObject.getInstance().get(CONFIG_KEY);
		String actual = digest(activity);
		if (expected == null || "".equals(expected) || !expected.equalsIgnoreCase(actual)) {
			BTLog.e(BTLog.BTTag, "sign check failed: " + actual);
			activity.finish();
		}
	}

	private static String digest(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			Signature signature = info.signatures[0];
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
