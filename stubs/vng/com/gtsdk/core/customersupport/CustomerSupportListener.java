// Stand-in for the publisher's SDK (vng.com.gtsdk): the customer support result listener.
package vng.com.gtsdk.core.customersupport;

public interface CustomerSupportListener {
    void onComplete();

    void onError(Error error);
}
