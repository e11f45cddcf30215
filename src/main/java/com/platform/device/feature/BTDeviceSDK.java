/*
 * A process-wide singleton that makes an activity draw full screen into the display cutout and
 * reports the screen's unsafe edges. init stores the activity, view and listener, reads the bar
 * heights, sets the cutout mode and immersive flags, registers a layout observer, picks a
 * manufacturer-specific BTDeviceFather from Build.MANUFACTURER, and reads the bottom-danger flag
 * from platform/device.json. Most queries delegate to that BTDeviceFather or read the stored
 * activity, and they correct for the current orientation, so init must run before them. Five model
 * substrings override the danger sizes with a fixed 75.
 */
package com.platform.device.feature;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.device.feature.manufacturer.BTAsus;
import com.platform.device.feature.manufacturer.BTDeviceFather;
import com.platform.device.feature.manufacturer.BTGoogle;
import com.platform.device.feature.manufacturer.BTHuawei;
import com.platform.device.feature.manufacturer.BTLenovo;
import com.platform.device.feature.manufacturer.BTLg;
import com.platform.device.feature.manufacturer.BTMeizu;
import com.platform.device.feature.manufacturer.BTNokia;
import com.platform.device.feature.manufacturer.BTNubia;
import com.platform.device.feature.manufacturer.BTOnePlus;
import com.platform.device.feature.manufacturer.BTOppo;
import com.platform.device.feature.manufacturer.BTSamsung;
import com.platform.device.feature.manufacturer.BTSharp;
import com.platform.device.feature.manufacturer.BTSony;
import com.platform.device.feature.manufacturer.BTVivo;
import com.platform.device.feature.manufacturer.BTXiaomi;
import com.platform.device.feature.tools.BTDisplayCutout;
import com.platform.device.feature.tools.DeviceTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BTDeviceSDK {

    /**
     * Created eagerly when the class loads, so every caller shares this instance and the single
     * set of fields below.
     */
    private static BTDeviceSDK instance = new BTDeviceSDK();

    public static BTDeviceSDK getInstance() {
        return instance;
    }

    public static final String VERSION = "1.2.0";
    /**
     * Only getBottomDanger sets this; while it is false, getBottomDangerHeight and
     * getRightDangerWidth return 0.
     */
    private boolean isBottomDanger = false;

    /**
     * Assigned only in initDeviceFather, and every notch query dereferences it, so those queries
     * fail if init has not run.
     */
    private BTDeviceFather mDeviceFather;
    private Activity mActivity;
    private View mView;
    private int navigationBarHeight;
    private int statusBarHeight;
    private int notchState;//0尚未判断 1隐藏了刘海区(或没有刘海) 2有刘海且没有隐藏
    private BTNotchChangeListener mListener;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public void init(final Activity mActivity, View mView, BTNotchChangeListener mListener) {
        this.mActivity = mActivity;
        this.mView = mView;
        this.mListener = mListener;

        // Both heights are read once here, so later changes to the bars do not show in
        // getStatusBarHeight or getNavigationBarHeight.
        statusBarHeight = DeviceTools.getStatusBarHeight(this.mActivity);
        navigationBarHeight = DeviceTools.getNavigationBarHeight(this.mActivity);

        BTDisplayCutout.init(mView);

        //设置刘海区显示模式
        doDisplayCutoutMode(mActivity);
        setSystemUiVisibility();
        initObserver();

        initDeviceFather();
        getBottomDanger();
    }

    /**
     * Copies the bottomDanger boolean from platform/device.json through DeviceTools. A missing key
     * gives false via optBoolean, and malformed JSON is swallowed, which leaves the earlier value
     * in place.
     */
    public void getBottomDanger(){
        try {
            String jsInfo = DeviceTools.getJsonFile(mActivity, "platform/device.json");
            // An empty device.json leaves isBottomDanger false, so the bottom and right danger sizes
            // stay 0.
            if (jsInfo.length() <= 0) {
                return;
            }
            JSONObject object = new JSONObject(jsInfo);
            isBottomDanger = object.optBoolean("bottomDanger");
        } catch (JSONException e) {
        }
    }

    public Activity getActivity(){
       return this.mActivity;
    }

    /**
     * Returns a Configuration.ORIENTATION_* constant. The resolution and danger methods branch
     * only on PORTRAIT and LANDSCAPE, so any other value skips their adjustments or gives 0.
     */
    public int getOrientation() {
        return mActivity.getResources().getConfiguration().orientation;
    }

    /**
     * Acts only on API 28 and above: it lets the window lay out into the cutout, forces fullscreen
     * and adds translucent navigation. On older APIs it does nothing.
     */
    public void doDisplayCutoutMode(Activity mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            try {
                // The constant is read by reflection, so if the lookup throws, the cutout mode
                // stays as it was, but the attributes and flags below are still applied.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.class.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS").getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivity.getWindow().setAttributes(lp);
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Asks for a fullscreen layout under hidden status and navigation bars. The call is skipped
     * when the view already carries exactly these flags, and nothing happens when mView is null.
     */
    private void setSystemUiVisibility() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sticky immersive mode is reapplied from onWindowFocusChanged whenever the window regains
        // focus.
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        try {
            if (mView != null && mView.getSystemUiVisibility() != uiOptions) {
                mView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The listener hangs on the decor view's tree, so each global layout pass checks isHideNotch
     * again.
     */
    private void initObserver() {
        ViewTreeObserver vto = mActivity.getWindow().getDecorView().getViewTreeObserver();
        // A later init replaces the listener of the one before, so one listener reports.
        vto.removeOnGlobalLayoutListener(mLayoutListener);
        vto.addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After the first report, onChange fires only when the hidden state flips, e.g. a
                // move from 2 to 1 calls onChange(true). Layout passes that keep the same state
                // stay silent.
                if(notchState > 0){//已经监听过·刘海的状态
                    int tempState = isHideNotch() ? 1 : 2;
                    if(notchState != tempState){
                        notchState = tempState;
                        mListener.onChange(notchState == 1);
                    }
                }else{
                    // While notchState is still 0, the first layout pass always reports, whatever
                    // the value.
                    notchState = isHideNotch() ? 1 : 2;
                    mListener.onChange(notchState == 1);
                }
            }
        });
    }

    /**
     * Matches the lower-cased manufacturer by substring in this fixed order, so the first hit
     * wins. An unmatched manufacturer falls back to BTGoogle, the same class as the explicit
     * branch.
     */
    private void initDeviceFather() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        if (manufacturer.contains("vivo")) {
            mDeviceFather = new BTVivo();
        } else if (manufacturer.contains("oppo")) {
            mDeviceFather = new BTOppo();
        } else if (manufacturer.contains("oneplus")) {
            mDeviceFather = new BTOnePlus();
        } else if (manufacturer.contains("huawei")) {
            mDeviceFather = new BTHuawei();
        }else if (manufacturer.contains("xiaomi")) {
            mDeviceFather = new BTXiaomi();
        }else if (manufacturer.contains("lenovo") || manufacturer.contains("moto")) {
            mDeviceFather = new BTLenovo();
        }else if (manufacturer.contains("meizu")) {
            mDeviceFather = new BTMeizu();
        }
        else if (manufacturer.contains("nubia")) {
            mDeviceFather = new BTNubia();
        }else if (manufacturer.contains("samsung")) {
            mDeviceFather = new BTSamsung();
        }
        else if (manufacturer.contains("sharp")) {
            mDeviceFather = new BTSharp();
        }
        else if (manufacturer.contains("google")) {
            mDeviceFather = new BTGoogle();
        }
        else if (manufacturer.contains("sony")) {
            mDeviceFather = new BTSony();
        }
        else if (manufacturer.contains("asus")) {
            mDeviceFather = new BTAsus();
        }
        else if (manufacturer.contains("lge")) {
            mDeviceFather = new BTLg();
        }
        else if (manufacturer.contains("hmd global")) {
            mDeviceFather = new BTNokia();
        }
        else {
            mDeviceFather = new BTGoogle();
        }
    }

    //必须调用
    public void onResume() {
    }

    //必须调用
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only regaining focus reapplies the immersive flags; losing focus changes nothing.
        if(hasFocus){
            setSystemUiVisibility();
        }
    }

    //对外接口
    public boolean isSupportNotch() {
        // Answers from the manufacturer implementation chosen in init.
        return mDeviceFather.isSupportNotch();
    }

    //对外接口
    public boolean isHideNotch(){
        return mDeviceFather.isHideNotch();
    }

    /**
     * An alias that forwards to isHideNotch.
     */
    @Deprecated
    public boolean isNotchHide() {
        return isHideNotch();
    }

    //对外接口
    public Point getResolution(){
        // The manufacturer's size is swapped when its long edge disagrees with the orientation,
        // e.g. 1080x2340 in landscape becomes 2340x1080. Square sizes and other orientations pass
        // through unchanged.
        Point mPoint = mDeviceFather.getResolution();

        int orientation = getOrientation();
        if((orientation == Configuration.ORIENTATION_PORTRAIT && mPoint.x > mPoint.y) ||
                (orientation == Configuration.ORIENTATION_LANDSCAPE && mPoint.x < mPoint.y)){
            mPoint.set(mPoint.y, mPoint.x);
        }
        return mPoint;
    }

    //对外接口
    public Point getDisplayResolution(){
        // Starts from the orientation-corrected resolution. Only when a notch is supported and
        // hidden does it subtract the notch height from the long edge: y in portrait, x in
        // landscape. For example, 1080x2340 in portrait with a notch height of 80 gives 1080x2260.
        Point mPoint = getResolution();
        if(isSupportNotch() && isHideNotch()){
            // The status bar height measured at init serves as the notch height, except for the
            // model substrings below, which use a fixed 73.
            int notchHeight = statusBarHeight;
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            String model = Build.MODEL;
            if (manufacturer.contains("vivo") && (model.contains("V1824") || model.contains("V1914") || model.contains("V1916")||
                    model.contains("V1922") || model.contains("V1936") || model.contains("V1981") || model.contains("V1986A"))){
                notchHeight = 73;
            }
            int orientation = getOrientation();
            if(orientation == Configuration.ORIENTATION_PORTRAIT){
                mPoint.set(mPoint.x, mPoint.y - notchHeight);
            }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                mPoint.set(mPoint.x - notchHeight, mPoint.y);
            }
        }
        return mPoint;
    }

    //对外接口
    public int getStatusBarHeight() {
        return statusBarHeight;
    }
    //对外接口
    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    //对外接口
    public int getTopDangerHeigth(){
        // Nonzero only in portrait. The five listed model substrings get a fixed 75, and every
        // other device gets the manufacturer's notch height.
        int orientation = getOrientation();
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            if(Build.MODEL.contains("STK-AL00") || Build.MODEL.contains("TEL-AN00") || Build.MODEL.contains("PCAM00") ||
                    Build.MODEL.contains("V1831A") || Build.MODEL.contains("PCKM00")){
                return 75;
            }else {
                return mDeviceFather.getNotchHeigth();
            }
        }
        return 0;
    }

    //对外接口
    public int getLeftDangerWidth(){
        // Mirrors getTopDangerHeigth for landscape: the same notch value comes back as a left-side
        // width, and portrait gives 0.
        int orientation = getOrientation();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(Build.MODEL.contains("STK-AL00") || Build.MODEL.contains("TEL-AN00") || Build.MODEL.contains("PCAM00") ||
                    Build.MODEL.contains("V1831A") || Build.MODEL.contains("PCKM00")){
                return 75;
            }else {
                return mDeviceFather.getNotchHeigth();
            }
        }
        return 0;
    }

    /**
     * Package-private cache filled by the first getModel call; the danger methods read Build.MODEL
     * directly instead.
     */
    String model = null;
    //对外接口
    public String getModel(){
        if(model != null){
            return model;
        }
        model = Build.MODEL;
        return  model;
    }

    //对外接口
    public int getBottomDangerHeight(){
        // Needs both portrait orientation and the device.json flag, otherwise 0, so without that
        // flag no bottom inset is ever reported.
        int orientation = getOrientation();
        if(orientation == Configuration.ORIENTATION_PORTRAIT && isBottomDanger){
            if(Build.MODEL.contains("STK-AL00") || Build.MODEL.contains("TEL-AN00") || Build.MODEL.contains("PCAM00") ||
                    Build.MODEL.contains("V1831A") || Build.MODEL.contains("PCKM00")){
                return 75;
            }else {
                return mDeviceFather.getBottomDangerHeigth();
            }
        }
        return 0;
    }

    //对外接口
    public int getRightDangerWidth(){
        // Mirrors getBottomDangerHeight for landscape, with the same isBottomDanger gate, and
        // returns the bottom-danger value as a right-side width.
        int orientation = getOrientation();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE && isBottomDanger){
            if(Build.MODEL.contains("STK-AL00") || Build.MODEL.contains("TEL-AN00") || Build.MODEL.contains("PCAM00") ||
                    Build.MODEL.contains("V1831A") || Build.MODEL.contains("PCKM00")){
                return 75;
            }else {
                return mDeviceFather.getBottomDangerHeigth();
            }
        }
        return 0;
    }

}
