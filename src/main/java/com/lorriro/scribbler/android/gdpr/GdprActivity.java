package com.lorriro.scribbler.android.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lorriro.scribbler.R;
import com.lorriro.scribbler.android.MainActivity;

/**
 * Settles consent before the game starts, and again with a reset when the game asks for it. Once
 * ads may be shown, or were bought away, it opens the game (the one already running, if any).
 * Otherwise the player can change the consent, buy the removal of ads, or retry after a network
 * error.
 */
public class GdprActivity extends Activity {

    public static final String EXTRA_RESET = "reset";

    private GDPRManager gdprManager;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gdprManager = new GDPRManager(this, getIntent().getBooleanExtra(EXTRA_RESET, false));
        gdprManager.start();
    }

    public void onGdprOk() {
        if (dialog != null) dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void onGdprNotOk() {
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.gdpr_not_ok)
                .setPositiveButton(R.string.gdpr_change_consent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        gdprManager.reset();
                        gdprManager.start();
                    }
                })
                .setNegativeButton(R.string.gdpr_remove_ads, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        gdprManager.buy();
                        // stays open until the purchase arrives and opens the game
                        onGdprNotOk();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void onGdprInternetError() {
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.gdpr_internet_error)
                .setPositiveButton(R.string.gdpr_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        gdprManager.start();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
