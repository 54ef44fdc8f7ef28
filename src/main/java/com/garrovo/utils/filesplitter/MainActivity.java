/*
 * Hosts four tab fragments switched by a bottom navigation bar, each created on first use and
 * reused on later taps. On start it applies the dark theme when night mode is active, opens the
 * split tab, may show the info dialog and then reselects the tab held in Utils.CURRENT_FRAGMENT.
 * For SD card access, requestSdCardPermission remembers a path and shows StorageAccessDialog,
 * which leads to the system folder picker. onActivityResult then stores the granted tree URI under
 * that path.
 */
package com.garrovo.utils.filesplitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.widget.Toast;

import com.garrovo.utils.filesplitter.merge.MergeFragment;
import com.garrovo.utils.filesplitter.pro.ProFragment;
import com.garrovo.utils.filesplitter.split.SplitFragment;
import com.garrovo.utils.filesplitter.view.SettingsUtils;
import com.garrovo.utils.filesplitter.view.ViewFragment;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {
    private ProFragment mProFragment;
    private SplitFragment mSplitFragment;
    private MergeFragment mMergeFragment;
    private ViewFragment mViewFragment;
    private InfoDialog mInfoDialog;
    /**
     * Path given to requestSdCardPermission, kept until the picker result arrives so
     * onActivityResult can use it as the key for the granted URI.
     */
    private String mStorageRequested;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Begin the transaction
            FragmentManager fm = getSupportFragmentManager();
            // Each tab replaces the frameLayout contents in one transaction. An id outside the
            // four tabs returns true without committing anything.
            FragmentTransaction ft = fm.beginTransaction();

            // Replace the contents of the container with the new fragment
            switch (item.getItemId()) {
                case R.id.navigation_pro:
                    if(mProFragment == null) {
                        mProFragment = new ProFragment();
                    }
                    ft.replace(R.id.frameLayout, mProFragment);
                    break;

                case R.id.navigation_split:
                    if(mSplitFragment == null) {
                        mSplitFragment = new SplitFragment();
                    }
                    ft.replace(R.id.frameLayout, mSplitFragment);
                    break;

                case R.id.navigation_merge:
                    if(mMergeFragment == null) {
                        mMergeFragment = new MergeFragment();
                    }
                    // Replace the contents of the container with the new fragment
                    ft.replace(R.id.frameLayout, mMergeFragment);
                    break;

                case R.id.navigation_view:
                    if(mViewFragment == null) {
                        mViewFragment = new ViewFragment();
                    }
                    // Replace the contents of the container with the new fragment
                    ft.replace(R.id.frameLayout, mViewFragment);
                    break;
                default:
                    return true;
            }

            // Complete the changes added above
            ft.addToBackStack(null);
            // Every switch is added to the back stack before the commit.
            try {
                ft.commit();
            }
            catch(Exception e){

            }
            return true;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout, or the views are built
        // with the default theme.
        if(isNightModeActive(this)){
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the item fires the listener above, so the split fragment is loaded as the
        // first screen.
        navigation.setSelectedItemId(R.id.navigation_split);
        if(SettingsUtils.getShowInfo(this.getApplicationContext())) {
            mInfoDialog = new InfoDialog(this);
            mInfoDialog.show();
        }
        // setup admob
        MobileAds.initialize(this, Utils.ADS_APP_ID);

        // update fragment, resume fragment
        if(Utils.CURRENT_FRAGMENT != Utils.NONE){
            // CURRENT_FRAGMENT is static, so it keeps its value while the process lives. When it
            // holds a tab id rather than NONE (-1), that tab replaces the split tab selected
            // above.
            navigation.setSelectedItemId(Utils.CURRENT_FRAGMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only successful picks that carry a URI go on; in every other case nothing is stored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Get Uri from Storage Access Framework.
        Uri treeUri = resultData.getData();
        if(treeUri == null){
            return;
        }
        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Taking the persistable read and write permission lets the app reach the tree again after
        // a restart, not just during this session.
        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        // The URI is saved as a string keyed by the path from requestSdCardPermission.
        if(mStorageRequested != null){
            SettingsUtils.setUri(this,mStorageRequested,treeUri.toString());
        }
    }

    public void requestSdCardPermission(String path) {
        // set what we want to save
        mStorageRequested = path;

        StorageAccessDialog saDialog = new StorageAccessDialog(this, new StorageAccessDialog.StorageDialogInterface() {
            @Override
            public void onOkPressed() {
                // ACTION_OPEN_DOCUMENT_TREE exists only from Lollipop (API 21); older versions get
                // a toast instead of the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(mStorageRequested != null){
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                        intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
                        startActivityForResult(intent, 125);
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Can't write on SD Card for Android 4.4 (KitKat). Please use the internal storage.", Toast.LENGTH_LONG).show();
                }
            }
        });
        saDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of popping the fragment back stack built by the
        // navigation listener.
        finish();
    }

    /**
     * An explicit NO or YES default wins over the device. Example: with follow-system set and the
     * device in night mode, uiMode masked by UI_MODE_NIGHT_MASK equals UI_MODE_NIGHT_YES, so it
     * returns true.
     */
    public static boolean isNightModeActive(Context con)  {
        switch (AppCompatDelegate.getDefaultNightMode()) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                return false;
            case AppCompatDelegate.MODE_NIGHT_YES:
                return true;
            default: // MODE_NIGHT_FOLLOW_SYSTEM
                int nightMode = con.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                return nightMode == Configuration.UI_MODE_NIGHT_YES;
        }
    }
}
