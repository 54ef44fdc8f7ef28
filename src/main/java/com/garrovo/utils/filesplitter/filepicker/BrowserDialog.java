/*
 * File browser dialog with three modes chosen by the type passed in: picking a destination folder,
 * picking several files or picking one file. A FilesAdapter lists the current folder and a
 * PathAdapter shows the path as breadcrumbs, and their callbacks keep the two in step. The result
 * goes to the BrowserDialogInterface listener, and then the dialog dismisses itself. A banner ad
 * sits in the layout and hides itself if loading fails.
 */
package com.garrovo.utils.filesplitter.filepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.filesplitter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class BrowserDialog extends Dialog {

    private Context mContext;
    private FilesAdapter mAdapter;
    private PathAdapter mPathAdapter;
    private RecyclerView mRecyclerView,mPathView;
    private TextView mBreadCrumbs;
    private BrowserDialogInterface mListener;
    /**
     * One of FilesAdapter.TYPE_PATH, TYPE_SELECT_MULTIPLE or TYPE_SELECT_SINGLE. It picks the
     * layout and is also passed on to the FilesAdapter.
     */
    private int mType;
    private Button mSelectButton;
    private TextView mSelectedText,mSelectAllText;
    private ImageView mSelectAllCheckBox,clearBtn;
    private AdView mAdView;
    /**
     * Select-all state shared by the checkbox image and its label, so tapping either toggles the
     * same flag; clear resets it to false.
     */
    private boolean mSelected = false;

    /**
     * onFileSelected gets the current folder from the folder-mode save button, or a tapped regular
     * file. onFilesSelected gets the selection from the multi-selection save button.
     */
    public interface BrowserDialogInterface {
        public void onFileSelected(File destination);
        public void onFilesSelected(List<File> souces);
    }


    public BrowserDialog(Context context, int type, BrowserDialogInterface listener) {
        super(context);
        mContext = context;
        mType = type;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById. Each branch inflates the layout
        // for its mode and wires only the buttons that layout has.
        if(mType == FilesAdapter.TYPE_PATH) {
            setContentView(R.layout.browser_path_dialog);
            mSelectButton = findViewById(R.id.saveButton);

            mSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null current folder shows a toast and keeps the dialog open.
                    if(mAdapter.getCurrentFolder() == null){
                        Toast.makeText(mContext,"Invalid Folder",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mListener.onFileSelected(mAdapter.getCurrentFolder());
                    dismiss();
                }
            });
        }
        if(mType == FilesAdapter.TYPE_SELECT_MULTIPLE) {
            setContentView(R.layout.browser_multi_selection_dialog);
            mSelectedText = findViewById(R.id.selectedText);
            mSelectAllText = findViewById(R.id.selectedAllText);
            mSelectAllCheckBox = findViewById(R.id.selectAllCheckBox);
            clearBtn = findViewById(R.id.clearBtn);
            mSelectButton = findViewById(R.id.saveButton);
            setSelectControlsListeners();
        }
        if(mType == FilesAdapter.TYPE_SELECT_SINGLE) {
            setContentView(R.layout.browser_single_selection_dialog);
        }
        // set width and height
        int width = (int)(mContext.getResources().getDisplayMetrics().widthPixels*0.95);
        // 95% of both screen sizes, so a 2000 px tall display gives a 1900 px tall window.
        int height = (int)(mContext.getResources().getDisplayMetrics().heightPixels*0.95);
        getWindow().setLayout(width,height);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These views are looked up in every mode, so each of the three layouts has to contain
        // them.
        mBreadCrumbs = findViewById(R.id.breadcrumbsTextView);
        mPathView = findViewById(R.id.pathView);
        mRecyclerView = findViewById(R.id.recyclerView);
        RelativeLayout backLayout = findViewById(R.id.backLayout);
        ImageView toTopBtn = findViewById(R.id.toTopImage);

        // Adapters are built only if absent, so if onCreate runs again the existing listing and
        // selection are kept.
        if(mAdapter == null){
            mAdapter = new FilesAdapter(mContext,mType);
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        if(mPathAdapter == null) {
            mPathAdapter = new PathAdapter(mContext);
        }
        mPathView.setAdapter(mPathAdapter);
        mPathView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mPathView.setItemAnimator(new DefaultItemAnimator());

        // Callbacks are attached only after both adapters exist, since each callback calls into
        // the other adapter.
        setAdapterCallbacks();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAdapter != null){
                    // Back is handed to the adapter, which owns the current folder.
                    mAdapter.onBackPressed();
                }
            }
        });

        toTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        // admob banner
        setupAdBanner();


    }

    private void setSelectControlsListeners(){
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the flag starts false, so the first tap sets it true, shows the checked
                // icon and selects all. A second tap reverses all three.
                mSelected = !mSelected;
                if(mSelected){
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
                }else{
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
                }
                if(mAdapter != null){
                    mAdapter.selectAll(mSelected);
                }
            }
        });

        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = !mSelected;
                if(mSelected){
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_checked);
                }else{
                    mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
                }
                if(mAdapter != null){
                    mAdapter.selectAll(mSelected);
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the adapter's selection and resets the flag and icon, so the next
                // select-all tap selects again.
                mAdapter.clearSelection();
                mSelected = false;
                mSelectAllCheckBox.setBackgroundResource(R.drawable.ic_unchecked);
            }
        });

        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same null-folder guard as folder mode. Otherwise the adapter's selected files go
                // to the listener and the dialog closes.
                if(mAdapter.getCurrentFolder() == null){
                    Toast.makeText(mContext,"Invalid Folder",Toast.LENGTH_SHORT).show();
                    return;
                }
                mListener.onFilesSelected(mAdapter.getSelectedFiles());
                dismiss();
            }
        });
    }

    private void setAdapterCallbacks() {
        mAdapter.setCallback(new FilesAdapter.FileInterface() {
            @Override
            public void onFileSelected(File file) {
                // A null file or a folder means navigation, so the breadcrumb view updates and
                // scrolls to its last item. A regular file ends the dialog with that file.
                if(file == null || file.isDirectory()) {
                    mPathAdapter.setFile(file);
                    mPathView.scrollToPosition(mPathAdapter.getItemCount()-1);
                }else if(file.isFile()){
                    mListener.onFileSelected(file);
                    dismiss();
                }
            }

            @Override
            public void onItemLongClick(File file) {

            }

            @Override
            public void onFileSelectionChanged(int count) {
                // Shows the count the adapter reports, e.g. "Selected: 3".
                mSelectedText.setText("Selected: "+count);
            }
        });
        mPathAdapter.setCallback(new PathAdapter.PathInterface() {
            @Override
            public void onFileSelected(File file) {
                // Tapping a breadcrumb moves the file list to that folder.
                mAdapter.goToFile(file);
            }
        });
    }

    private void setupAdBanner() {
        mAdView = findViewById(R.id.adBanner);
        // The banner is made visible before loading; a failed load hides it and a successful one
        // shows it again.
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // Set an AdListener.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }
}
