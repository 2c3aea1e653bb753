package com.lorriro.scribbler.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.adcolony.sdk.AdColonyAppOptions;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.ump.UserMessagingPlatform;
import com.lorriro.scribbler.AndroidGame;
import com.lorriro.scribbler.Game;
import com.lorriro.scribbler.R;
import com.lorriro.scribbler.Shop;
import com.lorriro.scribbler.android.gdpr.GdprActivity;
import com.lorriro.scribbler.android.handlers.billing.BillingManager;
import com.lorriro.scribbler.handlers.AdmobInterface;
import com.lorriro.scribbler.purchases.PurchaseItem;

import com.lorriro.scribbler.HeadlessGame;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Consent at launch (GdprActivity) and purchases through Play Billing, from the Android start. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndPurchasesTest {

    @After
    public void forgetTestSettings() {
        BillingClient.purchasesSucceedForTests = false;
        BillingClient.forgetPurchasesForTests();
        UserMessagingPlatform.requestsFailForTests = false;
    }

    /** A first launch shows the form; consenting opens the game and gives the ad partners personalized consent. */
    @Test
    public void consentOnFirstLaunchOpensTheGame() throws Exception {
        GdprActivity gdpr = launchGdpr(null);
        assertMessage(gdpr, 0);
        AndroidGame.click(DialogInterface.BUTTON_POSITIVE); // the form: consent
        assertOpensTheGame(gdpr);
        // set in this run (Unity's are kept per test), so the static ones are this run's too
        assertEquals("true", gdpr.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null));
        assertEquals(GDPR.GDPR_CONSENT.BEHAVIORAL, HeadlessGame.get(HeadlessGame.get(Chartboost.class, "dataUseConsent"), "consent"));
        assertEquals("1", ((Map<?, ?>) HeadlessGame.get(AdColonyMediationAdapter.getAppOptions(), "consentStrings")).get(AdColonyAppOptions.GDPR));
    }

    /** After refusing, the player can change the answer: the form shows again. (Buying the removal of ads: AndroidStartTest.) */
    @Test
    public void refusalLetsThePlayerChangeTheAnswer() {
        GdprActivity gdpr = launchGdpr(null);
        AndroidGame.click(DialogInterface.BUTTON_NEGATIVE); // the form: no consent
        assertMessage(gdpr, R.string.gdpr_not_ok);
        AndroidGame.click(DialogInterface.BUTTON_POSITIVE); // change consent
        assertMessage(gdpr, 0);
        AndroidGame.click(DialogInterface.BUTTON_POSITIVE); // the form: consent
        assertOpensTheGame(gdpr);
    }

    /** A failed consent request offers a retry, which shows the form once the request goes through. */
    @Test
    public void failedConsentRequestOffersRetry() {
        UserMessagingPlatform.requestsFailForTests = true;
        GdprActivity gdpr = launchGdpr(null);
        assertMessage(gdpr, R.string.gdpr_internet_error);
        UserMessagingPlatform.requestsFailForTests = false;
        AndroidGame.click(DialogInterface.BUTTON_POSITIVE); // retry
        AndroidGame.click(DialogInterface.BUTTON_POSITIVE); // the form: consent
        assertOpensTheGame(gdpr);
    }

    /** A player who bought the removal of ads is never asked. */
    @Test
    public void playerWhoRemovedAdsSkipsTheForm() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean(Game.adsKey, true).commit();
        GdprActivity gdpr = launchGdpr(null);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertOpensTheGame(gdpr);
    }

    /** The consent entry on the credits tile opens the consent screen anew, which shows the form again; ads removed there leave the running game. */
    @Test
    public void consentEntryOnTheCreditsTileReopensTheForm() throws Exception {
        AndroidGame android = new AndroidGame().start();
        Object credits = ((Array<?>) HeadlessGame.get(HeadlessGame.get(android.game.mGameScreen, "mThemeChooser"), "mThemeChooserButtons")).get(0);
        ((Actor) HeadlessGame.get(credits, "mConsentButton")).fire(new ChangeListener.ChangeEvent());
        Intent started = shadowOf(android.activity).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), started.getComponent().getClassName());
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertMessage(gdpr, 0); // the form, though consent was settled
        AndroidGame.click(DialogInterface.BUTTON_NEGATIVE); // no consent
        BillingClient.purchasesSucceedForTests = true;
        AndroidGame.click(DialogInterface.BUTTON_NEGATIVE); // remove ads
        assertOpensTheGame(gdpr);
        assertTrue(android.game.getAdmob().isShowing());
        android.activity.onResume(); // the game's activity comes back to the front
        android.frames(5);
        assertFalse(android.game.getAdmob().isShowing());
        assertNull(HeadlessGame.get(android.game.mGameScreen, "mRemoveAdsButton"));
    }

    /** Remove-ads in the game: unpaid changes nothing; bought, it hides the banner and the button for good. */
    @Test
    public void boughtRemovalOfAdsHidesBannerAndButton() throws Exception {
        AndroidGame android = new AndroidGame().start();
        AdmobInterface banner = android.game.getAdmob();
        Actor button = (Actor) HeadlessGame.get(android.game.mGameScreen, "mRemoveAdsButton");
        assertTrue(banner.isShowing());
        button.fire(new ChangeListener.ChangeEvent());
        android.frames(5);
        assertTrue(banner.isShowing());
        assertTrue(android.game.isAdActive());

        BillingClient.purchasesSucceedForTests = true;
        button.fire(new ChangeListener.ChangeEvent());
        android.frames(5);
        assertFalse(banner.isShowing());
        assertFalse(android.game.isAdActive());
        assertNull(button.getStage());
    }

    /** A bought coin pack gives its coins once (it is consumed); the doubler and the theme pack are kept. */
    @Test
    public void boughtCoinsDoublerAndThemePackAreGiven() throws Exception {
        AndroidGame android = new AndroidGame().start();
        Shop shop = Shop.getInstance();
        int coins = shop.getCoins();
        BillingClient.purchasesSucceedForTests = true;
        android.game.getPurchasesManager().buy(Shop.SKU_COIN_BOOSTER);
        android.game.getPurchasesManager().buy(Shop.SKU_COIN_DOUBLE_MACHINE);
        android.game.getPurchasesManager().buy(Shop.SKU_THEMEPACK_0);
        android.frames(5);
        android.game.getPurchasesManager().restore();
        android.frames(5);
        assertEquals(coins + Shop.COIN_BOOSTER_VALUE, shop.getCoins());
        assertTrue(shop.isCoinDoubleMachineBought());
        assertTrue(shop.isThemePackBought(0));
    }

    /** A coin pack bought but not consumed (the app closed in between) is given at the next launch, past the consent screen. */
    @Test
    public void unconsumedCoinPackIsGivenAtTheNextLaunch() throws Exception {
        BillingManager.BillingUpdatesListener ignore = (BillingManager.BillingUpdatesListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BillingManager.BillingUpdatesListener.class}, (proxy, m, args) -> null);
        BillingManager closed = new BillingManager(Robolectric.buildActivity(Activity.class).setup().get(), ignore);
        HashMap<String, PurchaseItem> items = new HashMap<String, PurchaseItem>();
        items.put(Shop.SKU_COIN_BOOSTER, new PurchaseItem("", Shop.SKU_COIN_BOOSTER, "", true, false));
        closed.setPurchaseItems(items);
        closed.querySkuDetailsAsync(ignore);
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.purchasesSucceedForTests = true;
        closed.initiatePurchaseFlow(Shop.SKU_COIN_BOOSTER);
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.purchasesSucceedForTests = false;
        Gdx.app = null; // a fresh process
        AndroidGame android = new AndroidGame().launch();
        int coins = Shop.getInstance().getCoins();
        android.start();
        assertEquals(coins + Shop.COIN_BOOSTER_VALUE, Shop.getInstance().getCoins());
    }

    private static GdprActivity launchGdpr(Intent intent) {
        Gdx.app = null; // a fresh process: no game has run yet
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gdpr;
    }

    private static void assertOpensTheGame(GdprActivity gdpr) {
        assertEquals(MainActivity.class.getName(), shadowOf(gdpr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gdpr.isFinishing());
    }

    /** The showing dialog has the given message (0: the consent form). */
    private static void assertMessage(GdprActivity gdpr, int message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CharSequence shown = shadowOf(dialog).getMessage();
        assertEquals(message == 0 ? "May this app and its ad partners use your data to show you ads?" : gdpr.getString(message), shown.toString());
    }
}
