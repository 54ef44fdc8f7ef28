/*
 * Drives the file browser dialog the way a user does, on folders and files written under the
 * internal storage. The first test walks into folders, goes back, goes up a crumb and goes to the
 * top. It then picks a file from Split's Browse and a folder from its Path button, and checks the
 * fields each pick fills. The second test checks the counts shown while choosing many files in the
 * Merge tab's browser.
 */
package com.garrovo.utils.filesplitter.filepicker;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrovo.utils.filesplitter.AppTest;
import com.garrovo.utils.filesplitter.MainActivity;
import com.garrovo.utils.filesplitter.R;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;

public class BrowserTest extends AppTest {

    @Test
    public void opensFoldersGoesBackAndUpTheCrumbsThenPicksAFileOrAFolder() throws Exception {
        File docs = new File(storage, "docs");
        File sub = new File(docs, "sub");
        File notes = write(new File(docs, "notes.txt"), bytes(10));
        write(new File(sub, "b.bin"), bytes(5));
        MainActivity activity = startOn(R.id.navigation_split);

        click(activity.findViewById(R.id.browseButton));
        Dialog browser = dialog();
        FilesAdapter files = (FilesAdapter) ((RecyclerView) browser.findViewById(R.id.recyclerView)).getAdapter();
        RecyclerView crumbs = browser.findViewById(R.id.pathView);
        // At the top, the browser lists the storages themselves.
        assertEquals(FileUtils.storages, files.getData());

        tapRow(browser, storage);
        tapRow(browser, docs);
        // Folders come before files, so sub is listed ahead of notes.txt.
        assertEquals(Arrays.asList(sub, notes), files.getData());
        tapRow(browser, sub);
        // There is one crumb for each opened folder: storage, docs and sub.
        assertEquals(3, crumbs.getAdapter().getItemCount());

        click(browser.findViewById(R.id.backLayout));
        assertEquals(docs, files.getCurrentFolder());
        tap(crumbs, 0);
        assertEquals(storage, files.getCurrentFolder());
        click(browser.findViewById(R.id.toTopImage));
        click(browser.findViewById(R.id.backLayout));
        // After going to the top, back leaves no current folder and the storages list returns.
        assertNull(files.getCurrentFolder());
        assertEquals(FileUtils.storages, files.getData());

        browseTo(browser, notes);
        // Picking a file closes the browser at once.
        assertFalse(browser.isShowing());
        assertEquals("notes.txt", text(activity.findViewById(R.id.fileTextView)));
        assertEquals("notes", text(activity.findViewById(R.id.nameEditText)));
        assertEquals("txt", text(activity.findViewById(R.id.extensionEditText)));
        // The path field takes the folder that holds the file, not the file itself.
        assertEquals(docs.getPath(), text(activity.findViewById(R.id.filePathTextView)));

        Dialog folders = pick(activity, R.id.pathButton, sub);
        // Tapping a folder in the Path browser opens it, and save then takes the open folder.
        click(folders.findViewById(R.id.saveButton));
        assertFalse(folders.isShowing());
        assertEquals(sub.getPath(), text(activity.findViewById(R.id.filePathTextView)));
    }

    @Test
    public void picksManyWithSelectAllClearAndACount() throws Exception {
        File docs = new File(storage, "docs");
        File a = write(new File(docs, "a.bin"), bytes(1));
        File b = write(new File(docs, "b.bin"), bytes(2));
        write(new File(docs, "c.bin"), bytes(3));
        new File(docs, "folder").mkdirs();
        MainActivity activity = startOn(R.id.navigation_merge);

        Dialog browser = pick(activity, R.id.browseButton, docs);
        tapRow(browser, b);
        assertEquals("Selected: 1", text(browser.findViewById(R.id.selectedText)));
        // A second tap on a check box before the list is laid out again is let go.
        RecyclerView list = browser.findViewById(R.id.recyclerView);
        layout(list);
        int row = ((FilesAdapter) list.getAdapter()).getData().indexOf(a);
        View check = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkImage);
        check.performClick();
        check.performClick();
        // The two clicks count as one, so choosing a second file gives 2 and does not toggle back
        // to 1.
        idle();
        assertEquals("Selected: 2", text(browser.findViewById(R.id.selectedText)));
        click(browser.findViewById(R.id.selectAllCheckBox));
        // Select all takes the three files; the folder is not counted.
        assertEquals("Selected: 3", text(browser.findViewById(R.id.selectedText)));
        click(browser.findViewById(R.id.clearBtn));
        assertEquals("Selected: 0", text(browser.findViewById(R.id.selectedText)));
        click(browser.findViewById(R.id.selectedAllText));
        tapRow(browser, b);
        assertEquals("Selected: 2", text(browser.findViewById(R.id.selectedText)));

        click(browser.findViewById(R.id.saveButton));
        assertFalse(browser.isShowing());
        assertEquals("2 files selected.", text(activity.findViewById(R.id.fileTextView)));
    }
}
