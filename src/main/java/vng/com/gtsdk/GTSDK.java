/*
 * Static entry point and singleton that starts a game SDK and routes its screens, logging and
 * background work. INIT creates the shared instance once, and initMember then sets up analytics,
 * social and payment managers, language, optional remote config, optional AIHelp and the device
 * token; most other methods reach through GTSDK.shared, so INIT must run first. Screens live in
 * the controllers stack: the present methods hide the top view and add a new one to
 * MainActivity.currentActivity, and dismissController pops the top and closes the activity once
 * the stack is empty. A timer loop fetches a config, starts one ping timer per target and posts
 * each ping result; pingTimers is the lock-guarded list that lets each refresh cancel the previous
 * round. Customer support and the notification pages open MainActivity, resolve the country from
 * the cache or the network, and show a signed web page.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.ActivityProvider;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTLifecycleListener;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.PingParser;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.helper.SecurityHelper;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.GameUser;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.PingInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.model.aiHelp.AIHelpUserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.translation.FreeTranslateAdapter;
import vng.com.gtsdk.core.translation.PrivateTranslateAdapter;
import vng.com.gtsdk.core.translation.TranslateAdapter;
import vng.com.gtsdk.core.usernotification.ViewController.UserNewNotificationViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.webpage.ShowPageListener;

public class GTSDK {
    /**
     * Preference key under which setUserGame stores the Gson JSON of a GameUser and getUserGame
     * reads it back.
     */
    public static String USER_GAME_KEY = "USER_GAME_KEY";
    
    /**
     * Callback for INIT; in the shown code only onComplete is called, once, when the shared
     * instance is first created.
     */
    public interface GTSDKListener {
        void onComplete();
        void onFail(int errorCode, String message);
    }
    
    /**
     * Stored by close(FinishActivityCallback) just before the activity is finished, so it is set
     * even when no activity is current.
     */
    public FinishActivityCallback mFinishActivityCallback;
    /**
     * Timer that runs GetConfigProcessTimer; each run schedules the next run on this same timer,
     * after both success and failure, so the config fetch repeats every reloadTime seconds.
     */
    private Timer getConfigTimer;

    /**
     * Registered with the Application in initMember so it receives every activity lifecycle
     * callback from then on.
     */
    public ActivityProvider activityProvider = new ActivityProvider();

    /**
     * System display density, set in initMember; presentController multiplies it by 340 for the
     * card width in pixels, e.g. density 2.0 gives 680.
     */
    public float density;
    public GameInfo gameInfo;

    /**
     * Static count of consecutive failed FilterIP requests, shared by every requestCSCountry call;
     * a failure is retried automatically while the count is at most FILTER_IP_REQUEST_TIMES.
     */
    private static int requestFilterIPTimes = 0;
    private static int FILTER_IP_REQUEST_TIMES = 3;
    
    public static int CODE_PERMISSION_DENY = -1;
    /**
     * The singleton created by INIT; most methods dereference it without a null check.
     */
    public static GTSDK shared;
    public static GTLifecycleListener gtLifecycleListener;
    /**
     * Chosen by setupTranslateAdapter; while it is null, translate hands back the message
     * unchanged.
     */
    private static TranslateAdapter translateAdapter;
    /**
     * FirebaseRemoteConfig instance, held as Object because it is obtained by reflection; it stays
     * null when that class cannot be loaded.
     */
    private Object remoteConfig;
    /**
     * Stack of presented controllers; the last element is the visible one and the ones below have
     * their views set to GONE.
     */
    private ArrayList<ViewController> controllers;

    /**
     * In seconds: 10 * 60 = 600, the interval used when a config response has no reload_time.
     */
    private long DEFAULT_GET_CONFIG_TIME = 10 * 60;
    private long reloadTime = DEFAULT_GET_CONFIG_TIME;
    
	/**
	 * Ping timers of the current config round. Every access synchronizes on the list itself,
	 * because the config callback and each PingProcessTimer run on different threads.
	 */
	ArrayList<Timer> pingTimers = new ArrayList<Timer>();
    
	private String CHECK_LATENCY_URL = "https://check-latency.example";

	/**
	 * Sent as the Authorization header on both the config request and the latency report.
	 */
	private String CHECK_LATENCY_KEY = SecurityHelper.getLatencyKey();

    /**
     * True while a MainActivity instance is current.
     */
    private static boolean isRunning() {
        return MainActivity.currentActivity!=null;
    }

    public static String getVersion() {
        return "2.3.32";
    }

    /**
     * Only the first call creates and initializes the instance and then calls onComplete; later
     * calls return at once, without re-initializing and without calling the listener.
     */
    public static void INIT(Activity activity, ArrayList<String> list, GTSDKListener gtsdkListener) {
        if (GTSDK.shared == null) {
            GTSDK.shared = new GTSDK();
            GTSDK.shared.initMember(activity);
            gtsdkListener.onComplete();
        }
    }

    /**
     * A saved login type of 0 means nothing is stored, giving null. Otherwise the user is loaded
     * for that type and its id is cut to the part before the first '-', e.g. "123-abc" becomes
     * "123". It reads storage on each call, so callers that call it several times load the user
     * each time.
     */
    public static UserInfo currentUserInfo() {
        int savedUserType = Utils.loadInt("lastLoginType");
        if (savedUserType == 0) { return null; }
        UserInfo userData = UserInfo.loadUserWithType(savedUserType);
        if (userData != null) {
            userData.userId = userData.userId.split("-")[0];
        }
        return userData;
    }

    /**
     * Calls fetchAndActivate by reflection on remoteConfig, which initMember must have set. On
     * success it reads every key from getAll and fetches each value through getString, so the
     * listener gets a map of strings. A failed task calls onFail; a reflection error is caught
     * silently, and then neither callback runs.
     */
    private void fetchConfig(final RemoteConfigListener listener) {
        try {

            Class<?> aClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            Method fetchAndActiveMethod = aClass.getMethod("fetchAndActivate");
            final Task<Boolean> aTask = (Task<Boolean>) fetchAndActiveMethod.invoke(remoteConfig);

            aTask.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        try {
                            Method getAllMethod = aClass.getDeclaredMethod("getAll");
                            final Method getStringMethod = aClass.getDeclaredMethod("getString", String.class);
                            Map<String, ?> allConfigs = (Map<String, ?>) getAllMethod.invoke(remoteConfig);
                            final Map<String, String> remoteConfigs = new HashMap<String, String>();
                            // Each value goes through getString, so the map holds strings whatever
                            // type the config stored.
                            for (String key : allConfigs.keySet()) {
                                String value = (String) getStringMethod.invoke(remoteConfig, key);
                                remoteConfigs.put(key, value);
                            }
                            listener.onSuccess(remoteConfigs);
                        }
                        catch (NoSuchMethodException e) {
                        }
                        catch (IllegalAccessException e2) {
                        }
                        catch (InvocationTargetException ex) {}
                    }
                    else {
                        Log.d("GTSDK", "failed");
                        listener.onFail();
                    }
                }
            });
        }
        catch (ClassNotFoundException e3) {
        }
        catch (NoSuchMethodException e) {}
        catch (IllegalAccessException e2) {}
        catch (InvocationTargetException ex2) {}
    }

    /**
     * Hides the HUD, empties the stack and finishes the activity; when no MainActivity is current
     * nothing happens, and the stack is left as it is.
     */
    public void close() {
        if (MainActivity.currentActivity != null) {
            hideHud();
            controllers.clear();
            MainActivity.currentActivity.finish();
        }
    }
    
    /**
     * Like close(), but it also clears s_loginChannels on every login controller in the stack
     * before the stack is emptied, and overridePendingTransition(0, 0) removes the exit animation.
     */
    public void close(FinishActivityCallback listener) {
        mFinishActivityCallback = listener;
        if (MainActivity.currentActivity != null) {
            hideHud();
            for (int i=0; i<controllers.size(); i++) {
                if(controllers.get(i) instanceof BaseLoginViewController){
                    BaseLoginViewController loginVC = (BaseLoginViewController)controllers.get(i);
                    loginVC.s_loginChannels = null;
                }
            }
            controllers.clear();
            MainActivity.currentActivity.finish();
            MainActivity.currentActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Card-style push: the previous top view is hidden with GONE, not removed, and the keyboard is
     * dismissed from its window. The target is then centered at 340 dp wide with wrapped height,
     * and the window background is made transparent. The target is pushed last, so
     * currentViewController returns it.
     */
    public void presentController(final ViewController target_vc) {
  
        // This is -1 for an empty stack, which skips the hide step.
        int lastIndexViewController = controllers.size() - 1;
        if (lastIndexViewController >= 0) {
        	View lastView = controllers.get(lastIndexViewController).getView();
        	lastView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(lastView.getWindowToken(), 0);
        }

        View targetView = target_vc.getView();
        int width =  (int)(density * 340);
        RelativeLayout.LayoutParams relaParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relaParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(targetView, relaParams);

        // Of the three present methods, only this one changes the window background.
        MainActivity.currentActivity.getWindow().setBackgroundDrawableResource(R.color.background_transparent);

        controllers.add(target_vc);
    }

    /**
     * Same stacking as presentController, but the view fills the parent minus 20 on each side.
     * Those margins are raw pixels, not scaled by density. The window background is left as it is.
     */
    public void presentControllerFullUI(final ViewController target_vc){
    	
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
        	View lastView = controllers.get(lastIndex).getView();
        	lastView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(lastView.getWindowToken(), 0);
        }

        View targetView = target_vc.getView();

        RelativeLayout.LayoutParams relaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // On a density of 3.0 these 20 pixels are about 6.7 dp, so the visible margin shrinks on
        // denser screens.
        relaParams.setMargins(20, 20, 20, 20);
        relaParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        MainActivity.currentActivity.addView(targetView, relaParams);

        controllers.add(target_vc);
    }

    /**
     * Same stacking as the other present methods, with the view filling the whole parent and no
     * margins; showWebView uses it.
     */
    public void presentControllerFullUIWithoutMargin(final ViewController target_vc){
    	
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
        	View lastView = controllers.get(lastIndex).getView();
        	lastView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(lastView.getWindowToken(), 0);
        }

        View targetView = target_vc.getView();
        RelativeLayout.LayoutParams relaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relaParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(targetView, relaParams);

        controllers.add(target_vc);
    }

    /**
     * Pops the top controller: hides the keyboard, removes its view from the activity, then makes
     * the controller below visible again. When nothing is left below, it calls close, which
     * finishes the activity.
     */
    public void dismissController() {
        ArrayList<ViewController> list = controllers;
        int lastIndex = list.size() - 1;
        if (lastIndex >= 0) {
        	View targetView = list.get(lastIndex).getView();
        	InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        	if(imm != null){
        		imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
        	}
            MainActivity.currentActivity.removeView(targetView);
            list.remove(lastIndex);
        }


        // After the removal, lastIndex points at the new top. E.g. with 2 controllers, index 1 is
        // removed and index 0 is shown; with 1, it becomes -1 and close runs. An already empty
        // stack also ends at -2 and closes.
        lastIndex--;
        if (lastIndex >= 0) {
            list.get(lastIndex).getView().setVisibility(View.VISIBLE);
        }
    
        if (lastIndex < 0) {
            GTSDK.shared.close();
        }
    }

    /**
     * Top of the stack, or null when nothing is presented.
     */
    public ViewController currentViewController() {
        int lastIndex = controllers.size() - 1;
        if (lastIndex >= 0) {
            return controllers.get(lastIndex);
        }
        return null;
    }
    
    /**
     * Forwards to MainActivity only while one is current; otherwise it does nothing.
     */
    public void showHub() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.showHub();
        }

    }
    public void hideHud() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.hideHub();
        }
    }

    /**
     * Order matters here: Utils gets the activity and Log is set up first because the later
     * helpers read them, and gameInfo must be parsed from the GTSDK.json asset before AppsFlyer,
     * Utils.setupData and the managers use its keys and ids.
     */
    public void initMember(Activity activity) {
        Utils.setActivity(activity);
        Log.setup();
        activity.getApplication().registerActivityLifecycleCallbacks(this.activityProvider);
        this.controllers = new ArrayList<ViewController>();

        this.gameInfo = new GameInfo(Utils.assetReadJson("GTSDK.json"));
        Utils.printLog(this.gameInfo.toString());
        
        AppsFlyerLib.getInstance().init(this.gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity.getApplication());
        // Debug logging is turned on only when Log allows it, and AIHelp and Facebook are touched
        // only after Utils.isClass finds them, because both are optional dependencies.
        if(Log.IS_LOG_ENABLE){
        	AppsFlyerLib.getInstance().setDebugLog(true);
	        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
		        AIHelpSupport.enableLogging(true);
	        }
	        if(Utils.isClass("com.facebook.FacebookSdk")){
	        	FacebookSdk.setIsDebugEnabled(true);
	        	FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	        }
        }
        
        AppsFlyerLib.getInstance().init(this.gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());
        // Logs an "installation" event that carries the game id under the same key.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("installation", this.gameInfo.gameID);
        AppsFlyerLib.getInstance().logEvent(activity, "installation",eventValue);
        
        // Taken from Resources.getSystem, so it is the system display density rather than one from
        // the activity's own resources.
        this.density = Resources.getSystem().getDisplayMetrics().density;
        Utils.setupData(this.gameInfo);
        VersionControl.START(activity);
        GTSocialManager.INIT(activity);
        GTPaymentManager.init();
        GTAnalytics.init(activity);
        sendLogOpenApp(activity);
        
        FirebaseApp.initializeApp(activity);

        // Language choice: a saved USER_LANGUAGE wins, then the IP-based language, then the
        // device's default locale; the result is saved through LocaleHelper.
        String language = Utils.loadString("USER_LANGUAGE");

        if (!TextUtils.isEmpty(language)) {
            LocaleHelper.saveLanguage(Utils.getActivity(), language);
        } else {
            String lang = Utils.getIPLanguage();

            if (TextUtils.isEmpty(lang)) {
                lang = Utils.convertDisplayLanguage(Locale.getDefault());
            }
            LocaleHelper.saveLanguage(Utils.getActivity(), lang);
        }

		// ping only schedules a Timer at delay 0, so the config request itself runs on that
		// Timer's thread; this Thread keeps even the Timer's creation off the calling thread.
		new Thread(new Runnable() {
			public void run() {

				ping();

			}
		}).start();
		
        // Observes the lifecycle of the whole process, not of one activity, and is kept in a
        // static field.
        gtLifecycleListener = new GTLifecycleListener(activity);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);
        
        // Firebase Remote Config is optional, so it is set up through reflection
        try {
            Class<?> aClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            this.remoteConfig =  aClass.getMethod("getInstance").invoke(null);

            Class<?> aSettingClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");
            Class<?> aSettingBuilder = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");
            Object remoteConfigBuilder = aSettingBuilder.getDeclaredConstructor().newInstance();
            Method minimumFetchInterval = aSettingBuilder.getDeclaredMethod("setMinimumFetchIntervalInSeconds", Long.TYPE);
            Method buildSetting = aSettingBuilder.getDeclaredMethod("build");
            // A minimum fetch interval of 0 seconds lets every fetchAndActivate go to the server
            // instead of returning cached values. Any exception in this block, including a missing
            // class, is ignored.
            minimumFetchInterval.invoke(remoteConfigBuilder, 0);
            final Object aSetting = buildSetting.invoke(remoteConfigBuilder);

            aClass.getMethod("setConfigSettingsAsync", aSettingClass).invoke(this.remoteConfig, aSetting);
        }
        catch (Exception ex) {}
        
      //aihelp
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){

            // AIHelp language: the saved USER_LANGUAGE, else the country language from the cached
            // IP response, else "en", then mapped to AIHelp's code by convertAIHelpLanguage.
            String lang = Utils.loadString("USER_LANGUAGE");
            if (TextUtils.isEmpty(lang)) {
                IPInfo ipinfo = (IPInfo)Utils.loadModel("RESPONSEIP", IPInfo.class);
                if (ipinfo != null) {
                    lang = Utils.convertLanguage(ipinfo.country_language);
                } else {
                    lang = "en";
                }
            }

            String aiHelpAppKey = shared.gameInfo.aiHelpAppKey;
            String aiHelpDomain = shared.gameInfo.aiHelpDomain;
            String aiHelpAppId = shared.gameInfo.aiHelpAppId;

            lang = Utils.convertAIHelpLanguage(lang);

            // AIHelp is initialized only when the app key, domain and app id are all non-empty;
            // otherwise this block does nothing more.
            if(!TextUtils.isEmpty(aiHelpAppKey) && !TextUtils.isEmpty(aiHelpDomain) && !TextUtils.isEmpty(aiHelpAppId)) {
                AIHelpSupport.init(activity, aiHelpAppKey, aiHelpDomain, aiHelpAppId, lang);

                AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback(){
                    public void onAIHelpInitialized() {
                        if(Log.IS_LOG_ENABLE){
                            AIHelpSupport.enableLogging(true);
                        }
                        Utils.printLog("AI Helper is prepared now.");
                    }
                });
            }
        }
        
        
        // Get Firebase id
        if(Utils.isClass("com.google.firebase.iid.FirebaseInstanceId")) {
            // The token arrives asynchronously, possibly after initMember has returned; it is
            // saved through Utils and also given to AppsFlyer as the uninstall token.
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String deviceToken = instanceIdResult.getToken();
                        android.util.Log.d("GTSDK", "Device Token: " + deviceToken);
                        Utils.saveDeviceToken(Utils.getActivity(), deviceToken);
                        
                        AppsFlyerLib.getInstance().updateServerUninstallToken(Utils.getActivity(), deviceToken);
                    }
            });
        }
    }

    /**
     * Starts the config loop on a new Timer at delay 0; getConfigTimer is replaced on each call.
     */
    private void ping(){
        getConfigTimer = new Timer();
        getConfigTimer.schedule(new GetConfigProcessTimer(), 0);
	}
    
	/**
	 * Posts one ping result as raw JSON with the Authorization header: the game code, a timestamp,
	 * reply fixed at "1", the parsed ping JSON as a string, and the target host. Both outcomes are
	 * only logged.
	 */
	private void latencyTracking(JSONObject pingResult, PingInfo pingInfo) {
		String url = CHECK_LATENCY_URL+"/latency_tracking/v2/push";
        Map<String, String> header = new HashMap<String,String>();
        header.put("Authorization", CHECK_LATENCY_KEY);
        Map<String, String> data = new HashMap<String,String>();
		data.put("code", GTSDK.shared.gameInfo.gameID);
		data.put("ping_time",Utils.getTimeStamp());
		data.put("reply", "1");
		data.put("ping_result", pingResult.toString());
		data.put("ping_host", pingInfo.mName);
        
		Request.postHeaderRawJSON(url, header, data, new RequestListener() {

            @Override
            public void fail(Error error) {
            	Log.d("GTSDK_LOG", error.getMessage());
                
            }
            @Override
            public void success(JSONObject response) {
            	Log.d("GTSDK_LOG", response.toString());
            }
        });
	}

    /**
     * Sends the open-app log. The advertising id comes from Utils.getAdvertisingID, else the saved
     * "GAID" value, else an empty string; the idfa field reads getAdvertisingID directly without
     * that fallback. iid and device_id both come from DeviceUtil.getIID, and a null AppsFlyer UID
     * is sent as "".
     */
    private void sendLogOpenApp(Activity activity){
        String token = Utils.getAdvertisingID();
        String device_token = Utils.loadDeviceToken();
        
        if (TextUtils.isEmpty(token)){
            if(!TextUtils.isEmpty(Utils.loadString("GAID"))){
                token = Utils.loadString("GAID");
            }else{
                token = "";
            }           
        }

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("device_token",device_token);
        map.put("do",   "Log.writeLogOpenApp");
        map.put("os", Build.VERSION.RELEASE);
        map.put("device", Build.MODEL);
        map.put("advertising_id", token);
        map.put("sdk_version", getVersion());
        map.put("device_os", "android");
        map.put("game_version", GTSDK.shared.gameInfo.gameVersion);
        map.put("package_name", activity.getPackageName());
        map.put("iid", DeviceUtil.getIID(activity));
        map.put("device_id", DeviceUtil.getIID(activity));
        map.put("idfv", "");
        map.put("idfa", Utils.getAdvertisingID());

        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        if(uid == null){
            map.put("appFlyer_id", "");
        }else{
            map.put("appFlyer_id", uid);
        }       
        
		Request.sendLog("/", map, new RequestListener() {
            @Override
            public void fail(Error error) {
                Utils.printLog(error.getMessage());
            }
            @Override
            public void success(JSONObject response) {
                Utils.printLog("Successfully sent log ===> 'writeLogOpenApp'");
            }
        });
    }

    /**
     * Opens MainActivity and, once it is ready, shows the url in a margined full-screen web
     * controller. When the page completes, the listener is told first and then the activity is
     * closed; errors get no callback.
     */
    private static void showPage(Activity act, final String url, final ShowPageListener pageListener) {
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            public void onReady() {
                UserNotificationViewController controller = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                    public void onComplete() {
                        pageListener.onComplete();
                        GTSDK.shared.close();
                    }
                    public void onError(Error error) {
                    }
                });
                GTSDK.shared.presentControllerFullUI(controller);
            }
        });
    }
    /**
     * Same flow as showPage, but with the gt_new_webview layout and presented without margins.
     */
    private static void showWebView(Activity act, final String url, final ShowPageListener pageListener){
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            public void onReady() {
                UserNewNotificationViewController controller = new UserNewNotificationViewController(R.layout.gt_new_webview, url, new UserNotificationListener() {
                    public void onComplete() {
                        pageListener.onComplete();
                        GTSDK.shared.close();
                    }
                    public void onError(Error error) {
                    }
                });
                GTSDK.shared.presentControllerFullUIWithoutMargin(controller);
            }
        });
    }
    /**
     * A missing user id or login type is reported through Utils.throwException, and the method
     * returns before any UI opens. Otherwise MainActivity opens, the country is resolved, and only
     * then is the support page built, because its URL needs country_login.
     */
    public static void showCustomerSuppport(final Activity act, final CustomerSupportInfo info, final CustomerSupportListener supportListener){
        if (TextUtils.isEmpty(info.getUserId()) || TextUtils.isEmpty(info.getLoginType()) )  {
            Utils.throwException(new Exception(Utils.USER_INFO_EXCEPTION_MESSAGE));
            return;
        }
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                getCSCountry(new FilterIPCSListener() {
                    @Override
                    public void onSuccess() {
                        handleCustomerSupport(info, supportListener);
                    }
                });

            }
        });
    }

    /**
     * Uses the IP response cached under "RESPONSEIP" when present, with no network call; otherwise
     * it requests one. Both paths copy country name, code and login country into gameInfo and set
     * the default language: the converted country language when it is supported, else "en". Only
     * success is reported; failures are handled inside requestCSCountry.
     */
    private static void getCSCountry(final FilterIPCSListener listener){
        //check IP
        Utils.printLog("check IP");

        IPInfo ipinfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);
        if (ipinfo!=null) {

            shared.hideHud();
            GTSDK.shared.gameInfo.country.name = ipinfo.country;
            GTSDK.shared.gameInfo.country.country_code = ipinfo.country_code;
            GTSDK.shared.gameInfo.country.country_login = ipinfo.country_login;
            if(Utils.checkSupportLanguage(ipinfo.country_language)){
                GTSDK.shared.gameInfo.language.Default = Utils.convertLanguage(ipinfo.country_language);
            }else{
                GTSDK.shared.gameInfo.language.Default= "en";
            }
             listener.onSuccess();
        }else{
            requestCSCountry(listener);
        }

    }

    /**
     * Requests the caller's country. On failure the counter goes up and the request repeats at
     * once while the counter is at most 3, so from 0 failures 1 to 3 retry and the fourth shows an
     * alert with a retry button. The counter is then set to 1, so after an alert two more
     * automatic retries run before the next alert.
     */
    private static void requestCSCountry(final FilterIPCSListener listener) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("do", "FilterIP.active");
        data.put("os", "android");
        data.put("package_name", Utils.getActivity().getPackageName());
        data.put("network", "");
        data.put("pay_3", "");
        data.put("sdk_version", GTSDK.getVersion());

        Request.post(Utils.getRootURL(), data, new RequestListener() {
            @Override
            public void fail(Error error)  {
            	requestFilterIPTimes++;
            	
                if (requestFilterIPTimes <= FILTER_IP_REQUEST_TIMES){
                    android.util.Log.d("GTSDK_LOG", "requestCountry: " + requestFilterIPTimes);
                    requestCSCountry(listener);
                } else {
                    requestFilterIPTimes = 1;
                    
                    Utils.showAlert(Utils.getString(R.string.notice), error.getMessage(), Utils.getString(R.string.retry), new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            requestCSCountry(listener);
                        }
                    });
                }
            }

            @Override
            public void success(JSONObject response) {
                // The response is cached under "RESPONSEIP", so later getCSCountry calls skip the
                // network.
                IPInfo ipinfo = new IPInfo(response);
                GTSDK.shared.gameInfo.country.name = ipinfo.country;
                GTSDK.shared.gameInfo.country.country_code = ipinfo.country_code;
                GTSDK.shared.gameInfo.country.country_login = ipinfo.country_login;
                if(Utils.checkSupportLanguage(ipinfo.country_language)){
                    GTSDK.shared.gameInfo.language.Default = Utils.convertLanguage(ipinfo.country_language);
                }else{
                    GTSDK.shared.gameInfo.language.Default= "en";
                }
                Utils.saveModel(ipinfo, "RESPONSEIP");
                listener.onSuccess();
            }
        });
    }

    /**
     * Builds the signed support URL. accountType joins the login type and country_login with "_",
     * e.g. "guest" and "A" give "guest_A". The signature covers the user id, accountType and the
     * timestamp, and the same timestamp is sent as ts. Role name, guild and content go through
     * Uri.encode; the other values are inserted as they are.
     */
    private static void handleCustomerSupport(CustomerSupportInfo info, final CustomerSupportListener supportListener) {
        String accountType = info.getLoginType() + "_" + GTSDK.shared.gameInfo.country.country_login;
        String timeStamp = Utils.getTimeStamp();
        String lang = Utils.getCsLanguage();

        String signature = SecurityHelper.createSignature(new String[]{info.getUserId(), accountType, timeStamp});

        String service_url = Utils.getRootURL() + "/?do=Cskh.show" + "&token=" + Utils.loadDeviceToken() + "&accType=" + accountType + "&userId=" + info.getUserId() + "&os=android&packageName=" + Utils.getActivity().getApplicationContext().getPackageName() + "&deviceId=" + Utils.getDeviceID() + "&rolename=" + Uri.encode(info.getRoleName()) + "&level=" + info.getLevel() + "&guild=" + Uri.encode(info.getGuild()) + "&content=" + Uri.encode(info.getContent()) + "&serverid=" + info.getServerId() + "&sig=" + signature + "&ts=" + timeStamp + "&gameID=" + GTSDK.shared.gameInfo.gameID + "&lang=" + lang + "&country_login=" + GTSDK.shared.gameInfo.country.country_login;

        Utils.printLog(service_url);

        UserNotificationViewController controller = new UserNotificationViewController(R.layout.gt_webview, service_url, new UserNotificationListener() {
            public void onComplete() {
                supportListener.onComplete();
                GTSDK.shared.close();
            }

            public void onError(Error error) {
            }
        }, true);

        GTSDK.shared.presentControllerFullUI(controller);
    }

    /**
     * Needs a logged-in user; otherwise the listener gets onError with the loginFirst text and no
     * UI opens. The signature covers the game id, role, level, guild, server, user id, account
     * type, the country object's string form and the role id, each followed by '#', and ends with
     * the game's secret key; the role id is also sent in the URL.
     */
    private static void showUserNotification(Activity act, final UserNotificationInfo info, final UserNotificationListener userNotificationListener) {
        UserInfo userInfo = currentUserInfo();
        if(userInfo!=null){
	        Utils.setActivity(act);
	        MainActivity.show(act, new MainActivity.MainActivityStatus() {
	            public void onReady() {
	                String accountType = UserInfo.stringType(userInfo.type) + "_" + GTSDK.shared.gameInfo.country.country_login;
	                String timeStamp = Utils.getTimeStamp();
	
	                String signature = SecurityHelper.createSignature(new String[]{"#" + GTSDK.shared.gameInfo.gameID + "#", info.getRoleName() + "#", info.getLevel() + "#", info.getGuild() + "#", info.getServerId() + "#", userInfo.userId + "#", accountType + "#", GTSDK.shared.gameInfo.country + "#", info.getRoleId() + "#", GTSDK.shared.gameInfo.secrectKey});
	                String service_url = Utils.getRootURL() + "/?do=WebView.show" + "&token=" + Utils.loadDeviceToken() + "&accType=" + accountType + "&userId=" + userInfo.userId + "&os=android&packageName=" + Utils.getActivity().getPackageName() + "&deviceId=" + Utils.getDeviceID() + "&rolename= " + Uri.encode(info.getRoleName()) + "&level=" + info.getLevel() + "&guild=" + Uri.encode(info.getGuild()) + "&roleID=" + info.getRoleId() + "&serverid=" + info.getServerId() + "&sig=" + signature + "&ts=" + timeStamp + "&gameID=" + GTSDK.shared.gameInfo.gameID;
	
	                UserNotificationViewController controller = new UserNotificationViewController(R.layout.gt_webview, service_url, new UserNotificationListener() {
	                    public void onComplete() {
	                        userNotificationListener.onComplete();
	                        GTSDK.shared.close();
	                    }
	
	                    public void onError(Error error) {
	                    }
	                });
	
	                GTSDK.shared.presentControllerFullUI(controller);
	            }
	        });
        }else{
        	userNotificationListener.onError(new Error(act.getString(R.string.loginFirst)));
        }
    }

    /**
     * Copies each map entry into a JSONObject and passes it to GTAnalytics.sendLogDPSDK. If put
     * throws, for example on a null key, the stack trace is printed and the event is not sent.
     */
    public static void sendLog(HashMap<String, String> map) {
        ArrayList<String> keyList = new ArrayList<String>(map.keySet());

        JSONObject param = new JSONObject();

        try {
        	
        	for(String key : keyList) {
        		 param.put(key,  map.get(key));
			}
    
            GTAnalytics.getInstance().sendLogDPSDK(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Success-only callback for country lookup; requestCSCountry retries or alerts on failure
     * instead of reporting it.
     */
    private interface FilterIPCSListener {
        void onSuccess();
    }


    /**
     * One round of the config loop, run on getConfigTimer. It posts the game code; on failure it
     * reschedules after the last known reloadTime. On success it cancels the old ping timers,
     * reads the new reload_time, reschedules itself, then starts new ping timers. Since both
     * branches reschedule, the loop keeps repeating.
     */
    class GetConfigProcessTimer extends TimerTask {
        
        @Override
        public void run() {
            String url = CHECK_LATENCY_URL+"/config/v2/get";
            Map<String, String> header = new HashMap<String,String>();
            header.put("Authorization", CHECK_LATENCY_KEY);
            Map<String, String> data = new HashMap<String,String>();
            data.put("code", GTSDK.shared.gameInfo.gameID);
            Request.postHeaderRawJSON(url, header, data, new RequestListener() {

                @Override
                public void fail(Error error) {
                	getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime*1000);
                
                	Log.d("GTSDK_LOG", error.getMessage());
                    
                }
                @Override
                public void success(JSONObject response) {
                	
                    // The old timers are cancelled and the list cleared under the lock before new
                    // ones are added, so a PingProcessTimer still running sees its timer gone and
                    // does not reschedule.
                    synchronized (pingTimers) {
                        for(int i = 0; i < pingTimers.size(); i++ ){
                            Timer timer = pingTimers.get(i);
                            if(timer!=null){
                            	timer.cancel();
                            	timer.purge();
                            }
                        }

                        pingTimers.clear();
                    }

                    // reload_time is in seconds, e.g. 300 schedules the next run after 300000 ms;
                    // when it is missing, 600 seconds is used.
                    reloadTime = response.optLong("reload_time",DEFAULT_GET_CONFIG_TIME);
                    getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime*1000);

                	JSONArray target = response.optJSONArray("target");
                    if(target != null){
                        for (int i = 0; i < target.length(); i++) {
                            PingInfo pingInfo = new PingInfo();
                            JSONObject targetInfo = target.optJSONObject(i);
                            if(targetInfo!=null){
                                pingInfo.mID = targetInfo.optInt("id");
                                pingInfo.mName = targetInfo.optString("name");
                                pingInfo.period = targetInfo.optLong("period");
                                // The period arrives in seconds and is stored in milliseconds,
                                // e.g. 5 becomes 5000, which PingProcessTimer passes to schedule.
                                pingInfo.period = pingInfo.period*1000;
                                pingInfo.packetSize = targetInfo.optInt("packet_size");
                                pingInfo.packet = targetInfo.optInt("packet");
                                pingInfo.ping = targetInfo.optInt("ping");
                                // Only targets with ping == 1 and a host that passes the check get
                                // their own Timer. Each timer is tracked in pingTimers so the next
                                // refresh can cancel it.
                                if(pingInfo.ping==1 && isValidPingHost(pingInfo.mName)){
                                    Timer timer = new Timer();
                                    timer.schedule(new PingProcessTimer(pingInfo ,timer), 0);
                                    synchronized (pingTimers) {
                                        pingTimers.add(timer);
                                    }
                                }

                            }

                        }
                    }
                }
            });
            
        }
    }
	/**
	 * Accepts only a non-null, non-empty name made of letters, digits, '.', '_', ':' and '-' that
	 * does not start with '-'. The name is joined into a ping command line, where a leading '-'
	 * would be read as an option.
	 */
	private static boolean isValidPingHost(String host) {
		return host != null
				&& !host.startsWith("-")
				&& host.matches("[A-Za-z0-9._:-]+");
	}

	/**
	 * Pings one target, posts the result, then reschedules itself on its own Timer every period
	 * milliseconds for as long as that Timer is still in pingTimers.
	 */
	class PingProcessTimer extends TimerTask {
        
		private PingInfo pingInfo;
		private Timer timer;
        public PingProcessTimer(PingInfo pingInfo, Timer timer) {
			this.pingInfo = pingInfo;
			this.timer = timer;
		}

		@Override
        public void run() {
			  // With packet 4 and packetSize 56 the command is "ping -c 4 -s 56 -W 100 <host>".
			  // The call blocks this timer's thread until ping ends, and PingParser turns the text
			  // into the JSON that latencyTracking posts.
			  String outputPing = Utils.executeCmd("ping -c " + pingInfo.packet + " -s " + pingInfo.packetSize + " -W 100 " + pingInfo.mName);
			  Log.d("GTSDK_LOG", "ping output:"+outputPing);
			  JSONObject jsonPing = PingParser.parse(outputPing);
			  latencyTracking(jsonPing, pingInfo);

			  // Reschedule only while this timer is still active
			  synchronized (pingTimers) {
				  if(pingTimers.contains(timer)) {
					  // A config refresh cancels every timer in pingTimers and then clears the list,
					  // under the same lock. Checking membership keeps this loop from rescheduling on
					  // a cancelled Timer, where schedule would throw IllegalStateException. Once its
					  // timer is dropped, the target stops being pinged.
					  timer.schedule(new PingProcessTimer(pingInfo, timer), pingInfo.period);
				  }
			  }
            
		}

	}
    /**
     * Only forwards to rateInApp.
     */
    private static void rating(final Activity activity){
        rateInApp(activity);

    }

    /**
     * Play in-app review: requests a ReviewInfo and, on success, launches the review flow with it.
     * Both the request outcome and the flow's end are only logged; a failed request is not
     * reported to the caller.
     */
    private static void rateInApp(final Activity activity) {

        final ReviewManager manager = ReviewManagerFactory.create(activity);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                    ReviewInfo reviewInfo = task.getResult();
                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> taskdone) {
                            android.util.Log.d("GTSDK_LOG", "task done");
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.

                    android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                }
            }
        });
    }

    /**
     * Builds a VIEW intent for "<url>?id=<package name>", e.g. url "market/details" with package
     * "com.example.game" gives "market/details?id=com.example.game". The flags open it without
     * history, as a new document in a separate task.
     */
    private static Intent rateIntentForUrl(final Activity activity, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, activity.getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Saves the current user's id with the given server and role ids as JSON under USER_GAME_KEY;
     * nothing is saved when there is no user or the id is empty.
     */
    private static void setUserGame(String serverId, String roleId) {
    	if(currentUserInfo()==null)
    		return;

        if (TextUtils.isEmpty(currentUserInfo().userId)) {
            return;
        }

        String userId = currentUserInfo().userId;
        GameUser info = new GameUser(userId, serverId, roleId);

        String userGame = new Gson().toJson(info);

        Utils.saveString(userGame, USER_GAME_KEY);
    }

    /**
     * Null when nothing is stored; otherwise Gson rebuilds the GameUser from the saved JSON.
     */
    private static GameUser getUserGame() {
    	String userGame = Utils.loadString(USER_GAME_KEY);
    	
    	if (TextUtils.isEmpty(userGame)) {
    		return null;
    	}

    	return new Gson().fromJson(userGame, GameUser.class);
    }


    /**
     * Type 2 selects the private adapter, 1 the free one, and any other value, including a missing
     * "type" (read as 0), the base TranslateAdapter. Each call replaces the adapter used before.
     */
    public static void setupTranslateAdapter(JSONObject info) {
        int type = info.optInt("type", 0);

        switch (type){
            case 2: {
                translateAdapter = new PrivateTranslateAdapter(info);
                break;
            }
            case 1: {
                translateAdapter = new FreeTranslateAdapter(info);
                break;
            }
            default: {
                translateAdapter = new TranslateAdapter(info);
                break;
            }
        }

    }

    /**
     * An empty source language is replaced with the current language. When the adapter asks for
     * tracking, a Translate event with the language and adapter type is sent first. Without an
     * adapter, the callback gets the original message at once, on the calling thread.
     */
    private static void translate(String message, String fromLanguage, TranslateCallback callback) {
        if (translateAdapter != null) {

            if (TextUtils.isEmpty(fromLanguage)) {
                fromLanguage = Utils.getCurrentLanguage();
            }

            if(translateAdapter.getTrackLog()){
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("EventType", "Translate");
                eventParams.put("TranslateLanguage", fromLanguage);
                eventParams.put("TranslateType", translateAdapter.getType());
                sendLog(eventParams);
            }


            translateAdapter.translate(message, fromLanguage, callback);
        } else {
            callback.onComplete(message);
        }
    }

    /**
     * Uses the current language as the source; when it is empty, the callback gets the message
     * unchanged and no adapter is called.
     */
    private static void translate(String message, TranslateCallback callback) {
        String currentLanguage = Utils.getCurrentLanguage();
        if (!TextUtils.isEmpty(currentLanguage)) {
            translate(message, currentLanguage, callback);
        } else {
            callback.onComplete(message);
        }
    }

    /**
     * This and the next three wrappers pass fixed AppsFlyer event names, such as "af_login", to
     * appsflyerCustomEvent.
     */
    private static void appsflyerEventLogin(Activity act, Map<String, Object> param){
        appsflyerCustomEvent(act, "af_login", param);
    }

    private static void appsflyerEventCompleteRegistration(Activity act, Map<String, Object> param){
        appsflyerCustomEvent(act, "af_complete_registration", param);
    }

    private static void appsflyerEventLevelAchieved(Activity act, Map<String, Object> param){
        appsflyerCustomEvent(act, "af_level_achieved", param);
    }

    private static void appsflyerEventTutorialCompletion(Activity act, Map<String, Object> param){
        appsflyerCustomEvent(act, "af_tutorial_completion", param);
    }

    /**
     * Adds the user, country and version fields to the caller's map, then logs the event with that
     * same map.
     */
    public static void appsflyerCustomEvent(Activity act, String eventName, Map<String, Object> param){
        Map<String, Object> eventValue = customAppsflyerParams(param);

        AppsFlyerLib.getInstance().logEvent(act, eventName, eventValue);
    }

    /**
     * Writes into the given map and returns it, so the caller's map is changed too. With no user,
     * the id and type are empty strings. Country fields are added only when shared, gameInfo and
     * country all exist, and the game version only when gameInfo does.
     */
    private static Map<String, Object> customAppsflyerParams(Map<String, Object> param){

        if (GTSDK.currentUserInfo() != null) {
            param.put("vng_ge_user_id", GTSDK.currentUserInfo().userId);
            param.put("vng_ge_user_type", GTSDK.currentUserInfo().getLoginCodeType());
        } else {
            param.put("vng_ge_user_id","");
            param.put("vng_ge_user_type","");
        }

        if(GTSDK.shared != null && GTSDK.shared.gameInfo != null){
            if(GTSDK.shared.gameInfo.country != null){
                param.put("vng_ge_country", GTSDK.shared.gameInfo.country.name);
                param.put("vng_ge_country_login", GTSDK.shared.gameInfo.country.country_login);
                param.put("vng_ge_country_code", GTSDK.shared.gameInfo.country.country_code);
            }

            param.put("vng_ge_game_version", GTSDK.shared.gameInfo.gameVersion);         
        }
        
        param.put("vng_ge_sdk_version", getVersion());
        
        return param;
    }

    /**
     * Needs a logged-in user with a non-empty id; otherwise an alert asks the player to log in and
     * nothing is sent. The user's id, display name and login type are combined with the given role
     * data and extra info into an AIHelpUserInfo for the other overload.
     */
    public static void setAIHelpUser(Activity activity, String roleID, String roleName, String serverID, String userTags, JSONObject extraInfo){
        Utils.setActivity(activity);

        String alertTitle = Utils.getString(R.string.notice);
        String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
        String confirmTitle = Utils.getString(R.string.ok);

        UserInfo userInfo = currentUserInfo();

        if(userInfo == null){
            Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            return;
        }

        if(TextUtils.isEmpty(userInfo.userId)){
            Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            return;
        }

        String userID = userInfo.userId;
        String displayName = userInfo.displayName;
        String loginType = UserInfo.stringType(userInfo.type);

        setAIHelpUser(activity, new AIHelpUserInfo.Builder()
                .setRoleID(roleID)
                .setRoleName(roleName)
                .setServerID(serverID)
                .setUserTags(userTags)
                .setUserID(userID)
                .setDisplayName(displayName)
                .setLoginType(loginType)
                .setCustomData(extraInfo)
                .build(activity));
    }

    /**
     * A null userInfo is ignored; otherwise its user config goes to AIHelpSupport.updateUserInfo.
     */
    public static void setAIHelpUser(Activity activity, AIHelpUserInfo userInfo){
        if (userInfo != null) {
            AIHelpSupport.updateUserInfo(userInfo.getUserConfig());
        }
    }

    /**
     * The flag picks bot or human support as the conversation intent.
     */
    @Deprecated
    public static void showAIHelpConversationWithBotEnable(Activity activity, boolean isBotEnabled) {
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                ConversationConfig.Builder config = new ConversationConfig.Builder();

                if (isBotEnabled) {
                    config.setConversationIntent(ConversationIntent.BOT_SUPPORT);
                }else{
                    config.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
                }

                AIHelpSupport.showConversation(config.build());
            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
        }
    }

    /**
     * Same guard as every AIHelp show method here: nothing happens when the AIHelp class is
     * absent, and when validateAIHelp fails, a login-needed alert is shown instead.
     */
    public static void showAIHelpConversation(Activity activity, vng.com.gtsdk.core.model.aiHelp.ConversationConfig config){
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                AIHelpSupport.showConversation(config.getConfig());
            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
        }
    }

    /**
     * Shows all FAQ sections with the conversation entry set to NEVER.
     */
    @Deprecated
    public static void showFAQ(Activity activity) {
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                AIHelpSupport.showAllFAQSections(new FaqConfig.Builder().setShowConversationMoment(ShowConversationMoment.NEVER).build());
            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
        }
    }

    public static void showAllFAQSections(Activity activity, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig){
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                AIHelpSupport.showAllFAQSections(faqConfig.getConfig());
            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
        }
    }

    public static void showFAQSection(Activity activity, String sectionID, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig){
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                AIHelpSupport.showFAQSection(sectionID, faqConfig.getConfig());
            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
        }
    }

    public static void showSingleFAQ(Activity activity, String faqID, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig){
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                AIHelpSupport.showSingleFAQ(faqID, faqConfig.getConfig());
            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
        }
    }

    /**
     * Opens the operation page titled "Support", with a conversation config that always shows the
     * human support button on the bot page.
     */
    @Deprecated
    public static void showOperation(Activity activity) {
    	if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                ConversationConfig conversationConfig = new ConversationConfig.Builder().setAlwaysShowHumanSupportButtonInBotPage(true).build();
                AIHelpSupport.showOperation(new OperationConfig.Builder().setConversationTitle("Support")
                        .setSelectIndex(Integer.MAX_VALUE).setConversationConfig(conversationConfig)
                        .build());

            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
    	}
    }

    public static void showOperation(Activity activity, vng.com.gtsdk.core.model.aiHelp.OperationConfig operationConfig){
        if(Utils.isClass("net.aihelp.init.AIHelpSupport")){
            if(validateAIHelp(activity)){
                AIHelpSupport.showOperation(operationConfig.getConfig());
            }else{
                String alertTitle = Utils.getString(R.string.notice);
                String alertMessage = Utils.getString(R.string.needLoginToUseFeatureMessage);
                String confirmTitle = Utils.getString(R.string.ok);
                Utils.showAlert(alertTitle, alertMessage, confirmTitle, null);
            }
        }
    }

    /**
     * Sets the activity in Utils before checking, so each show method updates it even when the
     * check fails; the result is whether an AIHelp user config exists.
     */
    private static boolean validateAIHelp(Activity activity){
        Utils.setActivity(activity);
        return AIHelpUserInfo.Builder.isExistConfig();
    }

    /**
     * Receives the translated text, or the original message when no translation is made.
     */
    public interface TranslateCallback {
        public void onComplete(String result);
    }

    /**
     * Callback stored by close(FinishActivityCallback).
     */
    public interface FinishActivityCallback {
        void onSuccess();
    }
}
