// Stand-in for the publisher's SDK (vng.com.gtsdk): the signed-in user.
package vng.com.gtsdk.core.model;

public class UserInfo {
    public String userId;
    public String tokenForBusiness;
    public String sessionId;
}
