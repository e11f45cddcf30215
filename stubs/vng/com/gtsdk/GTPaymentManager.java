// Stand-in for the publisher's SDK (vng.com.gtsdk, GTPaymentManager): keeps each payment request;
// with no store here it answers unpaid, unless a test has called setPaysForTest(true).
package vng.com.gtsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class GTPaymentManager {

    /** Payment requests received, in order. */
    public static final List<PaymentInfo> payments = Collections.synchronizedList(new ArrayList<PaymentInfo>());

    private static volatile boolean paysForTest;

    /** Tests only: whether the next payments succeed. */
    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    public static void pay(Activity activity, PaymentInfo info, PaymentListener listener) {
        payments.add(info);
        if (paysForTest) {
            listener.onSuccess();
        } else {
            listener.onFail("no billing service");
        }
    }
}
