// Stand-in for the publisher's SDK (vng.com.gtsdk, GTAnalytics): keeps every event it is given.
package vng.com.gtsdk.core.analytic;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GTAnalytics {

    public static class Event {
        /** The method called, e.g. "levelUp", "customEvent", "firebaseCustomEvent". */
        public final String kind;
        public final String name;
        public final Bundle params;

        Event(String kind, String name, Bundle params) {
            this.kind = kind;
            this.name = name;
            this.params = params;
        }
    }

    /** Events received, in order. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static GTAnalytics sendEvent(Activity activity) {
        return new GTAnalytics();
    }

    private void keep(String kind, String name, Bundle params) {
        events.add(new Event(kind, name, new Bundle(params)));
    }

    public void login(Bundle params) {
        keep("login", "login", params);
    }

    public void earnVirtualCurrency(Bundle params) {
        keep("earnVirtualCurrency", "earnVirtualCurrency", params);
    }

    public void levelUp(Bundle params) {
        keep("levelUp", "levelUp", params);
    }

    public void customEvent(String name, Bundle params) {
        keep("customEvent", name, params);
    }

    public void firebaseCustomEvent(String name, Bundle params) {
        keep("firebaseCustomEvent", name, params);
    }

    public void facebookCustomEvent(String name, Bundle params) {
        keep("facebookCustomEvent", name, params);
    }
}
