package com.garrovo.utils.filesplitter;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrovo.utils.filesplitter.filepicker.FileUtils;
import com.garrovo.utils.filesplitter.filepicker.FilesAdapter;
import com.garrovo.utils.filesplitter.view.SettingsUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (storage mounted, storage permissions granted) and the taps a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected File storage;

    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        FileUtils.addStorages();
        Utils.CURRENT_FRAGMENT = Utils.NONE;
    }

    /** Starts the app past the info dialog and opens a tab from the bottom bar. */
    protected MainActivity startOn(int tab) {
        SettingsUtils.setShowInfo(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(tab));
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the app's worker thread to post its result. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    /** Waits for a split or merge to end, and gives its status line. */
    protected static String waitForStatus(MainActivity activity, String job) throws Exception {
        waitFor(() -> text(activity.findViewById(R.id.statusLabel)).startsWith(job));
        return text(activity.findViewById(R.id.statusLabel));
    }

    /** Taps the row of a file in a browser dialog's list. */
    protected static void tapRow(Dialog browser, File file) {
        RecyclerView list = browser.findViewById(R.id.recyclerView);
        tap(list, ((FilesAdapter) list.getAdapter()).getData().indexOf(file));
    }

    protected static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Lays a list out again at its size, as the next frame would. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Taps a Browse or Path button and picks the file, or opens the folder, in its browser. */
    protected static Dialog pick(MainActivity activity, int button, File file) {
        click(activity.findViewById(button));
        Dialog browser = dialog();
        browseTo(browser, file);
        return browser;
    }

    /** Opens each folder from the storages list down to the file's folder, then taps the file. */
    protected static void browseTo(Dialog browser, File file) {
        if (!FileUtils.storages.contains(file)) {
            browseTo(browser, file.getParentFile());
        }
        tapRow(browser, file);
    }

    protected static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    protected static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7 + i / 13);
        }
        return data;
    }
}
