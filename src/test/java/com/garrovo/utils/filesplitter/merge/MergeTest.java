/*
 * Tests for the Merge tab. choose collects every file of a folder through the many-files browser
 * and returns the adapter behind the tab's list, and mergeAndWait runs the merge and waits for its
 * status line. The tests check the defaults taken from the chosen files and the byte-for-byte
 * join. They also check the refusals for an empty list, an empty name or an existing output, and
 * the sorting and deleting of rows in the list.
 */
package com.garrovo.utils.filesplitter.merge;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.garrovo.utils.filesplitter.AppTest;
import com.garrovo.utils.filesplitter.MainActivity;
import com.garrovo.utils.filesplitter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class MergeTest extends AppTest {

    /**
     * Set by choose or startOn; the helpers read their views from it.
     */
    private MainActivity activity;

    /** Picks every file of the folder in the many-files browser. */
    private SelectFilesAdapterMini choose(File folder) {
        activity = startOn(R.id.navigation_merge);
        Dialog browser = pick(activity, R.id.browseButton, folder);
        click(browser.findViewById(R.id.selectAllCheckBox));
        click(browser.findViewById(R.id.saveButton));
        return (SelectFilesAdapterMini) ((ListView) activity.findViewById(R.id.fileListView)).getAdapter();
    }

    private void mergeAndWait() throws Exception {
        click(activity.findViewById(R.id.mergeButton));
        waitForStatus(activity, "Merge");
    }

    @Test
    public void joinsTheChosenPartsInListOrderWithDefaultsFromTheLastFile() throws Exception {
        File parts = new File(storage, "parts");
        byte[] data = bytes(250);
        write(new File(parts, "data-1.bin"), Arrays.copyOfRange(data, 0, 100));
        write(new File(parts, "data-2.bin"), Arrays.copyOfRange(data, 100, 200));
        // The parts rebuild the data only if they are joined as 1, 2, 10; a plain text order would
        // put data-10 between data-1 and data-2.
        write(new File(parts, "data-10.bin"), Arrays.copyOfRange(data, 200, 250));
        choose(parts);

        assertEquals("3 files selected.", text(activity.findViewById(R.id.fileTextView)));
        // The defaults come from the last file in the list, data-10: its name with merge added,
        // its extension and its folder.
        assertEquals("data-10merge", text(activity.findViewById(R.id.nameEditText)));
        assertEquals("bin", text(activity.findViewById(R.id.extensionEditText)));
        assertEquals(parts.getPath(), text(activity.findViewById(R.id.filePathTextView)));

        mergeAndWait();
        assertEquals("Merge complete!", text(activity.findViewById(R.id.statusLabel)));
        assertArrayEquals(data, Files.readAllBytes(new File(parts, "data-10merge.bin").toPath()));
    }

    @Test
    public void noFilesNoNameOrAnExistingOutputIsRefused() throws Exception {
        activity = startOn(R.id.navigation_merge);
        click(activity.findViewById(R.id.mergeButton));
        // With nothing chosen, the merge stops with a toast before any status is shown.
        assertEquals("No files selected", ShadowToast.getTextOfLatestToast());

        File parts = new File(storage, "parts");
        write(new File(parts, "a.bin"), bytes(3));
        choose(parts);
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("");
        click(activity.findViewById(R.id.mergeButton));
        assertEquals("Please choose name and path..", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.nameEditText)).setText("a");
        mergeAndWait();
        assertEquals("Merge Failed - File already exists. Choose another name!", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the 3-byte part untouched.
        assertEquals(3, new File(parts, "a.bin").length());
    }

    @Test
    public void sortsByNameDateAndSizeBothWaysAndDeletesARow() throws Exception {
        File parts = new File(storage, "parts");
        File b = write(new File(parts, "b"), bytes(1));
        File a = write(new File(parts, "a"), bytes(3));
        File c = write(new File(parts, "c"), bytes(2));
        a.setLastModified(3000000);
        b.setLastModified(1000000);
        // Dates and sizes are set so that each key gives a different order: by name a, b, c; by
        // date b, c, a; by size b (1 byte), c (2), a (3). Descending reverses each of these.
        c.setLastModified(2000000);
        SelectFilesAdapterMini list = choose(parts);

        int[][] choices = {{R.id.nameRadioBtn, R.id.ascRadioBtn}, {R.id.nameRadioBtn, R.id.descRadioBtn},
                {R.id.dateRadioBtn, R.id.ascRadioBtn}, {R.id.dateRadioBtn, R.id.descRadioBtn},
                {R.id.sizeRadioBtn, R.id.ascRadioBtn}, {R.id.sizeRadioBtn, R.id.descRadioBtn}};
        List<?>[] orders = {Arrays.asList(a, b, c), Arrays.asList(c, b, a), Arrays.asList(b, c, a),
                Arrays.asList(a, c, b), Arrays.asList(b, c, a), Arrays.asList(a, c, b)};
        for (int i = 0; i < choices.length; i++) {
            click(activity.findViewById(R.id.sortImage));
            Dialog sort = dialog();
            click(sort.findViewById(choices[i][0]));
            click(sort.findViewById(choices[i][1]));
            click(sort.findViewById(R.id.sortButton));
            assertEquals(orders[i], list.getData());
        }

        ListView rows = activity.findViewById(R.id.fileListView);
        layout(rows);
        // The last sort was by size descending, giving a, c, b, so the first row is a and deleting
        // it leaves c, b.
        click(rows.getChildAt(0).findViewById(R.id.deleteBtn));
        assertEquals(Arrays.asList(c, b), list.getData());
        assertEquals("2 files selected.", text(activity.findViewById(R.id.fileTextView)));
    }
}
