// Stand-in for the publisher's SDK (vng.com.gtsdk): the social module's friend kinds.
package vng.com.gtsdk.core.social;

public class SocialModule {
    public enum SocialFriendType {
        APP_NON_USERS
    }
}
