/*
 * Static helpers for an Android app: they build intents that open activities, the store page, the
 * dialer, maps, the browser, mail and share targets; they read screen and resource values; they
 * gate debug logging behind a static flag; they keep the ads-removed setting in the SETTINGS
 * preferences file; and they smooth float arrays. Every helper that opens an outside app catches
 * its own failures, so a missing target app ends in a toast, a log line or nothing rather than an
 * exception. Mail is sent in two steps: sendEmail picks a target app, possibly through a dialog,
 * and then sendEmailUsingSelectedEmailApp builds and fires the intent with any attachments.
 */
package com.lorriro.scribbler.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorriro.scribbler.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Read by log(). It stays false until enableLogging(true) is called, and because it is static
     * it is shared across the whole process.
     */
    private static boolean mLoggingEnabled = false;
    /**
     * The Message.what value that UIHandler turns into a toast.
     */
    public static final int MSG_SHOW_TOAST = 1;

    /**
     * The no-argument constructor binds this handler to the Looper of whichever thread first
     * initializes Utils, so handleMessage runs on that thread.
     */
    public static Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_SHOW_TOAST is handled; messages with any other what value are dropped
            // without effect.
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    Toast t = null;
                    // Senders must put a Context in obj and a string resource id in arg1. An arg2
                    // of 1 gives a long toast, and any other arg2 gives a short one.
                    Context c = (Context) msg.obj;
                    int resid = msg.arg1;
                    if (msg.arg2 == 1) {
                        t = Toast.makeText(c, resid, Toast.LENGTH_LONG);
                    } else {
                        t = Toast.makeText(c, resid, Toast.LENGTH_SHORT);
                    }
                    t.show();
                    break;
            }
        }
    };

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * result is the request code that is handed back to the caller's onActivityResult.
     */
    public static void startActivityForResult(Activity context, Class<?> cls, int result) {
        context.startActivityForResult(new Intent(context, cls), result);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as an application
     * context, start the activity.
     */
    public static void startActivityAsNewTask(Context context, Class<?> cls) {
        Intent i = new Intent(context, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent i = new Intent(context, cls);
        i.putExtras(extras);
        context.startActivity(i);
    }

    public static void startActivityForResult(Activity context, Class<?> cls, Bundle extras, int result) {
        Intent i = new Intent(context, cls);
        i.putExtras(extras);
        context.startActivityForResult(i, result);
    }

    /**
     * Opens the store listing for this app's own package through a market: URI. On a device with
     * no app for that scheme, it shows a long toast instead of throwing.
     */
    public static void startRateIt(Context context) {

        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the display density bucket to a scale factor: low density gives 0.75 and high gives
     * 1.5. Medium and every other density, for example 320 dpi, keep the default of 1.
     */
    public static float getDensityFactor(Activity context){

        float density_factor = 1f;

        switch(getDensity(context)){

            case DisplayMetrics.DENSITY_LOW:
                density_factor = 0.75f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density_factor = 1.5f;
                break;
        }

        return density_factor;

    }

    /**
     * Fills a fresh DisplayMetrics from the activity's default display and returns its densityDpi,
     * for example 240 on a high-density screen.
     */
    public static int getDensity(Activity context){

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;

    }

    public static int getScreenWidth(Context context){

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context){

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * getText may return styled text; toString drops the styling and keeps only the characters.
     */
    public static String getStringFromResource(int id, Context c){
        return c.getResources().getText(id).toString();
    }

    /**
     * With resolveRefs set to true, references are followed to the final value. The raw data word
     * is returned, which for an integer resource is the integer itself.
     */
    public static int getIntFromResource(int id, Context c){
        Resources res = c.getResources();
        TypedValue value = new TypedValue();
        res.getValue(id, value, true);
        return value.data;
    }

    public static int getColorFromResource(int id, Context c){
        return c.getResources().getColor(id);
    }

    /**
     * Reads a fraction resource with both base and pbase set to 1, so 50% and 50%p both yield 0.5.
     * A null context yields 1 instead.
     */
    public static float getFloatFromResource(int id, Context c){

        if (c!=null){
            return c.getResources().getFraction(id, 1, 1);
        }else{
            return 1f;
        }
    }

    public static Drawable getDrawableFromResource(int id, Context c){
        return c.getResources().getDrawable(id);
    }

    /**
     * Only the value is URL-encoded, with the platform default charset, and the key is used as
     * given. For example, ("q", "a b") gives q=a+b.
     */
    public static String getUrlQueryString(String key, String value) {
        return key + "=" + URLEncoder.encode(value);
    }

    /**
     * Create a key for a Bundle for the given context
     * @param key	The key you want to use
     * @param context	Context to use
     * @return The key mangled with the context
     */
    public static String getBundleKey (String key, Context context) {
        // For package a.b and key id this returns a.b.id.
        return context.getPackageName() + "." + key;
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer; the user still has to press call. A
     * missing dialer app is logged under the tag error rather than thrown.
     */
    public static void makeCall(String number, final Context context) {

        try {

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            context.startActivity(intent);

        } catch (ActivityNotFoundException activityException) {

            Log.e("error", "Call failed", activityException);

        }

    }

    /**
     * -1 means no zoom, so the geo URI gets no z parameter.
     */
    public static void startGoogleMaps(double latitude, double longitude, Context context) {
        startGoogleMaps(latitude, longitude, -1, context);
    }

    public static void startGoogleMaps(double latitude, double longitude, int zoom, final Context context) {

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // For latitude 48.2, longitude 16.4 and zoom 12, the URI becomes geo:48.2,16.4?z=12.
        String uriString = "geo:" + latitude + "," + longitude;
        if(zoom != -1) uriString = uriString + "?z=" + zoom;
        intent.setData(Uri.parse(uriString));
        // setFlags replaces any earlier flags. NEW_TASK allows a context that is not an Activity
        // to launch the map.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            context.startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(context, R.string.couldnt_launch_maps, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Any failure, such as no app for the URL's scheme or a null URL, is caught here without a
     * toast or log, and the method returns normally.
     */
    public static void openUrl(String url, Context context){

        try{

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        }catch (Exception e){
        }

    }

    /**
     * Works like the single-argument openUrl, but uses startActivityForResult, so requestCode
     * comes back to the activity's onActivityResult.
     */
    public static void openUrl(String url, final Activity context, int requestCode){

        try{

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivityForResult(intent, requestCode);

        }catch (Exception e){
        }

    }

    /**
     * Opens a mailto: view for the address alone, with no subject, body or attachments.
     */
    public static void sendEmail(String mail, Context context){

        try{

            Intent intent=new Intent(Intent.ACTION_VIEW);
            String uriString = "mailto:" + mail;
            intent.setData(Uri.parse(uriString));
            context.startActivity(intent);

        }catch (Exception e){
        }

    }

    /**
     * Picks the mail app in this order: first the apps that answer SENDTO mailto:, otherwise the
     * apps that answer SEND_MULTIPLE of message/rfc822. With none found, a null target makes the
     * next step show the system chooser. With exactly one, that app is used. With several, an app
     * flagged isDefault is used, and if no app is flagged the user picks from a dialog.
     */
    public static void sendEmail(final Context context, final String mail, final String subject, final String text, final ArrayList<String> attachments){

        try{

            final PackageManager pm = context.getPackageManager();
            ResolveInfo selectedIntent = null;

            Intent emailActivitiesIntent = new Intent(Intent.ACTION_SENDTO);
            String uriString = "mailto:" + mail;
            emailActivitiesIntent.setData(Uri.parse(uriString));

            List<ResolveInfo> emailActivities = pm.queryIntentActivities(emailActivitiesIntent, 0);

            // The rfc822 fallback query runs only when the SENDTO query found nothing.
            if(emailActivities == null || emailActivities.size() == 0){
                Intent emailActivitiesIntentAlt = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailActivitiesIntentAlt.setType("message/rfc822");
                emailActivities = pm.queryIntentActivities(emailActivitiesIntentAlt, 0);
            }

            // A final copy, so that the dialog's click listener can index into the same list.
            final List<ResolveInfo> emailActivitiesForDialog = emailActivities;

            if ((emailActivitiesForDialog == null) || emailActivitiesForDialog.size() == 0){
                //couldn't find any package
                sendEmailUsingSelectedEmailApp(context, mail, subject, text, attachments, selectedIntent);
                return;
            }else if(emailActivitiesForDialog.size() == 1){
                //only one app
                selectedIntent = emailActivitiesForDialog.get(0);
            }else{

                //the last default option found is the one we use
                for (ResolveInfo intent : emailActivitiesForDialog) {
                    if (true == intent.isDefault){
                        selectedIntent = intent;
                    }
                }

            }

            if(selectedIntent != null){
                //one default app, or only one app
                sendEmailUsingSelectedEmailApp(context, mail, subject, text, attachments, selectedIntent);
            }else{
                //several choices, let the user pick one
                String[] intentTitles = new String[emailActivitiesForDialog.size()];
                // Titles come from each activity's application label, so two activities of one app
                // show the same text. The position clicked in the dialog maps back to the same
                // position in the list.
                for (int j = 0; j < emailActivitiesForDialog.size(); j++) {
                    intentTitles[j] = emailActivitiesForDialog.get(j).activityInfo.applicationInfo
                            .loadLabel(pm).toString();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.select_mail_application_title);
                builder.setItems(intentTitles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmailUsingSelectedEmailApp(context, mail,
                                subject, text, attachments, emailActivitiesForDialog.get(which));
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        }catch (Exception e){
        }

    }

    /**
     * Builds a single SEND_MULTIPLE intent with the address, subject and text, where a null
     * subject or text becomes empty. It then either aims the intent at the chosen activity or,
     * when selectedIntent is null, wraps it in a chooser.
     */
    protected static void sendEmailUsingSelectedEmailApp(final Context context, final String mail, final String subject, final String text, final ArrayList<String> fileNames, ResolveInfo selectedIntent){

        try{

            final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);

            if (fileNames != null && fileNames.size() > 0){
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for(String path : fileNames){
                    Uri uri = Uri.fromFile(new File(path));
                    uris.add(uri);
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }

            if(selectedIntent != null){
                // Setting the component sends the intent straight to that one activity, bypassing
                // intent resolution.
                emailIntent.setComponent(new ComponentName(selectedIntent.activityInfo.packageName, selectedIntent.activityInfo.name));
                context.startActivity(emailIntent);
            }else{
                //no app selected, let user choose
                context.startActivity(Intent.createChooser(emailIntent, "Select Email app"));
            }

        }catch (Exception e){
        }

    }

    /**
     * Shares plain text through the system chooser, using title as the chooser heading. Any
     * failure ends here silently.
     */
    public static void send(String text, String title, Context context){

        try{
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(intent, title));
        }catch(Exception e){
        }

    }

    public static void enableLogging(boolean enable){
        mLoggingEnabled = enable;
    }

    /**
     * Splits long messages into 4000-character pieces through recursion: a 9000-character message
     * is logged as 4000, 4000 and then 1000 characters. Nothing is logged while logging is off.
     */
    public static void log(String tag, String msg){
        if (mLoggingEnabled) {

            if(msg.length() > 4000){
                Log.d(tag, msg.substring(0, 4000));
                log(tag, msg.substring(4000));
            }else{
                Log.d(tag, msg);
            }

        }
    }

    /**
     * A PAID_VERSION integer resource of 0 marks the free build; any other value marks a paid
     * build.
     */
    public static boolean isFreeVersion(Context context){
        return getIntFromResource(R.integer.PAID_VERSION, context) == 0;
    }

    /**
     * Ads count as active until removeAds has written adsremoved=true to the private SETTINGS
     * file. A missing entry reads as false, so ads are on by default.
     */
    public static boolean isAdActive(Context context){

        SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return !settings.getBoolean("adsremoved", false);
    }

    public static void removeAds(Context context){

        SharedPreferences sharedPref = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("adsremoved", true);
        // commit writes synchronously, so any isAdActive call after this returns sees the change.
        editor.commit();

    }

    public static int getOrientation(Activity context){
        return context.getWindowManager().getDefaultDisplay().getOrientation();
    }

    public static String getHost(){
        return "";
    }

    /**
     * Blends each input value into output in place and returns output. With a null output, input
     * itself is returned, so the first sample seeds the filter. The weight is dT + dT^2 + … +
     * dT^n, where n = round(timeConstant / NS2S), and it is just dT when n is below 2. For
     * example, with dT 0.5 and n 3, the weight is 0.875, so an output of 0 and an input of 1
     * become 0.875. output must be at least as long as input.
     */
    public static float[] lowPass( float[] input, float[] output, float timeConstant, float dT, float NS2S ) {

        if ( output == null ) return input;

        //number of resampling steps between two samples
        int numResamples = Math.round(timeConstant/NS2S);

        float factor = dT;
        for (int count = 2; count <= numResamples; count++) factor += Math.pow(dT,count);

        for ( int i = 0; i < input.length; i++ ) {
            output[i] = output[i] + factor * (input[i] - output[i]);
        }

        return output;

    }

}
