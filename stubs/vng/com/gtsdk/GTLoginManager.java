// Stand-in for the publisher's SDK (vng.com.gtsdk, GTLoginManager): signs in a guest user it makes
// (random ids), kept as GTSDK's current user until logout.
package vng.com.gtsdk;

import android.app.Activity;

import java.util.UUID;

import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;

public class GTLoginManager {

    public static void autoLogin(Activity activity, LoginListener listener) {
        if (!GTSDK.initialized) {
            listener.onFail(new Error("GTSDK not initialised"));
            return;
        }
        // Auto login resumes the signed-in user, else makes a new guest.
        if (GTSDK.currentUser == null) {
            UserInfo user = new UserInfo();
            user.userId = "guest_" + UUID.randomUUID().toString().replace("-", "");
            user.tokenForBusiness = UUID.randomUUID().toString();
            user.sessionId = UUID.randomUUID().toString();
            GTSDK.currentUser = user;
        }
        listener.onSuccess(GTSDK.currentUser);
    }

    public static void logout(Activity activity) {
        GTSDK.currentUser = null;
    }
}
