/*
 * Manages Firebase Cloud Messaging topic subscriptions for the game, and clears this app's shown
 * notifications when constructed. subscribeTopics swaps out a retired topic, optionally adds a
 * developer topic, picks a store-specific news topic, moves a monthly last-active topic, and
 * toggles a topic according to whether another package is installed. The current monthly topic
 * name is kept in SharedPreferences so the next call can unsubscribe the previous month before
 * subscribing the new one. unsubscribeTopics removes the fixed topics and the saved monthly one.
 */
package com.lorriro.scribbler.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.handlers.FIRCloudMessagingInterface;

import java.util.Calendar;

public class FIRCloudMessaging implements FIRCloudMessagingInterface {

    private Game game;
    private Context context;
    /**
     * SharedPreferences file name and key under which the last subscribed monthly topic name is
     * stored.
     */
    public static final String MONTHLY_SUBSCRIPTION_PREFS = "MONTHLY_SUBSCRIPTION";
    public static final String MONTHLY_SUBSCRIPTION_KEY = "MONTH";

    public FIRCloudMessaging(Context context, Game game){
        this.context = context;
        this.game = game;
        NotificationManager manager = (NotificationManager)(context.getSystemService(Context.NOTIFICATION_SERVICE));
        // cancelAll removes every notification this app is currently showing.
        manager.cancelAll();
    }

    @Override
    public void subscribeTopics() {
        // Order matters only for readability; each call is an independent subscribe or unsubscribe
        // request.
        unsubscribeDeprecated();
        subscribeDeveloper();
        if(game.isSamsungVersion()) {
            FirebaseMessaging.getInstance().subscribeToTopic("newsSamsung");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("newsGooglePlay");
        }

        subscribeLastActiveMonth();

        // Subscribed only while the checked package is absent, and unsubscribed once it is
        // present, so the topic follows the install state at each call.
        if(game.getInstallChecker().isInstalled("com.example.scribbleracer2")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sr2notinstalled");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("sr2notinstalled");
        }
    }

    private void unsubscribeDeprecated(){
        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
    }


    private void subscribeLastActiveMonth() {
        SharedPreferences prefs = context.getSharedPreferences(MONTHLY_SUBSCRIPTION_PREFS, Context.MODE_PRIVATE);
        // A null result means no monthly topic has been saved yet, so there is nothing to
        // unsubscribe.
        String savedMonth = prefs.getString(MONTHLY_SUBSCRIPTION_KEY, null);
        if (savedMonth != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(savedMonth);
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added; index 2 becomes month 3 and yields a topic
        // ending in "_3", with no zero padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        String topic = "last_active_" + year + "_" + month;
        // The new name is saved before subscribing, so the next call unsubscribes it even if it
        // matches the current month.
        prefs.edit().putString(MONTHLY_SUBSCRIPTION_KEY, topic).apply();
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    private void subscribeDeveloper() {
        // Any exception, including a failing advertising-id lookup or a null id, is swallowed, and
        // subscription carries on without the developer topic.
        try {
            final String devId = "DEVELOPER_ADVERTISING_ID";
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info.getId().equals(devId)) {
                FirebaseMessaging.getInstance().subscribeToTopic("test4DevOnly");
                Gdx.app.log("Debug", "dev subscribe to test4DevOnly");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void unsubscribeTopics() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("sr2notinstalled");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("newsSamsung");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("newsGooglePlay");
        SharedPreferences prefs = context.getSharedPreferences(MONTHLY_SUBSCRIPTION_PREFS, Context.MODE_PRIVATE);
        String savedMonth = prefs.getString(MONTHLY_SUBSCRIPTION_KEY, null);
        // The saved key is left in place, so a later subscribeTopics unsubscribes that topic again
        // before writing the new month.
        if (savedMonth != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(savedMonth);
        }
    }
}
