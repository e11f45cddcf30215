// Stand-in for the publisher's SDK (vng.com.gtsdk, GTSDK): set-up, the signed-in user,
// customer support and the rating prompt, kept in this process.
package vng.com.gtsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class GTSDK {

    public interface GTSDKListener {
        void onComplete();

        void onFail(int code, String message);
    }

    static boolean initialized;
    static UserInfo currentUser;

    /** Customer support requests shown, in order. */
    public static final List<CustomerSupportInfo> supportRequests = Collections.synchronizedList(new ArrayList<CustomerSupportInfo>());
    /** How many times the rating prompt was asked for. */
    public static volatile int ratingRequests;

    public static void INIT(Activity activity, ArrayList<String> permissions, GTSDKListener listener) {
        if (activity == null) {
            listener.onFail(1, "no activity");
            return;
        }
        initialized = true;
        listener.onComplete();
    }

    /** The signed-in user, null when none. */
    public static UserInfo currentUserInfo() {
        return currentUser;
    }

    public static void showCustomerSuppport(Activity activity, CustomerSupportInfo info, CustomerSupportListener listener) {
        supportRequests.add(info);
        listener.onComplete();
    }

    public static void rating(Activity activity) {
        ratingRequests++;
    }
}
