/*
 * Shows a dialog where the user picks a sort key (name, date or size) and a direction, and hands
 * both to a listener when the sort button is pressed. The two radio-group listeners only record
 * the choice in sortType and orderType. Nothing is reported until the button is clicked; the click
 * calls the callback and then dismisses the dialog. The numeric constants are the values that
 * SelectFilesAdapterMini.sort and its comparators switch on.
 */
package com.garrovo.utils.filesplitter.merge;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.garrovo.utils.filesplitter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SortDialog extends Dialog {

    private RadioGroup mSortGroup;
    private RadioGroup mOrderGroup;

    private Context mContext;
    private SortDialogInterface mCallback;

    /**
     * Order codes and sort codes share the values 1 and 2, so each value only has meaning in its
     * own parameter.
     */
    public static final int ORDER_ASCENDING     = 1;
    public static final int ORDER_DESCENDING    = 2;
    public static final int SORT_BY_NAME        = 1;
    public static final int SORT_BY_DATE        = 2;
    public static final int SORT_BY_SIZE        = 3;

    /**
     * These defaults are sent if the user presses sort without touching a radio button. onCreate
     * runs once per instance, so a later show of the same dialog keeps the last choice.
     */
    private int sortType = SORT_BY_NAME;
    private int orderType = ORDER_ASCENDING;

    private AdView mAdView;



    public SortDialog(Context context, SortDialogInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.sort_dialog);

        //transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //connect to widgets
        mSortGroup = findViewById(R.id.sortByGroup);
        mOrderGroup = findViewById(R.id.orderGroup);

        //connect button
        Button sortButton = findViewById(R.id.sortButton);

        //click listener
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss. It is not null-checked, so the constructor
                // must be given a listener.
                mCallback.onSettingsChanged(sortType, orderType);
                dismiss();
            }
        });

        mSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id to a sort code; an id that matches no case leaves
                // sortType unchanged.
                switch (checkedId){
                    case R.id.nameRadioBtn:
                        sortType = SORT_BY_NAME;
                        break;
                    case R.id.dateRadioBtn:
                        sortType = SORT_BY_DATE;
                        break;
                    case R.id.sizeRadioBtn:
                        sortType = SORT_BY_SIZE;
                        break;
                }
            }
        });
        mOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.ascRadioBtn:
                        orderType = ORDER_ASCENDING;
                        break;
                    case R.id.descRadioBtn:
                        orderType = ORDER_DESCENDING;
                        break;
                }
            }
        });

        // Runs after setContentView because the banner view is looked up in that layout.
        setupAdBanner();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The banner is shown and starts loading at once. The listener keeps it visible on success and
     * sets it to GONE on failure, so a failed ad takes no space in the dialog.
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

    public interface SortDialogInterface {
        public void onSettingsChanged(int sortType, int orderType);
    }
}
