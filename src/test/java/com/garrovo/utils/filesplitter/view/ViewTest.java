package com.garrovo.utils.filesplitter.view;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.utils.filesplitter.AppTest;
import com.garrovo.utils.filesplitter.MainActivity;
import com.garrovo.utils.filesplitter.R;
import com.garrovo.utils.filesplitter.filepicker.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;

public class ViewTest extends AppTest {

    private MainActivity activity;

    private ListView open(File file) throws Exception {
        activity = startOn(R.id.navigation_view);
        pick(activity, R.id.browseButton, file);
        ListView lines = activity.findViewById(R.id.fileListView);
        waitFor(() -> lines.getAdapter().getCount() > 0);
        layout(lines);
        return lines;
    }

    private static TextView cell(ListView lines, int row, int id) {
        return lines.getChildAt(row).findViewById(id);
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        Path target = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).equals(target)) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // The descriptor was closed while the folder was read.
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheFileAndItsLinesNumberedFromOne() throws Exception {
        File notes = write(new File(storage, "notes.txt"), "alpha\nbeta\ngamma\n".getBytes());
        ListView lines = open(notes);

        assertEquals("notes.txt", text(activity.findViewById(R.id.fileTextView)));
        assertEquals("17 B", text(activity.findViewById(R.id.sizeText)));
        assertEquals(FileUtils.getDateForFile(notes), text(activity.findViewById(R.id.dateText)));
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("1", cell(lines, 0, R.id.lineIndexTextView).getText().toString());
        assertEquals("alpha", cell(lines, 0, R.id.lineTextView).getText().toString());
        assertEquals("3", cell(lines, 2, R.id.lineIndexTextView).getText().toString());
        assertEquals("gamma", cell(lines, 2, R.id.lineTextView).getText().toString());
        waitFor(() -> !isOpen(notes));
    }

    @Test
    public void settingsChangeTheFontSizeAndHideLineNumbers() throws Exception {
        ListView lines = open(write(new File(storage, "notes.txt"), "alpha\nbeta\n".getBytes()));

        click(activity.findViewById(R.id.settingsImage));
        Dialog settings = dialog();
        assertEquals("12", text(settings.findViewById(R.id.selectedFontText)));
        click(settings.findViewById(R.id.increaseButton));
        click(settings.findViewById(R.id.increaseButton));
        click(settings.findViewById(R.id.decreaseButton));
        assertEquals("13", text(settings.findViewById(R.id.selectedFontText)));
        click(settings.findViewById(R.id.lineSwitch));
        click(settings.findViewById(R.id.saveButton));

        assertFalse(settings.isShowing());
        assertEquals(13, SettingsUtils.getFontSize(activity));
        assertFalse(SettingsUtils.getShowLineNumbers(activity));
        layout(lines);
        assertEquals(View.GONE, cell(lines, 0, R.id.lineIndexTextView).getVisibility());
        float scaled = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(13f, cell(lines, 0, R.id.lineTextView).getTextSize() / scaled, 0.01f);
    }

    @Test
    public void anUnreadableFileGivesAnError() throws Exception {
        // A file that opens but cannot be read: this process's own memory at address 0.
        File broken = new File(storage, "broken.txt");
        Files.createSymbolicLink(broken.toPath(), Paths.get("/proc/self/mem"));
        activity = startOn(R.id.navigation_view);
        pick(activity, R.id.browseButton, broken);

        waitFor(() -> "Error - Can't open file!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) activity.findViewById(R.id.fileListView)).getAdapter().getCount());
    }
}
