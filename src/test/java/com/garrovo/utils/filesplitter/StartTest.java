/*
 * Checks what a launch shows and how the bottom bar and the dialogs behave. The first start opens
 * on Split with the info dialog until OK is pressed, and the night mode setting picks a dark
 * theme. Each tab swaps its fragment into the frame and records itself in Utils.CURRENT_FRAGMENT,
 * and every dialog opens with any ad banner hidden. dayMode restores the default night mode after
 * each test, because AppCompatDelegate keeps that setting for the whole process and it would carry
 * into later tests.
 */
package com.garrovo.utils.filesplitter;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;
import android.view.View;

import com.garrovo.utils.filesplitter.filepicker.BrowserDialog;
import com.garrovo.utils.filesplitter.merge.MergeFragment;
import com.garrovo.utils.filesplitter.merge.SortDialog;
import com.garrovo.utils.filesplitter.pro.ProFragment;
import com.garrovo.utils.filesplitter.split.SplitFragment;
import com.garrovo.utils.filesplitter.view.SettingsDialog;
import com.garrovo.utils.filesplitter.view.SettingsUtils;
import com.garrovo.utils.filesplitter.view.ViewFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class StartTest extends AppTest {

    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void opensOnSplitWithInfoDialogUntilItsOkIsPressed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Without startOn the info setting keeps its default, so the app opens on Split with the
        // info dialog over it.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof SplitFragment);
        Dialog info = dialog();
        assertTrue(info instanceof InfoDialog && info.isShowing());

        click(info.findViewById(R.id.okButton));
        assertFalse(info.isShowing());
        // Pressing OK stores that the info is not to be shown again.
        assertFalse(SettingsUtils.getShowInfo(RuntimeEnvironment.getApplication()));

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second launch opens no new dialog, so the latest one is still the dismissed info
        // dialog.
        assertSame(info, dialog());
    }

    @Test
    public void nightModeTakesTheDarkTheme() {
        TypedValue light = new TypedValue();
        startOn(R.id.navigation_split).getTheme()
                .resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        // isLightTheme resolves to non-zero in the light theme and to 0 in the dark one.
        assertNotEquals(0, light.data);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        startOn(R.id.navigation_split).getTheme()
                .resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void eachTabPutsItsFragmentInTheFrame() {
        MainActivity activity = startOn(R.id.navigation_split);
        // Pro comes first, so each click switches to a tab other than the one shown, starting from
        // the Split tab that startOn opened.
        int[] tabs = {R.id.navigation_pro, R.id.navigation_split, R.id.navigation_merge, R.id.navigation_view};
        Class<?>[] fragments = {ProFragment.class, SplitFragment.class, MergeFragment.class, ViewFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity.findViewById(tabs[i]));
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            assertEquals(fragments[i], shown.getClass());
            // CURRENT_FRAGMENT must follow each switch, as ProFragment sets it in onCreateView.
            assertEquals(tabs[i], Utils.CURRENT_FRAGMENT);
        }
    }

    @Test
    public void everyDialogOpensAndItsAdBannerHides() {
        MainActivity activity = startOn(R.id.navigation_split);
        click(activity.findViewById(R.id.browseButton));
        Dialog single = dialog();
        click(activity.findViewById(R.id.pathButton));
        Dialog path = dialog();
        click(activity.findViewById(R.id.navigation_merge));
        click(activity.findViewById(R.id.browseButton));
        Dialog multi = dialog();
        click(activity.findViewById(R.id.sortImage));
        Dialog sort = dialog();
        click(activity.findViewById(R.id.navigation_view));
        click(activity.findViewById(R.id.settingsImage));
        Dialog settings = dialog();
        // Asks for access to a storage keyed card directly, without starting a split.
        activity.requestSdCardPermission("card");
        Dialog storageAccess = dialog();
        SettingsUtils.setShowInfo(activity, true);
        // The info dialog only shows at launch, so it is turned back on and a new activity is
        // started.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog info = dialog();

        Dialog[] dialogs = {single, path, multi, sort, settings, storageAccess, info};
        Class<?>[] types = {BrowserDialog.class, BrowserDialog.class, BrowserDialog.class, SortDialog.class,
                SettingsDialog.class, StorageAccessDialog.class, InfoDialog.class};
        for (int i = 0; i < dialogs.length; i++) {
            assertEquals(types[i], dialogs[i].getClass());
            // None of the dialogs is dismissed, so all seven must still be showing at the end.
            assertTrue(dialogs[i].isShowing());
            View banner = dialogs[i].findViewById(R.id.adBanner);
            assertTrue(banner == null || banner.getVisibility() == View.GONE);
        }
        // The three BrowserDialogs are told apart by a view their mode must have: a file list for
        // the single pick, a save button for the path pick, and a selected count for the
        // many-files pick.
        assertNotNull(single.findViewById(R.id.recyclerView));
        assertNotNull(path.findViewById(R.id.saveButton));
        assertNotNull(multi.findViewById(R.id.selectedText));
        assertEquals(View.GONE, activity.findViewById(R.id.adBanner).getVisibility());
    }
}
