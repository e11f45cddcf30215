// Stand-in for the publisher's SDK (vng.com.gtsdk, GTFacebookSocial): keeps each shared link and
// invitation; an invitation goes to every friend in its friend list (empty unless a test fills it).
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTFacebookSocial {

    /** Shared links, each {link, imageURL, title, description}. */
    public static final List<String[]> shares = Collections.synchronizedList(new ArrayList<String[]>());
    /** Invitation messages sent. */
    public static final List<String> invitations = Collections.synchronizedList(new ArrayList<String>());
    /** The player's friends who do not play the game yet. */
    public static final List<String> friends = Collections.synchronizedList(new ArrayList<String>());

    public static void shareLink(Activity activity, String link, String imageURL, String title, String description,
                                 SocialListener<Object> listener) {
        String[] share = {link, imageURL, title, description};
        shares.add(share);
        listener.onSuccess(share);
    }

    public static void inviteFriends(Activity activity, String message, SocialModule.SocialFriendType type,
                                     SocialListener<String[]> listener) {
        invitations.add(message);
        listener.onSuccess(friends.toArray(new String[0]));
    }
}
