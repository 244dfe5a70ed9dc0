/*
 * Drives a single banner slot that switches between an AppLovin MAX banner and an AdMob banner,
 * with an optional TopOn banner that is only loaded and logged. initialize builds both views and
 * their containers, then startLoading prefetches AdMob and MAX. Each network's load callback
 * either shows its ad at once or marks it as waiting, and refresh shows whichever ad is waiting,
 * MAX first, or requests a new one. The status field records which container is on screen. The
 * flags maxLoaded, isCurrentNeedFetchAdmob, admobLoaded and currentMaxLoadedStatus are shared
 * between the show methods and the listeners, and they decide whether a load ends in a show or is
 * cached. Showing one network prefetches the other, and a failed load can fall back to the other
 * network's waiting ad.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.applovin.mediation.AdapterUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.ads.MaxAdManager;
import app.constants.AdFormat;
import app.constants.AdNetwork;
import app.constants.LogMessages;
import app.constants.StringTable;
import util.DimenUtils;
import strings.StringRes;
import sdk.core.SdkManager;

/**
 * Registered as its own MAX listener in initialize, so the MAX callbacks at the end of the class
 * read and write the same flags as the show methods.
 */
public class BannerAdLoader implements MaxAdViewAdListener
{
    private Activity activity;
    private RelativeLayout adLayout;
    private MaxAdView adView=null;
    private String adUnitId="";
    private int adIndex=-1;
    private int frequency=0;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout maxLayoutContainer;
    private RelativeLayout admobLayoutContainer;
    private Handler mainHandler;
    private long delayMillis;
    /**
     * Starts true. loadFallback clears it before reloading an on-screen AdMob banner, and
     * requestAdmobIfAllowed sets it again. While it is false, an AdMob load failure falls back to
     * a waiting MAX ad.
     */
    private boolean admobLoaded;
    /**
     * True while a loaded MAX ad waits in adView for refresh to show it. showMaxView clears it,
     * and resumeMaxLoad skips loading while it is set.
     */
    private boolean maxLoaded;
    private boolean toponLoaded;
    private int loadedStatus;
    private MaxAdManager manager;
    private Handler backgroundThreadHandler;
    /**
     * False while a MAX load started by loadFallback should be shown on arrival. resumeMaxLoad
     * sets it back to true so later MAX loads are cached instead.
     */
    private boolean currentMaxLoadedStatus;
    private boolean whiteBackground;
    int orientation;
    AdView admobAdView;
    Configuration configuration;
    AppLovinSdkUtils.Size adSize;
    int defaultHeight;
    int defaultWidth;
    boolean isLandscapeMode;
    int _SIZE_300x250;
    int _SIZE_320x50;
    int _SIZE_320x100;
    int _SIZE_320x480;
    /**
     * Each of these is set once by logFirstLoad, so every network's first load result, and the
     * first success of any network, is logged a single time.
     */
    boolean toponFirstLoadLogged;
    boolean admobFirstLoadLogged;
    boolean maxFirstLoadLogged;
    boolean bannerFirstLoadLogged;
    private long startTime;
    /**
     * 0 while nothing has been shown, 1 after showMaxView, 2 after showAdmobView. loadFallback and
     * updateLayoutParams branch on it.
     */
    private int status;
    /**
     * Set when an AdMob ad has loaded but was not shown. refresh then shows it, and
     * requestAdmobIfAllowed skips a new AdMob request while it is set so the waiting ad is not
     * replaced.
     */
    private boolean isCurrentNeedFetchAdmob;
    /**
     * Click-absorbing overlay, created lazily by showClickBlocker and reused afterwards.
     */
    private RelativeLayout interceptorView;
    /**
     * Last loaded MAX ad. showClickBlocker reads its network name. It is null until the first MAX
     * load.
     */
    private MaxAd cachedMaxAdInfo;
    /**
     * Must run once before the other public methods, because it creates adView, both containers
     * and the AdMob view that the rest of the class dereferences.
     */
    public void initialize(MaxAdManager manager, Activity activity, String adId, int index, RelativeLayout parentLayout)
    {
        adUnitId=adId;
        adIndex=index;
        MaxAdViewConfiguration config=MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build();
        adView=new MaxAdView(adId,config);
        adLayout=parentLayout;
        maxLayoutContainer =new RelativeLayout(activity);
        admobLayoutContainer=new RelativeLayout(activity);
        this.activity=activity;
        configuration=activity.getResources().getConfiguration();
        orientation=configuration.orientation;
        isLandscapeMode=(orientation== Configuration.ORIENTATION_LANDSCAPE);
        // Config values take priority. Without them, portrait uses 60 dp high and width -1, while
        // landscape keeps the constructor's 55 and 320. defaultWidth is not read again until
        // updateLayoutParams.
        if(SdkManager.hasConfigKey("banner_default_height"))
        {
            defaultHeight=SdkManager.getIntConfig("banner_default_height");
        }
        else if(!isLandscapeMode)
        {
            defaultHeight=60;
        }
        if(SdkManager.hasConfigKey("banner_default_width"))
        {
            defaultWidth=SdkManager.getIntConfig("banner_default_width");
        }
        else if(!isLandscapeMode)
        {
            defaultWidth=-1;
        }
        // Both containers share these params: wrap-content width and defaultHeight converted from
        // dp to pixels, pinned to the bottom center.
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(this.activity,defaultHeight));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if(whiteBackground)
        {
            admobLayoutContainer.setBackgroundColor(Color.WHITE);
        }
        // The AdMob container is added first, so the MAX container sits above it in drawing order.
        parentLayout.addView(admobLayoutContainer,layoutParams);
        this.manager=manager;
        parentLayout.addView(maxLayoutContainer,layoutParams);
        adView.setListener(this);
        adView.setRevenueListener(new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(MaxAd ad)
            {
                double revenue=ad.getRevenue();
                manager.reportRevenue(ad);
                // Revenue per impression times 1000 gives eCPM; for example, 0.0012 becomes 1.2.
                AdapterUtils.lastBannerAdEcpm=revenue*1000;
                String networkName=ad.getNetworkName();
                // A network name containing customnetwork, in any letter case, sets
                // MaxAdManager.initialized.
                if(networkName.toLowerCase().contains("customnetwork"))
                {
                    MaxAdManager.initialized=true;
                }
            }
        });
        int heightInScreenPixels=DimenUtils.dpToPx(this.activity,defaultHeight);
        RelativeLayout.LayoutParams adLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInScreenPixels);
        adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if(whiteBackground)
        {
            adView.setBackgroundColor(Color.WHITE);
        }
        adView.setLayoutParams(adLayoutParams);
        // Both containers stay invisible until a show method makes one of them visible.
        maxLayoutContainer.setVisibility(View.INVISIBLE);
        admobLayoutContainer.setVisibility(View.INVISIBLE);
        // Start point for the elapsed seconds that logFirstLoad reports.
        startTime=System.currentTimeMillis();
        // TopOn is loaded before AdMob is set up, and its results only reach logFirstLoad.
        if(SdkManager.hasConfigKey("topon_test_banner_id"))
        {
            loadTopon();
        }
        if(SdkManager.hasConfigKey("admob_banner_id"))
        {
            initAdmob();
        }
        // Runs last, after the AdMob view exists, so its AdMob request has a view to load into.
        startLoading();
    }
    /**
     * Sets the defaults that initialize relies on, including whiteBackground, which initialize
     * reads before anything else can change it. Both handlers post to the main looper.
     * currentMaxLoadedStatus starts true, so the first MAX ad is cached for refresh rather than
     * shown on load.
     */
    public BannerAdLoader()
    {
        whiteBackground=true;
        bannerFirstLoadLogged=false;
        toponFirstLoadLogged=false;
        admobFirstLoadLogged=false;
        maxFirstLoadLogged=false;
        this.orientation =1;
        interceptorView= null;
        cachedMaxAdInfo= null;
        isCurrentNeedFetchAdmob=false;
        status=0;
        delayMillis=5000;
        startTime=0;
        maxLoaded=false;
        admobLoaded=true;
        toponLoaded=false;
        currentMaxLoadedStatus=true;
        adIndex=-1;
        this.frequency=0;
        manager= null;
        defaultHeight=55;
        defaultWidth=320;
        isLandscapeMode=false;
        _SIZE_300x250=70;
        _SIZE_320x50=420;
        _SIZE_320x100=30;
        _SIZE_320x480=300;
        backgroundThreadHandler=new Handler(Looper.getMainLooper());
        mainHandler=new Handler(Looper.getMainLooper());
        loadedStatus=-1;
    }
    // Logs the first load result per network, only when the AdMob banner is configured.
    private void logFirstLoad(String networkName,boolean isSuccess)
    {
        if(SdkManager.hasConfigKey("admob_banner_id"))
        {
            // Whole seconds since initialize, truncated; for example, 4,700 ms gives 4.
            long elapsedMillis=System.currentTimeMillis()-startTime;
            long elapsedSeconds=elapsedMillis/1000;
            String loadResult;
            {
                // The label is picked only by isSuccess. A network's first failure is also logged,
                // and that network's later results are not.
                if(isSuccess)
                {
                    loadResult="\u6210\u529f";
                }
                else
                {
                    loadResult="\u5931\u8d25";
                }
            }
            // Marks the first successful load of any network, whichever network comes first.
            if(!bannerFirstLoadLogged&&isSuccess)
            {
                bannerFirstLoadLogged=true;
                SdkManager.logEvent(networkName+"-Banner\u9996\u6b21\u4f18\u5148\u52a0\u8f7d\u6210\u529f");
            }
            if(networkName.equals("max")&&!maxFirstLoadLogged)
            {
                maxFirstLoadLogged=true;
                SdkManager.logEvent(networkName+"-Banner\u9996\u6b21\u52a0\u8f7d"+loadResult+"-"+elapsedSeconds+"\u79d2");
            }
            else if(networkName.equals("topon")&&!toponFirstLoadLogged)
            {
                toponFirstLoadLogged=true;
                SdkManager.logEvent(networkName+"-Banner\u9996\u6b21\u52a0\u8f7d"+loadResult+"-"+elapsedSeconds+"\u79d2");
            }
            else if(networkName.equals("admob")&&!admobFirstLoadLogged)
            {
                admobFirstLoadLogged=true;
                String logMessage=networkName+"-Banner\u9996\u6b21\u52a0\u8f7d"+loadResult+"-"+elapsedSeconds+"\u79d2";
                SdkManager.logEvent(logMessage);
            }
        }
    }
    /**
     * Puts the AdMob banner on screen. It clears the parent, re-adds the AdMob container with the
     * current layoutParams so changes from updateLayoutParams apply, and places admobAdView
     * inside. status becomes 2 first, so a later loadFallback reloads AdMob instead of MAX.
     */
    private void showAdmobView()
    {
        status =2;
        if(adLayout!= null)
        {
            adLayout.setVisibility(View.VISIBLE);
            if(adLayout.getChildCount()>0)
            {
                adLayout.removeAllViews();
            }
        }
        adLayout.addView(admobLayoutContainer,layoutParams);
        if(admobLayoutContainer!= null&&admobLayoutContainer.getChildCount()>0)
        {
            admobLayoutContainer.removeAllViews();
        }
        admobLayoutContainer.setVisibility(ViewGroup.VISIBLE);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(activity,defaultHeight));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        admobLayoutContainer.addView(admobAdView,layoutParams);
        if(admobLayoutContainer!= null&&admobLayoutContainer.getChildCount()>0)
        {
            manager.bannerShowing=true;
        }
        // The waiting AdMob ad is now in use. A MAX ad is then prefetched in the background for
        // the next refresh.
        isCurrentNeedFetchAdmob =false;
        resumeMaxLoad();
    }
    /**
     * Counterpart for MAX. status becomes 1, the parent is cleared, the MAX container is re-added
     * with the current layoutParams, and adView is placed inside. Exceptions from the view calls
     * are logged as an event rather than thrown, and AdMob is still prefetched afterwards.
     */
    private void showMaxView()
    {
        status =1;
        try
        {
            if(adLayout!= null)
            {
                adLayout.setVisibility(View.VISIBLE);
                if(adLayout.getChildCount()>0)
                {
                    adLayout.removeAllViews();
                }
            }
            adLayout.addView(maxLayoutContainer,layoutParams);
            if(maxLayoutContainer!= null&&maxLayoutContainer.getChildCount()>0)
            {
                maxLayoutContainer.removeAllViews();
            }
            maxLayoutContainer.addView(adView);
            // When no blocker applies, a blocker left from an earlier show is hidden and its timer
            // is cancelled.
            if(!showClickBlocker())
            {
                hideClickBlocker();
            }
            maxLayoutContainer.setVisibility(ViewGroup.VISIBLE);
            if(maxLayoutContainer!= null&&maxLayoutContainer.getChildCount()>0)
            {
                manager.bannerShowing=true;
            }
            // The waiting MAX ad is consumed, so resumeMaxLoad may load another.
            maxLoaded =false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            SdkManager.logEvent("\u9ed8\u8ba4Banner\u5c55\u793a\u65f6\u4ea7\u751f\u5f02\u5e38-"+ex.getMessage());
        }
        requestAdmobIfAllowed();
    }
    private void loadAdmob()
    {
        // Does nothing when AdMob is not configured, because admobAdView is then never created.
        if(admobAdView!= null)
        {
            AdRequest adRequest=new AdRequest.Builder().build();
            admobAdView.loadAd(adRequest);
        }
    }
    private void loadMax()
    {
        if(adView!= null)
        {
            adView.loadAd();
            // With AdMob configured, MAX auto-refresh is stopped, so new MAX ads come only through
            // refresh and loadFallback. Without AdMob, MAX refreshes on its own.
            if(SdkManager.hasConfigKey("admob_banner_id"))
            {
                adView.setExtraParameter(StringRes.decode(StringTable.MAX_EXTRA_PARAMETER_KEY),"true");
                adView.stopAutoRefresh();
            }
            else
            {
                adView.startAutoRefresh();
            }
            SdkManager.logEvent(LogMessages.BANNER_LOAD_REQUESTED);
        }
    }
    /**
     * Builds a TopOn banner as wide as the screen and 50 dp high. The view is never attached to a
     * layout here. Only onBannerLoaded and onBannerFailed do anything: they record toponLoaded and
     * the first load result.
     */
    private void loadTopon()
    {
        Map<String, Object> extraParams=new HashMap<>();
        int widthPixels=activity.getResources().getDisplayMetrics().widthPixels;
        extraParams.put("key_width",widthPixels);
        extraParams.put("key_height",DimenUtils.dpToPx(activity,50.0F));
        extraParams.put("ad_choices_placement",3);
        ATBannerView bannerView=new ATBannerView(activity);
        String adUnitId=SdkManager.getStringConfig("topon_test_banner_id");
        bannerView.setPlacementId(adUnitId);
        bannerView.setLocalExtra(extraParams);
        bannerView.setBannerAdListener(new ATBannerExListener()
        {
            public void onBannerAutoRefreshFail(AdError error)
            {
            }
            public void onBannerAutoRefreshed(final ATAdInfo adInfo)
            {
            }
            public void onBannerClicked(final ATAdInfo adInfo)
            {
            }
            public void onBannerClose(final ATAdInfo adInfo)
            {
            }
            public void onBannerFailed(final AdError error)
            {
                logFirstLoad("topon",false);
            }
            public void onBannerLoaded()
            {
                toponLoaded=true;
                logFirstLoad("topon",true);
            }
            public void onBannerShow(final ATAdInfo adInfo)
            {
            }
            public void onDeeplinkCallback(final boolean isRefresh,final ATAdInfo adInfo,final boolean isSuccess)
            {
            }
            @Override
            public void onDownloadConfirm(final Context context,final ATAdInfo atAdInfo,final ATNetworkConfirmInfo confirmInfo)
            {
            }
        });
        bannerView.loadAd();
    }
    private void requestAdmobIfAllowed()
    {
        // Always sets admobLoaded, then requests an AdMob ad unless one is already waiting, so a
        // waiting ad is not overwritten by a new load.
        admobLoaded=true;
        if(!isCurrentNeedFetchAdmob)
        {
            loadAdmob();
        }
    }
    // Covers the MAX banner with a click-absorbing view for a per-network delay taken from remote config.
    public boolean showClickBlocker() {
        try {
            String key = StringRes.decode(StringTable.CLICK_BLOCK_CONFIG_KEY);
            if (SdkManager.hasConfigKey(key)) {
                // A MAX ad must have loaded first. With no cached ad info or no config key, no
                // blocker is shown and false is returned.
                if (cachedMaxAdInfo != null) {
                    String currentNetwork = cachedMaxAdInfo.getNetworkName();
                    JSONObject configObj = SdkManager.getJsonObjectConfig(key);
                    boolean isShow = false;
                    double delayTimeSecond = 3.0;
                    // The first config key found, ignoring case, inside the network name sets the
                    // delay. For example, with keys applovin 2.5 and all_lock 1 and network
                    // AppLovin, the match gives 2.5, then all_lock overrides it to 1.0 seconds.
                    for (Iterator<String> it = configObj.keys(); it.hasNext(); ) {
                        String adNetwork = it.next();
                        if (currentNetwork.toLowerCase().contains(adNetwork.toLowerCase())) {
                            delayTimeSecond = configObj.getDouble(adNetwork);
                            isShow = true;
                            break;
                        }
                    }
                    if (configObj.has("all_lock")) {
                        delayTimeSecond = configObj.getDouble("all_lock");
                        isShow = true;
                    }
                    if (isShow) {
                        SdkManager.logEvent("Banner\u5e7f\u544a\u70b9\u51fb\u533a\u57df\u5f00\u542f\u63a7\u5236-Network-" + currentNetwork + "-time-" + delayTimeSecond);
                        // Seconds to milliseconds: 1.0 becomes 1000 ms, truncated to a long when
                        // posted.
                        final Double delayTimeMs = delayTimeSecond * 1000;
                        // The overlay fills the MAX container and, being added after adView, sits
                        // above it and absorbs taps. showMaxView empties the container on every
                        // show, so a reused overlay is detached from any parent and re-added on
                        // top.
                        if (interceptorView == null) {
                            interceptorView = new RelativeLayout(activity);
                            interceptorView.setClickable(true);
                            RelativeLayout.LayoutParams params =
                                    new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                            maxLayoutContainer.addView(interceptorView, params);
                        } else {
                            if (interceptorView.getParent() != null) {
                                ((ViewGroup) interceptorView.getParent()).removeView(interceptorView);
                            }
                            maxLayoutContainer.addView(interceptorView);
                        }
                        interceptorView.setVisibility(View.VISIBLE);
                        // The timer hides the blocker again. hideClickBlocker clears every pending
                        // message on mainHandler, so this timer goes too; a new show's timer
                        // replaces the previous one.
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        hideClickBlocker();
                                    }
                                },
                                delayTimeMs.longValue());
                        return true;
                    }
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            // A JSON error, such as a non-numeric delay, ends here and the method returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the AdMob view with a white background and an adaptive anchored size: 320 dp wide in
     * landscape, screen width otherwise. It then attaches revenue reporting and load callbacks
     * that drive the show and cache flags.
     */
    private void initAdmob()
    {
        final String admobBannerId=SdkManager.getStringConfig("admob_banner_id");
        admobAdView=new AdView(activity);
        if(whiteBackground)
        {
            admobAdView.setBackgroundColor(Color.WHITE);
        }
        admobAdView.setAdUnitId(admobBannerId);
        AdSize adSize;
        if(isLandscapeMode)
        {
            adSize=AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,320);
        }
        else
        {
            adSize=getAdSize();
        }
        admobAdView.setAdSize(adSize);
        admobAdView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Micros to currency units: 2,500 becomes 0.0025, and the eCPM below becomes 2.5.
                // Zero or negative revenue, or a missing currency, is logged and not reported.
                double revenue=adValue.getValueMicros()/1000000.0;
                String currencyCode=adValue.getCurrencyCode();
                if(revenue<=0||currencyCode==null||currencyCode.isEmpty())
                {
                    SdkManager.logEvent("AdmobBanner \u5c55\u793a\u5f02\u5e38\uff01");
                    return;
                }
                AdapterUtils.lastBannerAdEcpm=revenue*1000;
                // The paid event is reported three ways: to the manager as a revenue event, as an
                // impression map, and to SdkManager with the AdMob source details.
                AdapterResponseInfo responseInfo=admobAdView.getResponseInfo().getLoadedAdapterResponseInfo();
                Map<String, Object> impressionData=new HashMap<>();
                impressionData.put("currency",currencyCode);
                impressionData.put("revenue",revenue);
                impressionData.put("adPlatform","Admob");
                manager.reportRevenueEvent("Admob",responseInfo.getAdSourceInstanceName(),"Banner",responseInfo.getAdSourceInstanceId(),revenue,currencyCode,adValue.getPrecisionType());
                manager.reportAdRevenue(impressionData);
                String adPlatformName=responseInfo.getAdSourceName();
                String adUnitName=admobBannerId;
                AdFormat bannerFormat=AdFormat.BANNER;
                String admobAdUnitId=responseInfo.getAdSourceId();
                SdkManager.reportAdRevenue(adPlatformName,adUnitName,bannerFormat.label,admobAdUnitId,revenue,bannerFormat.type,false,AdNetwork.ADMOB.label);
            }
        });
        admobAdView.setAdListener(new AdListener()
        {
            public void onAdClicked()
            {
                SdkManager.logEvent(LogMessages.BANNER_CLICKED);
            }
            public void onAdClosed()
            {
                SdkManager.logEvent(LogMessages.BANNER_CLOSED);
            }
            public void onAdFailedToLoad(final LoadAdError error)
            {
                logFirstLoad("admob",false);
                SdkManager.logEvent(LogMessages.BANNER_LOAD_FAILED);
                // Falls back to a waiting MAX ad only when this AdMob load came from loadFallback,
                // which clears admobLoaded.
                if(!admobLoaded&&maxLoaded)
                {
                    SdkManager.logEvent("AdmobBanner\u52a0\u8f7d\u5931\u8d25\u66ff\u8865\u5c55\u793aMax Banner");
                    showMaxView();
                }
            }
            public void onAdImpression()
            {
                // An impression means no AdMob ad is waiting any more.
                isCurrentNeedFetchAdmob=false;
                manager.bannerShowing=true;
                SdkManager.logEvent(LogMessages.BANNER_DISPLAYED);
                SdkManager.logEvent(LogMessages.AD_IMPRESSION);
            }
            public void onAdLoaded()
            {
                logFirstLoad("admob",true);
                SdkManager.logEvent(LogMessages.BANNER_LOADED);
                // The first AdMob ad is shown at once when nothing is on screen and the banner is
                // not hidden. Otherwise it is kept for the next refresh.
                if(!manager.bannerHidden&&status ==0)
                {
                    showAdmobView();
                }
                else if(admobLoaded||manager.bannerHidden)
                {
                    // The ad is flagged as waiting when admobLoaded is true or the banner is
                    // hidden. A reload from loadFallback, with admobLoaded false, on a shown and
                    // unhidden banner skips both branches and is not flagged.
                    isCurrentNeedFetchAdmob=true;
                }
            }
            public void onAdOpened()
            {
            }
        });
    }
    public AdSize getAdSize()
    {
        // Screen width in dp, truncated; for example, 1080 px at density 2.75 gives 392. That
        // width is used for an anchored adaptive size in the current orientation.
        DisplayMetrics displayMetrics=activity.getResources().getDisplayMetrics();
        int widthPixels=displayMetrics.widthPixels;
        int widthDp=(int)(widthPixels/displayMetrics.density);
        AdSize adSize=AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,widthDp);
        return adSize;
    }
    public void loadFallback()
    {
        // Called by refresh when no ad is waiting. With nothing or MAX on screen (status 0 or 1),
        // it loads MAX with a pending show, so onAdLoaded shows it. With AdMob on screen, it
        // reloads AdMob after clearing admobLoaded, so a failure can fall back to a waiting MAX
        // ad.
        if(this.status <2)
        {
            currentMaxLoadedStatus=false;
            loadMax();
        }
        else
        {
            admobLoaded=false;
            loadAdmob();
        }
    }
    public void removeViews()
    {
        // Empties both containers without resetting status or the waiting flags. MAX auto-refresh
        // is stopped only when its container held views.
        if(maxLayoutContainer!= null&&maxLayoutContainer.getChildCount()>0)
        {
            maxLayoutContainer.removeAllViews();
            if(adView!= null)
            {
                adView.stopAutoRefresh();
            }
        }
        if(admobLayoutContainer!= null&&admobLayoutContainer.getChildCount()>0)
        {
            admobLayoutContainer.removeAllViews();
        }
    }
    public void startLoading()
    {
        // Prefetches AdMob when it is configured, then MAX. An AdMob ad that arrives while status
        // is 0 and the banner is not hidden is shown at once, while the MAX ad is cached for
        // refresh.
        if(SdkManager.hasConfigKey("admob_banner_id"))
        {
            requestAdmobIfAllowed();
        }
        resumeMaxLoad();
    }
    public void resumeMaxLoad()
    {
        // Marks MAX loads as background loads again. A load starts only if no MAX ad is already
        // waiting.
        currentMaxLoadedStatus=true;
        if(!maxLoaded)
        {
            loadMax();
        }
    }
    public void hideClickBlocker()
    {
        try
        {
            // Hides rather than removes the overlay, and drops every pending message on
            // mainHandler, which includes the blocker's own timer.
            if(interceptorView!= null)
            {
                interceptorView.setVisibility(View.INVISIBLE);
            }
            if(mainHandler!= null)
            {
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public void updateLayoutParams()
    {
        // Resolves the banner size in dp: config values first, then the manager's overrides unless
        // they equal the -999 sentinel. The dp values are published to SdkManager before
        // conversion.
        if(SdkManager.hasConfigKey("banner_default_height"))
        {
            defaultHeight=SdkManager.getIntConfig("banner_default_height");
        }
        if(SdkManager.hasConfigKey("banner_default_width"))
        {
            defaultWidth=SdkManager.getIntConfig("banner_default_width");
        }
        int width=defaultWidth;
        int height=defaultHeight;
        if(this.manager.bannerWidthDp!=-999)
        {
            width=this.manager.bannerWidthDp;
        }
        if(this.manager.bannerHeightDp!=-999)
        {
            height=this.manager.bannerHeightDp;
        }
        SdkManager.bannerWidthDp=width;
        SdkManager.bannerHeightDp=height;
        // Only values above 1 are treated as dp. Values of 1, 0 and negatives pass through, so -1
        // and -2 keep their ViewGroup meanings of match parent and wrap content.
        if(width>1)
        {
            width=DimenUtils.dpToPx(activity,width);
        }
        if(height>1)
        {
            height=DimenUtils.dpToPx(activity,height);
        }
        layoutParams=new RelativeLayout.LayoutParams(width,height);
        // bannerPosition must be non-null, because a switch on a null String throws
        // NullPointerException.
        String bannerPosition=this.manager.bannerPosition;
        // Unknown values add no rule.
        switch(bannerPosition)
        {
            case "bottom_right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "bottom_center":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "top_center":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "top_left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "bottom_left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "top_right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
        // Each margin comes from the manager in dp and is converted to pixels separately.
        layoutParams.setMargins(DimenUtils.dpToPx(activity,this.manager.bannerMarginLeft),
                DimenUtils.dpToPx(activity,this.manager.bannerMarginTop),
                DimenUtils.dpToPx(activity,this.manager.bannerMarginRight),
                DimenUtils.dpToPx(activity,this.manager.bannerMarginBottom));
        // Only the container currently on screen is updated. With status 0, the new params wait in
        // layoutParams for the next show.
        if(status==1)
        {
            maxLayoutContainer.setLayoutParams(layoutParams);
        }
        else if(status==2)
        {
            admobLayoutContainer.setLayoutParams(layoutParams);
        }
    }
    public void refresh()
    {
        // Shows a waiting MAX ad first, then a waiting AdMob ad, and otherwise asks loadFallback
        // for a new one. Layout params are refreshed first so the show methods use them.
        SdkManager.logEvent(LogMessages.BANNER_SHOW_CALLED);
        updateLayoutParams();
        if(maxLoaded)
        {
            showMaxView();
        }
        else if(isCurrentNeedFetchAdmob)
        {
            showAdmobView();
        }
        else
        {
            loadFallback();
        }
    }
    @Override
    public void onAdClicked(final MaxAd ad)
    {
        SdkManager.logEvent(LogMessages.BANNER_CLICKED);
    }
    @Override
    public void onAdCollapsed(final MaxAd ad)
    {
    }
    @Override
    public void onAdDisplayFailed(final MaxAd maxAd,final MaxError maxError)
    {
        SdkManager.logEvent(LogMessages.BANNER_DISPLAY_FAILED);
    }
    @Override
    public void onAdDisplayed(final MaxAd maxAd)
    {
        // bannerShowing is set here only for a MAX ad that came from a pending-show load and sits
        // in the container. manager.onAdShown runs on every display.
        if(maxLayoutContainer!= null&&maxLayoutContainer.getChildCount()>0&&!currentMaxLoadedStatus)
        {
            manager.bannerShowing=true;
        }
        SdkManager.logEvent(LogMessages.BANNER_DISPLAYED);
        SdkManager.logEvent(LogMessages.AD_IMPRESSION);
        manager.onAdShown();
    }
    @Override
    public void onAdExpanded(final MaxAd ad)
    {
    }
    @Override
    public void onAdHidden(final MaxAd ad)
    {
        // bannerShowing is cleared only when nothing is left in the MAX container.
        if(maxLayoutContainer!= null&&maxLayoutContainer.getChildCount()==0)
        {
            manager.bannerShowing=false;
        }
    }
    @Override
    public void onAdLoadFailed(final String adUnitId,final MaxError maxError)
    {
        SdkManager.logEvent(LogMessages.BANNER_LOAD_FAILED);
        // Falls back to a waiting AdMob ad only when the failed MAX load was meant to be shown on
        // arrival.
        if(!currentMaxLoadedStatus&&isCurrentNeedFetchAdmob)
        {
            SdkManager.logEvent("MaxBanner\u52a0\u8f7d\u5931\u8d25\u66ff\u8865\u5c55\u793aAdmobBanner");
            showAdmobView();
        }
    }
    @Override
    public void onAdLoaded(final MaxAd maxAd)
    {
        // Kept for showClickBlocker, which picks the blocker delay by this ad's network name.
        this.cachedMaxAdInfo=maxAd;
        adSize=maxAd.getSize();
        manager.onMaxAdLoaded(maxAd);
        logFirstLoad("max",true);
        SdkManager.logEvent(LogMessages.BANNER_LOADED);
        // With a pending show and the banner not hidden, the ad is shown at once. Otherwise it is
        // cached for refresh.
        if(!currentMaxLoadedStatus&&!manager.bannerHidden)
        {
            showMaxView();
        }
        else
        {
            maxLoaded=true;
        }
    }
}
