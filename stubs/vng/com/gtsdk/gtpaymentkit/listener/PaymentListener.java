// Stand-in for the publisher's SDK (vng.com.gtsdk): the payment result listener.
package vng.com.gtsdk.gtpaymentkit.listener;

public interface PaymentListener {
    void onSuccess();

    void onProcessing();

    void onCancel();

    void onFail(String message);
}
