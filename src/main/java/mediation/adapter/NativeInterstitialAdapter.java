/*
 * Shows an AppLovin MAX native ad as a full-screen interstitial for Google Mobile Ads mediation,
 * drawing its own layers, close button and optional countdown over the host activity. loadAd
 * builds the two containers once, then either answers from a cached, unexpired ad or starts a MAX
 * native load. onNativeAdLoaded stores the ad and its view, marks the ad ready and answers the
 * load callback according to the slot's price range. showAd runs displayAd, which attaches the
 * view, adds the close control for the configured style and applies per-network hiding of the body
 * text; hideAd removes the views and reports the close. Revenue and click events reach the
 * mediation side only after setAdCallback has supplied a show callback.
 */
package mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import com.cytatix.ad.AdPlacementInfo;
import sdk.core.SdkManager;
import app.ads.MaxAdManager;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;
import util.DimenUtils;
import app.constants.AdFormat;
import app.constants.EmptyStrings;

import java.util.Iterator;

import org.json.JSONObject;

import strings.StringRes;

/**
 * Serves as the MAX native load listener, the mediation interstitial handed back on success, and
 * the MAX revenue listener, so one instance holds a load's whole state from request to close.
 */
public class NativeInterstitialAdapter extends MaxNativeAdListener implements MediationInterstitialAd, MaxAdRevenueListener {
    private Context context;
    private MediationInterstitialAdConfiguration adConfiguration;
    private MediationAdLoadCallback loadCallback;
    private MediationInterstitialAdCallback adCallback;
    private MaxNativeAdLoader nativeAdLoader;
    private AdPlacementInfo adSlot;
    private MaxAd pendingAd;
    /**
     * The MAX ad from the latest successful load; a later load destroys it through the loader
     * before replacing it.
     */
    public MaxAd currentAd = null;
    /**
     * Set to the slot's ecpm whenever a ready or newly loaded ad's revenue falls outside the
     * slot's price range; otherwise keeps its last value.
     */
    public double requiredRevenue = 0d;

    /**
     * 是否使用简单样式
     */
    boolean isSimpleStyle = true;

    /**
     * True from onNativeAdLoaded until displayAd or showAd clears it, so each loaded ad is shown
     * at most once.
     */
    private Boolean adReady = false;
    /**
     * Width of the card in dp; loadAd lowers it to the screen width when the screen is narrower.
     */
    private int adWidthDp = 380;
    private Activity activity = null;

    private boolean allowAllLock = false;

    /**
     * 是否显示正文区域
     */
    private boolean showPrompt = true;

    /**
     * Time in milliseconds of the last successful load, passed to AdErrors.isExpired; 0 until the
     * first load.
     */
    private long loadTime = 0;
    /**
     * Holds the native ad view and the close control; it sits inside outerContainer.
     */
    private RelativeLayout adContainer;
    /**
     * In the overlay close style, a layer sized to the card and centred over it that carries only
     * the close button.
     */
    RelativeLayout overlayLayout = null;
    /**
     * Full-screen layer added to the activity's content once; its visibility is what shows or
     * hides the whole ad.
     */
    private RelativeLayout outerContainer;
    //图标倒计时处理
    Runnable countdownRunnable;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * countdown ticks run there.
     */
    Handler countdownHandler = new Handler();
    private MaxNativeAdView nativeAdView;
    /**
     * Seconds left before the close button appears; set from configuration when the key exists and
     * counted down by the tick runnable.
     */
    int countdown = 0;

    //插屏自定义排版
    private void buildVariantAd() {
        // Adds the close control for the card layout, inflating a new close view on every call. In
        // the overlay style it goes onto a centred layer above the card; otherwise it goes into
        // the card's own root view. A configured countdown keeps it hidden until the count ends.
        RelativeLayout closeView = (RelativeLayout) LayoutInflater.from(activity).inflate(LayoutIds.closeButton, null);
        RelativeLayout closeWrapper = closeView.findViewById(ViewIds.closeWrapper);
        Button closeBtn = closeView.findViewById(ViewIds.closeButton);

        // -1 marks an unset size: a configured value of 0 or more is kept, anything else becomes
        // 23 dp; for example 30 gives 30 dp and -5 gives 23 dp.
        int closeSize = -1;
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.closeSizeKey))) {
            closeSize = SdkManager.getIntConfig(StringRes.getString(EmptyStrings.closeSizeKey));
        }
        closeSize = closeSize > -1 ? closeSize : 23;

        // Any style value other than the overlay value, including this default, takes the card
        // branch.
        String closeStyle = "out";
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.closeStyleKey))) {
            closeStyle = SdkManager.getStringConfig(StringRes.getString(EmptyStrings.closeStyleKey));
        }

        // Only replaced when the key exists, so without it the count keeps whatever value the
        // field already had.
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.countdownKey))) {
            countdown = SdkManager.getIntConfig(StringRes.getString(EmptyStrings.countdownKey));
        }

        //内部图标样式
        if (closeStyle.equals(StringRes.getString(EmptyStrings.overlayStyleValue))) {
            closeWrapper.setBackgroundResource(DrawableIds.closeBgFloating);
            RelativeLayout.LayoutParams lp;

            int dialogWidthDp;
            int dialogHeightDp;
            // The overlay is tagged with the negated view id so a later display finds the layer
            // already in outerContainer and does not add a second one.
            int viewId = -ViewIds.overlay;
            if (outerContainer.findViewById(viewId) == null) {
                overlayLayout = new RelativeLayout(activity);
                overlayLayout.setId(viewId);
                // Overlay size: landscape is 400 x 350 dp; portrait is adWidthDp wide and
                // closeSize*2 + 440 dp tall, so 380 x 486 dp with the default 23 dp button.
                if (MaxAdManager.isLandscape) {
                    // 屏幕旋转后处理逻辑
                    dialogWidthDp = 400;
                } else {
                    dialogWidthDp = adWidthDp;
                }

                // 屏幕旋转后处理逻辑
                if (MaxAdManager.isLandscape) {
                    dialogHeightDp = 350;
                } else {
                    dialogHeightDp = closeSize * 2 + 440;
                }

                int widthPx = DimenUtils.dpToPx(activity, dialogWidthDp);
                int heightPx = DimenUtils.dpToPx(activity, dialogHeightDp);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        widthPx, heightPx);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 居中
                outerContainer.addView(overlayLayout, layoutParams);
            }
            // Emptied first because each call inflates a new close view, and stacking them would
            // leave old buttons behind.
            if (overlayLayout != null) {
                if (overlayLayout.getChildCount() > 0) {
                    overlayLayout.removeAllViews();
                }
                lp = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(activity, closeSize), DimenUtils.dpToPx(activity, closeSize));
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // The close button goes to the right only when the position key exists and equals
                // the right value; otherwise, including when the key is missing, it goes to the
                // left.
                if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.closePositionKey)) && SdkManager.getStringConfig(StringRes.getString(EmptyStrings.closePositionKey)).equals(StringRes.getString(EmptyStrings.alignRightValue))) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                }
                overlayLayout.addView(closeView, lp);
            }

            // Pushes the media down so the close button does not cover it: 15 dp in landscape, 26
            // dp in portrait. The cast needs the media view's parent to be a LinearLayout.
            LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) adContainer.findViewById(ViewIds.mediaContent).getLayoutParams();
            if (MaxAdManager.isLandscape) {
                mediaParams.topMargin = DimenUtils.dpToPx(activity, 15);   //dp转px
            } else {
                mediaParams.topMargin = DimenUtils.dpToPx(activity, 26);   //dp转px
            }
        } else {
            // Card branch: the button sits inside the card's root, with the media always pushed
            // down 26 dp.
            closeWrapper.setBackgroundResource(DrawableIds.closeBgCard);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(activity, closeSize), DimenUtils.dpToPx(activity, closeSize));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.closePositionKey)) && SdkManager.getStringConfig(StringRes.getString(EmptyStrings.closePositionKey)).equals(StringRes.getString(EmptyStrings.alignRightValue))) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }

            LinearLayout.LayoutParams mediaParams = (LinearLayout.LayoutParams) adContainer.findViewById(ViewIds.mediaContent).getLayoutParams();
            mediaParams.topMargin = DimenUtils.dpToPx(activity, 26);   //dp转px

            RelativeLayout adRoot = adContainer.findViewById(ViewIds.adRoot);
            adRoot.addView(closeView, lp);
        }

        // outerContainer lookups search the whole tree, so they reach the close wrapper and
        // countdown views wherever the close view was attached.
        if (countdown > 0) {
            outerContainer.findViewById(ViewIds.closeWrapper).setVisibility(View.INVISIBLE);
            outerContainer.findViewById(ViewIds.countdownLayout).setVisibility(View.VISIBLE);
            if ((outerContainer.findViewById(ViewIds.countdownText) != null)) {
                ((TextView) (outerContainer.findViewById(ViewIds.countdownText))).setText("" + countdown);
            }

            // Each tick either reschedules itself one second later and lowers the count, or at 1
            // stops and reveals the close button. With 3: the text shows 3, then 2 after one
            // second, 1 after two, and the button appears after three.
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (countdown == 1) {
                        // Clears every pending message on this handler, not just this runnable.
                        countdownHandler.removeCallbacksAndMessages(null);
                        getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.closeWrapper).setVisibility(View.VISIBLE);
                        getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.countdownLayout).setVisibility(View.INVISIBLE);
                    } else {
                        countdownHandler.postDelayed(this, 1000);
                        countdown--;
                        if ((getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.countdownText) != null)) {
                            ((TextView) (getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.countdownText))).setText("" + countdown);
                        }
                    }
                }
            };

            countdownHandler.postDelayed(countdownRunnable, 1000);
        }

        // Closing only runs hideAd; no ad state is reset here.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
    }

    //插屏图标样式
    private void buildSimpleAd() {
        // Adds the close control for the simple style straight onto adContainer, above the ad
        // view, with fixed margins; the size, position and countdown rules match buildVariantAd.
        RelativeLayout closeView = (RelativeLayout) LayoutInflater.from(activity).inflate(LayoutIds.closeButton, null);
        RelativeLayout closeWrapper = closeView.findViewById(ViewIds.closeWrapper);
        closeWrapper.setBackgroundResource(DrawableIds.closeBgFloating);
        Button closeBtn = closeView.findViewById(ViewIds.closeButton);

        int closeSize = -1;
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.closeSizeKey))) {
            closeSize = SdkManager.getIntConfig(StringRes.getString(EmptyStrings.closeSizeKey));
        }
        closeSize = closeSize > -1 ? closeSize : 23;

        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.countdownKey))) {
            countdown = SdkManager.getIntConfig(StringRes.getString(EmptyStrings.countdownKey));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(activity, closeSize), DimenUtils.dpToPx(activity, closeSize));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // Right placement adds a 12 dp right margin; left placement, the default, adds 22 dp on
        // the left.
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.closePositionKey)) && SdkManager.getStringConfig(StringRes.getString(EmptyStrings.closePositionKey)).equals(StringRes.getString(EmptyStrings.alignRightValue))) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.rightMargin = DimenUtils.dpToPx(activity, 12);   //dp转px
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.leftMargin = DimenUtils.dpToPx(activity, 22);   //dp转px
        }

        // Top margin is 32 dp in landscape and 42 dp in portrait.
        if (MaxAdManager.isLandscape) {
            // 屏幕旋转后处理逻辑
            lp.topMargin = DimenUtils.dpToPx(activity, 32);   //dp转px
        } else {
            lp.topMargin = DimenUtils.dpToPx(activity, 42);   //dp转px
        }
        // Added after the ad view, so it is drawn on top of it.
        adContainer.addView(closeView, lp);
        if (countdown > 0) {
            outerContainer.findViewById(ViewIds.closeWrapper).setVisibility(View.INVISIBLE);
            outerContainer.findViewById(ViewIds.countdownLayout).setVisibility(View.VISIBLE);
            if ((outerContainer.findViewById(ViewIds.countdownText) != null)) {
                ((TextView) (outerContainer.findViewById(ViewIds.countdownText))).setText("" + countdown);
            }


            // Same ticking as in buildVariantAd: the button appears after countdown seconds.
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (countdown == 1) {
                        countdownHandler.removeCallbacksAndMessages(null);
                        getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.closeWrapper).setVisibility(View.VISIBLE);
                        getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.countdownLayout).setVisibility(View.INVISIBLE);
                    } else {
                        countdownHandler.postDelayed(this, 1000);
                        countdown--;
                        if ((getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.countdownText) != null)) {
                            ((TextView) (getOuterContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.countdownText))).setText("" + countdown);
                        }
                    }
                }
            };

            countdownHandler.postDelayed(countdownRunnable, 1000);
        }


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
    }

    private MaxNativeAdView createNativeAdView() {

        // A configured value of 1 selects the simple style and any other value the card style;
        // without the key the field keeps its previous value.
        if (SdkManager.hasConfigKey("ni_show_style")) {
            isSimpleStyle = SdkManager.getIntConfig("ni_show_style") == 1;
        }

        // The layout is picked by style and orientation; the binder maps its view ids so MAX can
        // fill title, media, button, options, body, icon and advertiser.
        int layoutID;
        if (!isSimpleStyle) {
            layoutID = (MaxAdManager.isLandscape) ? LayoutIds.nativeLandscape : LayoutIds.nativePortrait;
        } else {
            layoutID = (MaxAdManager.isLandscape) ? LayoutIds.nativeAltLandscape : LayoutIds.nativeAltPortrait;
        }

        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder
                .Builder(layoutID)
                .setTitleTextViewId(ViewIds.title)
                .setMediaContentViewGroupId(ViewIds.mediaContent)
                .setCallToActionButtonId(ViewIds.callToAction)
                .setOptionsContentViewGroupId(ViewIds.optionsContent)
                .setBodyTextViewId(ViewIds.body)
                .setIconImageViewId(ViewIds.icon)
                .setAdvertiserTextViewId(ViewIds.advertiser)
                .build();
        // MAX renders the loaded ad into this view, and onNativeAdLoaded receives it back.
        return new MaxNativeAdView(binder, this.adConfiguration.getContext());
    }

    /**
     * Decides whether the body text may be shown. It returns true when the config key is missing
     * or any step throws, such as a non-numeric lock value.
     */
    private boolean isNetworkAllowed() {
        boolean allowed = true;

        try {
            // 按广告网络读取点击区域锁定配置
            if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.clickControlKey))) {
                String adNetwork = this.currentAd.getNetworkName();

                double lockSeconds = 0;
                // Default lock is 8 s for network names containing admob or google and 0 s
                // otherwise.
                if (adNetwork.toLowerCase().contains("admob") || adNetwork.toLowerCase().contains("google")) {
                    lockSeconds = 8;
                }

                JSONObject networkLocks = SdkManager.getJsonObjectConfig(StringRes.getString(EmptyStrings.clickControlKey));
                // The first config key found inside the network name, compared in lower case,
                // replaces the default; for example {"applovin": 0} with network AppLovin gives 0.
                Iterator<String> iterator = networkLocks.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (adNetwork.toLowerCase().contains(key.toLowerCase())) {
                        lockSeconds = networkLocks.getDouble(key);
                        break;
                    }
                }

                // An all_lock entry replaces any per-network value.
                if (networkLocks.has("all_lock")) {
                    lockSeconds = networkLocks.getDouble("all_lock");
                }

                // 大于0时不允许
                allowed = !(lockSeconds > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allowed;
    }

    /**
     * 按广告网络配置，在一段时间内隐藏正文点击区域
     */
    private void applyClickAreaControl() {
        // Hides the body text for a number of seconds after display, per network. The defaults are
        // 8 s with control on for admob or google names and 3 s with control off for others. A
        // matching config key sets the seconds and turns control on when they are 0 or more, and
        // all_lock forces control on. For example {"applovin": 2.5} hides the body for 2500 ms,
        // and a negative value turns control off.
        try {
            if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.clickControlKey))) {
                String adNetwork = this.currentAd.getNetworkName();

                double lockSeconds = 0;
                Boolean showControl = false;
                if (adNetwork.toLowerCase().contains("admob") || adNetwork.toLowerCase().contains("google")) {
                    showControl = true;
                    lockSeconds = 8;
                } else {
                    showControl = false;
                    lockSeconds = 3;
                }

                JSONObject networkLocks = SdkManager.getJsonObjectConfig(StringRes.getString(EmptyStrings.clickControlKey));
                Iterator<String> iterator = networkLocks.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (adNetwork.toLowerCase().contains(key.toLowerCase())) {
                        lockSeconds = networkLocks.getDouble(key);
                        showControl = (lockSeconds >= 0);
                        break;
                    }
                }

                if (networkLocks.has("all_lock")) {
                    lockSeconds = networkLocks.getDouble("all_lock");
                    showControl = true;
                }

                if (showControl) {
                    SdkManager.logEvent("原生插屏点击区域开启控制-Network-" + adNetwork + "-time-" + lockSeconds);
                    // 锁定时长，单位秒
                    Double lockTime = lockSeconds * 1000;
                    // With 0 seconds the event is still logged, but nothing is hidden.
                    if (lockTime > 0) {
                        // INVISIBLE keeps the body's space in the layout. The delayed runnable
                        // later makes it VISIBLE even if displayAd had set it GONE.
                        adContainer.findViewById(ViewIds.body).setVisibility(View.INVISIBLE);
                        clickAreaHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getAdContainer(NativeInterstitialAdapter.this).findViewById(ViewIds.body).setVisibility(View.VISIBLE);
                            }
                        }, lockTime.longValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the delayed body reveal; hideAd clears it so the reveal cannot run after close.
     */
    Handler clickAreaHandler = new Handler();

    public void displayAd() {
        // Without a ready ad it reports failure code -1 and shows nothing.
        if (!adReady) {
            if (adCallback != null) {
                adCallback.onAdFailedToShow(AdErrors.createError(-1));
            }
            return;
        }

        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.allowAllLockKey))) {
            allowAllLock = SdkManager.getBoolConfig(StringRes.getString(EmptyStrings.allowAllLockKey));
        }
        if (SdkManager.hasConfigKey(StringRes.getString(EmptyStrings.showPromptKey))) {
            showPrompt = SdkManager.getBoolConfig(StringRes.getString(EmptyStrings.showPromptKey));
        }

        // Cleared before any view work, so even a display that throws consumes the loaded ad.
        adReady = false;

        try {
            if (adContainer != null) {
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }

                // The simple style adds the view with default parameters. The card style centres
                // it at 400 x 310 dp in landscape or adWidthDp x 430 dp in portrait, with the card
                // root fixed at adWidthDp x 430 dp.
                if (isSimpleStyle) {
                    adContainer.addView(nativeAdView);
                } else {
                    RelativeLayout.LayoutParams lp;
                    if (MaxAdManager.isLandscape) {
                        lp = new RelativeLayout.LayoutParams(
                                DimenUtils.dpToPx(activity, 400),
                                DimenUtils.dpToPx(activity, 310));
                    } else {
                        lp = new RelativeLayout.LayoutParams(
                                DimenUtils.dpToPx(activity, adWidthDp),
                                DimenUtils.dpToPx(activity, 320 + 110));
                    }
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(DimenUtils.dpToPx(activity, adWidthDp), DimenUtils.dpToPx(activity, 320 + 110));
                    nativeAdView.findViewById(ViewIds.adRoot).setLayoutParams(rootParams);
                    adContainer.addView(nativeAdView, lp);
                }

                // The network lock replaces any configured value here.
                showPrompt = isNetworkAllowed();


                outerContainer.setVisibility(View.VISIBLE);
                if (showPrompt) {
                    adContainer.findViewById(ViewIds.body).setVisibility(View.VISIBLE);
                } else {
                    adContainer.findViewById(ViewIds.body).setVisibility(View.GONE);
                }
            }

            // The close control is added only after the ad view is attached, because it looks up
            // ids inside the attached views.
            if (isSimpleStyle) {
                buildSimpleAd();
            } else {
                buildVariantAd();
            }

            applyClickAreaControl();
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent("原生插屏展示时产生异常-" + e.getMessage());
        }
    }


    /**
     * Reports revenue only while an ad is ready and unshown; otherwise 0.
     */
    public double getRevenue() {
        if (isAdReady()) {
            return currentAd.getRevenue();
        }
        return 0;
    }

    /**
     * Stops the body reveal and countdown, empties both view holders and hides the full-screen
     * layer, which stays attached for reuse, then reports the close.
     */
    public void hideAd() {


        try {
            if (clickAreaHandler != null)
                clickAreaHandler.removeCallbacksAndMessages(null);

            if (adContainer != null) {
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
            }
            if (overlayLayout != null) {
                if (overlayLayout.getChildCount() > 0) {
                    overlayLayout.removeAllViews();
                }
            }

            countdownHandler.removeCallbacksAndMessages(null);
            outerContainer.setVisibility(View.INVISIBLE);
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkManager.logEvent("原生插屏隐藏时产生异常-" + e.getMessage());
        }

    }


    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Returns a cached ad when one is ready and not expired. Otherwise it starts a new native
     * load, unless canLoad is false, in which case it fails at once with 204.
     */
    public void loadAd(AdPlacementInfo slot,
                       MediationInterstitialAdConfiguration adConfiguration,
                       final MediationAdLoadCallback callback,
                       boolean canLoad) {
        this.adSlot = slot;
        this.adConfiguration = adConfiguration;
        this.loadCallback = callback;
        this.context = this.adConfiguration.getContext();
        // The mediation context must be an Activity, or this cast throws.
        activity = (Activity) adConfiguration.getContext();

        //初始化插屏容器和相关内容区
        if (adContainer == null) {
            // Created only on the first load, so the containers stay attached to that first
            // activity for the adapter's life.
            adContainer = new RelativeLayout(adConfiguration.getContext());
            outerContainer = new RelativeLayout(adConfiguration.getContext());
            ViewGroup.LayoutParams contentViewLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            outerContainer.setVisibility(View.INVISIBLE);
            activity.addContentView(outerContainer, contentViewLp);
            outerContainer.addView(adContainer, contentViewLp);


            DisplayMetrics dm = adConfiguration.getContext().getResources().getDisplayMetrics();

            // Screen width in dp: 1080 px at density 2.75 is about 392.7 and keeps 380, while 720
            // px at density 2.0 lowers the width to 360.
            double screenWidth = dm.widthPixels / dm.density;

            if (screenWidth < adWidthDp) {
                adWidthDp = (int) screenWidth;
            }
        }

        boolean isExpired = AdErrors.isExpired(AdFormat.INTERSTITIAL, loadTime);
        if (isAdReady() && !isExpired) {
            // An out-of-range ad stays cached and ready for a later request.
            if (adSlot.isPriceWithinRange(getRevenue())) {
                callback.onSuccess(this);
            } else {
                requiredRevenue = adSlot.ecpm;
                callback.onFailure(AdErrors.createError(204));
            }
        } else {
            if (!canLoad) {
                callback.onFailure(AdErrors.createError(204));
                return;
            }

            // The loader and its listeners are created once per adapter and reused for later
            // loads.
            if (nativeAdLoader == null) {
                nativeAdLoader = new MaxNativeAdLoader(adSlot.placementId, context);
                nativeAdLoader.setNativeAdListener(this);
                nativeAdLoader.setRevenueListener(this);
            }

            // Drops the earlier show callback so events from the new ad are not reported until
            // setAdCallback supplies another.
            adCallback = null;
            // Style configuration is read again on every load.
            nativeAdLoader.loadAd(createNativeAdView());
        }
    }

    public void setAdCallback(MediationInterstitialAdCallback adCallback) {
        this.adCallback = adCallback;
    }

    /**
     * MaxAdRevenueListener Methods 报告原生插屏广告展示事件
     *
     * @param ad MAX ad info.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // The impression is reported to GAM when MAX reports paid revenue, not when the view is
        // attached. currentAd stays for onNativeAdLoaded to destroy.
        // 报告曝光
        if (adCallback != null) {
            // The opening is reported in the same step, so both events depend on a show callback
            // being set.
            adCallback.onAdOpened();
            adCallback.reportAdImpression();
        }
    }

    /**
     * MaxNativeAdListener Methods 报告原生广告点击事件
     *
     * @param ad MAX ad info.
     */
    @Override
    public void onNativeAdClicked(MaxAd ad) {
        if (adCallback != null) {
            adCallback.reportAdClicked();
        }
    }

    /**
     * * MaxNativeAdListener Methods
     * 向 GAM SDK 转发原生插屏广告加载失败事件
     *
     * @param adUnitId The ad unit id.
     * @param error    The MAX error.
     */
    @Override
    public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
        // The MAX error code is passed straight to AdErrors.createError.
        loadCallback.onFailure(AdErrors.createError(error.getCode()));
    }

    /**
     * 处理加载的原生插屏广告
     *
     * @param nativeAdView 原生插屏内容视图
     * @param maxAd        MAX ad 对象
     */
    @Override
    public void onNativeAdLoaded(final MaxNativeAdView nativeAdView,
                                 final MaxAd maxAd) {
        // The load time is stamped before the price check, so an out-of-range ad still has an
        // expiry clock.
        loadTime = System.currentTimeMillis();

        if (currentAd != null) {
            // The previous ad is destroyed through the same loader before being replaced.
            nativeAdLoader.destroy(currentAd);
        }

        this.currentAd = maxAd;
        this.nativeAdView = nativeAdView;

        // Set ready even when the price check below fails, so loadAd can offer the cached ad
        // again.
        adReady = true;

        if (adSlot.isPriceWithinRange(maxAd.getRevenue())) {
            // 向GAM返回成功
            loadCallback.onSuccess(this);
        } else {
            requiredRevenue = adSlot.ecpm;
            AdError error = AdErrors.createError(204);
            loadCallback.onFailure(error);
        }
    }

    /**
     * MediationInterstitialAd Methods 展示插屏广告，ad回调的系列事件处理
     *
     * @param context The context of this ad.
     */
    @Override
    public void showAd(Context context) {
        // The context argument is ignored; display uses the activity captured in loadAd.
        if (isAdReady()) {
            displayAd();
        } else {
            if (adCallback != null) {
                adCallback.onAdFailedToShow(AdErrors.createError(-1));
            }
        }

        adReady = false;
    }

    /**
     * Static accessors let the anonymous runnables reach the containers through the adapter.
     */
    static RelativeLayout getAdContainer(NativeInterstitialAdapter nativeInterstitialAdapter) {
        return nativeInterstitialAdapter.adContainer;
    }

    static RelativeLayout getOuterContainer(NativeInterstitialAdapter nativeInterstitialAdapter) {
        return nativeInterstitialAdapter.outerContainer;
    }
}
