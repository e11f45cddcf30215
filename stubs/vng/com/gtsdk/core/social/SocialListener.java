// Stand-in for the publisher's SDK (vng.com.gtsdk): the share and invite result listener.
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T result);

    void onFail(String error);

    void onCancel();
}
