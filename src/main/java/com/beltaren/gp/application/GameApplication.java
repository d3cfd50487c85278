/*
 * Starts Adjust attribution tracking when the app process is created and keeps Adjust's session
 * state in step with activity lifecycle. onCreate runs the base application setup first.
 * initAdjust then builds an AdjustConfig from the token and environment held in string resources,
 * attaches listeners that only write callback payloads to the debug log, and starts the SDK. A
 * lifecycle callback object registered on the application forwards every activity's resume and
 * pause to Adjust, so no single activity has to do it.
 */
package com.beltaren.gp.application;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.eyougame.gamesdklib.R;
import com.eyougame.gp.application.BaseApplication;
import com.eyougame.gp.utils.LogUtil;

public class GameApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        initAdjust();
    }

    private void initAdjust() {
        // Both the app token and the environment come from string resources, so switching between
        // sandbox and production tracking needs a resource change rather than a code change.
        String appToken = getString(R.string.adjust_token);
        String environment = getString(R.string.adjust_mode);
        AdjustConfig config =
                new AdjustConfig(
                        this,
                        appToken,
                        environment
                );

        // Verbose level makes the SDK log each step, alongside the LogUtil lines written by the
        // listeners below.
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                LogUtil.d("Attribution callback called!");
                LogUtil.d("Attribution: " + attribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                LogUtil.d("Event success callback called!");
                LogUtil.d("Event success data: " + eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                LogUtil.d("Event failure callback called!");
                LogUtil.d("Event failure data: " + eventFailureResponseData.toString());
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                LogUtil.d("Session success callback called!");
                LogUtil.d("Session success data: " + sessionSuccessResponseData.toString());
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                LogUtil.d("Session failure callback called!");
                LogUtil.d("Session failure data: " + sessionFailureResponseData.toString());
            }
        });

        // Set your attribution deeplink callback.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                LogUtil.d("Deferred deep link callback called!");
                LogUtil.d("Deep link URL: " + deeplink);
                // Returning true lets Adjust open the deferred deep link itself after it is
                // logged; returning false would leave opening it to the app.
                return true; // Should Adjust try to open the URI or not.
            }
        });

        // Lets the SDK keep sending tracking packages while the app is in the background instead
        // of holding them until the next resume.
        config.setSendInBackground(true);

        Adjust.setPushToken(appToken, this);

        // Because these callbacks are registered on the application, they fire for every activity
        // in the process, including activities started later.
        registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());
    }

    /**
     * Adjust measures sessions from the onResume and onPause calls made here; the other hooks are
     * empty because the SDK needs nothing from them.
     */
    public static final class AdjustActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
