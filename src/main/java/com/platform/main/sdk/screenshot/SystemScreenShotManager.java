/*
 * Reports screenshots by observing the media store's external image table. startListen records the
 * start time and registers an observer whose callbacks run on the main looper. On each change,
 * checkNewest reads the newest image row and passes its path to the listener only if the row was
 * added since the start, names a screenshot, and was not just reported. stopListen unregisters the
 * observer, so a later startListen begins again with a fresh start time.
 */
package com.platform.main.sdk.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for a new screenshot: an image row added after startListen whose
 * path or name holds "screenshot".
 */
public class SystemScreenShotManager {

    public interface OnScreenShotListener {
        void onShot(String path);
    }

    /**
     * This order fixes the cursor indexes 0, 1 and 2 that checkNewest reads.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    private final ContentResolver mResolver;
    private OnScreenShotListener mListener;
    private ContentObserver mObserver;
    private long mStartSeconds;
    /**
     * The path last reported, so the repeated change callbacks for one screenshot fire onShot
     * once.
     */
    private String mLastPath;

    public static SystemScreenShotManager newInstance(Activity activity) {
        return new SystemScreenShotManager(activity);
    }

    private SystemScreenShotManager(Activity activity) {
        mResolver = activity.getContentResolver();
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // A second call while already listening keeps the first observer and start time.
        if (mObserver != null) {
            return;
        }
        // DATE_ADDED counts seconds, so the start is kept in seconds to compare directly:
        // 12,345,678 ms becomes 12,345.
        mStartSeconds = System.currentTimeMillis() / 1000;
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewest();
            }
        };
        // Passing true also delivers changes to descendant URIs, such as a single image row.
        mResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public void stopListen() {
        if (mObserver != null) {
            mResolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    // Looks at the newest image row; one screenshot often changes its row more than once.
    private void checkNewest() {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            String name = cursor.getString(1);
            long added = cursor.getLong(2);
            // Rows with no path, rows added before startListen, and the path already reported are
            // ignored.
            if (path == null || added < mStartSeconds || path.equals(mLastPath)) {
                return;
            }
            // The match is case-insensitive on either the path or the display name, so
            // ".../Pictures/Screenshots/a.png" matches by its path.
            if (path.toLowerCase().contains("screenshot")
                    || (name != null && name.toLowerCase().contains("screenshot"))) {
                mLastPath = path;
                if (mListener != null) {
                    mListener.onShot(path);
                }
            }
        } catch (Exception e) {
            // No permission to read the media store: nothing is seen.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
