/*
 * Cocos2d-x game activity that forwards its lifecycle, new intents and activity results to
 * SdkManager and bridges SDK callbacks into the game's JavaScript. Each ad and purchase callback
 * is posted to the GL thread and turned into a script string that Cocos2dxJavascriptJavaBridge
 * runs, with text values escaped by escapeJs. onCreate sets glActivity, enables display-cutout
 * layout and hands both callback objects to SdkManager.initSdk.
 */
package com.cytatix.supermarketsortingpuzzle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import plugin.AdCallback;
import plugin.AdInitListener;

import sdk.core.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import strings.StringRes;

import app.constants.StringTable;

public class AppActivity extends Cocos2dxActivity {

    private AdCallback videoCallback = new AdCallback() {
        @Override
        public void onVideoReady(final String placement) {
            try {
                // glActivity is null until onCreate runs, so a callback that arrives earlier
                // throws here, and the exception is only printed.
                glActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the Video placement reaches the script; other placements are
                        // ignored.
                        if (placement.equals("Video")) {
                            // placement can only be Video at this point, so it is inserted without
                            // escaping.
                            Cocos2dxJavascriptJavaBridge.evalString(StringRes.get(StringTable.videoReadyScript).replace("{1}", placement));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVideoFailed(final String placement, final String message) {
            try {
                glActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        if (placement.equals("Video")) {
                            Cocos2dxJavascriptJavaBridge.evalString(StringRes.get(StringTable.videoFailedScript).replace("{1}", escapeJs(message)));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Purchase results reach the script as purchaseCallBack with status 1 for success and -1 for
     * failure. Product queries pass the JSONObject's string form.
     */
    private AdInitListener purchaseCallback = new AdInitListener() {
        @Override
        public void onProductsQueried(final JSONObject products) {
            try {
                glActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        // escapeJs converts products with String.valueOf, so a null result reaches
                        // the script as the text null.
                        Cocos2dxJavascriptJavaBridge.evalString("cc.NativeCallBack.queryProductCallBack('" + escapeJs(products) + "')");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPurchaseFailed(final String message) {
            try {
                glActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        Cocos2dxJavascriptJavaBridge.evalString("cc.NativeCallBack.purchaseCallBack(-1,'" + escapeJs(message) + "')");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPurchaseSucceeded(final String message) {
            try {
                glActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        Cocos2dxJavascriptJavaBridge.evalString("cc.NativeCallBack.purchaseCallBack(1,'" + escapeJs(message) + "')");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(Object value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    Cocos2dxActivity glActivity = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // glActivity is assigned before initSdk, so callbacks fired during SDK init can already
        // reach the GL thread.
        glActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On API 28 and above, content may extend into the short-edge display cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        SdkManager.initSdk(this, videoCallback, purchaseCallback);

        SdkManager.enableFullScreenCutout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.dispatchDestroy();

        if (isTaskRoot()) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are not passed to the superclass and are reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.dispatchNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.dispatchPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.dispatchRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SdkManager's full-screen cutout setting is reapplied on every resume as well as in
        // onCreate.
        SdkManager.enableFullScreenCutout(this);
        SdkManager.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.dispatchStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.dispatchStop();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
}
