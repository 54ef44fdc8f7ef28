/*
 * Lets the user change the text font size and the line-number switch, and stores both through
 * SettingsUtils when save is pressed. onCreate wires the widgets and listeners once. onStart
 * reloads the stored values each time the dialog is shown, so unsaved edits from an earlier
 * showing are dropped. The minus and plus buttons only change mFont and its label. The save button
 * writes mFont and the switch state, notifies the optional callback and dismisses the dialog.
 */
package com.garrovo.utils.filesplitter.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garrovo.utils.filesplitter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsDialog extends Dialog {

    private ImageButton mDecreaseButton;
    private ImageButton mIncreaseButton;

    private TextView mFontText;
    private Switch mLineNumberSwitch;

    private Context mContext;
    private SettingsDialogInterface mCallback;

    /**
     * This is the working font size. It is loaded in onStart, which runs after onCreate, so the
     * buttons start from the stored value. For example, with nothing stored the SettingsUtils
     * default is 12; two minus clicks give 10, and save stores 10.
     */
    private int mFont;

    private AdView mAdView;

    public SettingsDialog(Context context, SettingsDialogInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.settings_dialog);

        //transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //connect to widgets
        mDecreaseButton = findViewById(R.id.decreaseButton);
        mIncreaseButton = findViewById(R.id.increaseButton);
        mFontText = findViewById(R.id.selectedFontText);
        mLineNumberSwitch = findViewById(R.id.lineSwitch);
        Button saveButton = findViewById(R.id.saveButton);

        //set listeners
        mDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the shown value; nothing is stored until save. The size stays at
                // 1 or more, so the lines stay visible.
                if (mFont > 1)
                    mFont--;
                mFontText.setText(String.valueOf(mFont));
            }
        });
        mIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFont++;
                mFontText.setText(String.valueOf(mFont));
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //store font size
                SettingsUtils.setFontSize(mContext,mFont);

                //store number visibility state
                SettingsUtils.setShowLineNumbers(mContext.getApplicationContext(),
                        mLineNumberSwitch.isChecked());

                // The callback runs after both values are written with apply, which updates the
                // in-memory preferences at once, so a listener that rereads SettingsUtils sees the
                // new values.
                if(mCallback != null){
                    mCallback.onSettingsChanged();
                }

                //close dialog
                dismiss();
            }
        });

        setupAdBanner();

    }

    /**
     * Runs on every show. onCreate has already bound mFontText and mLineNumberSwitch, so they are
     * set here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //load current font size
        mFont = SettingsUtils.getFontSize(mContext.getApplicationContext());
        mFontText.setText(String.valueOf(mFont));

        //load current line number visibility state
        mLineNumberSwitch.setChecked(SettingsUtils.getShowLineNumbers(mContext.getApplicationContext()));
    }

    /**
     * Same pattern as the sort dialog: show the banner, load it, and set it to GONE if loading
     * fails.
     */
    private void setupAdBanner(){
        mAdView = findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //hide ad banner
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

    }

    /**
     * Carries no values; the receiver must read the new settings from SettingsUtils.
     */
    public interface SettingsDialogInterface {
        public void onSettingsChanged();
    }
}
