/*
 * Runs splits and merges whose output folder is on a second storage, a folder named SDCARD beside
 * the internal one, served as a document tree by the registered provider shadow. sdCard builds the
 * card with an out folder before each test. Each test then either stores a tree grant for it with
 * granted or leaves none, so that the app must ask. The tests check that a missing or too narrow
 * grant brings up StorageAccessDialog, and that with a grant the parts and merges land byte for
 * byte in out.
 */
package com.garrovo.utils.filesplitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.externalstorage.SdCardDocumentsProvider;
import com.android.externalstorage.ShadowDocumentsProvider;
import com.garrovo.utils.filesplitter.filepicker.FileUtils;
import com.garrovo.utils.filesplitter.view.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowDocumentsProvider.class)
public class SdCardTest extends AppTest {

    private File card;
    private File out;
    private byte[] data = bytes(2500);
    private MainActivity activity;

    /** The host's part: a storage beside the internal one, served as the device serves it. */
    @Before
    public void sdCard() throws Exception {
        card = new File(storage.getParentFile(), "SDCARD");
        out = new File(card, "out");
        write(new File(card, "card.txt"), bytes(1));
        out.mkdirs();
        // The storages list was built in host() before the card existed, so it is built again to
        // take the card in.
        FileUtils.addStorages();
        SdCardDocumentsProvider.register(card);
    }

    /**
     * Stores a tree URI under the card, as if the user had granted it; granted("") gives the card
     * root, the same URI the first test expects after the picker returns.
     */
    private void granted(String path) {
        SettingsUtils.setUri(RuntimeEnvironment.getApplication(), "SDCARD",
                SdCardDocumentsProvider.treeUri(card, path).toString());
    }

    /** Picks an internal source file and the card's out folder for the split. */
    private void splitOntoTheCard(String number) throws Exception {
        activity = startOn(R.id.navigation_split);
        pick(activity, R.id.browseButton, write(new File(storage, "data.bin"), data));
        // The Path browser opens the out folder, and its save button takes that folder as the
        // destination.
        click(pick(activity, R.id.pathButton, out).findViewById(R.id.saveButton));
        ((EditText) activity.findViewById(R.id.numberEditText)).setText(number);
        click(activity.findViewById(R.id.splitButton));
    }

    @Test
    public void aSplitWithNoGrantAsksForTheTreeAndSavesItUnderTheStorage() throws Exception {
        // With no stored grant, the split must stop and ask instead of writing.
        splitOntoTheCard("2");
        Dialog ask = dialog();
        assertTrue(ask instanceof StorageAccessDialog && ask.isShowing());
        click(ask.findViewById(R.id.okButton));

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Answers the tree picker as the user would, choosing the card root.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(SdCardDocumentsProvider.treeUri(card, "")));
        assertEquals(SdCardDocumentsProvider.treeUri(card, "").toString(),
                SettingsUtils.getURI(RuntimeEnvironment.getApplication(), "SDCARD"));
        // The grant is only saved; out stays empty, so no parts are written in this test.
        assertEquals(0, out.list().length);
    }

    @Test
    public void splitsByNumberAndBySizeOntoTheCard() throws Exception {
        granted("");
        splitOntoTheCard("3");
        assertEquals("Split complete!", waitForStatus(activity, "Split"));
        // 2500 bytes in 3 parts: the first part takes the remainder, 834, and the others take 833
        // each, since 834 + 833 + 833 = 2500.
        assertEquals(834, new File(out, "data_1.bin").length());
        assertEquals(833, new File(out, "data_3.bin").length());

        click(activity.findViewById(R.id.sizeBtn));
        ((EditText) activity.findViewById(R.id.sizeEditText)).setText("1");
        ((EditText) activity.findViewById(R.id.separatorEditText)).setText("-");
        click(activity.findViewById(R.id.splitButton));
        // The status line already reads Split complete! from the first run, so waitForStatus would
        // return at once; the wait is on the last part's length instead. A size of 1 gives parts
        // of 1000 bytes, so 2500 bytes end in a third part of 500.
        waitFor(() -> new File(out, "data-3.bin").length() == 500);
        assertEquals(1000, new File(out, "data-1.bin").length());
        assertEquals(1000, new File(out, "data-2.bin").length());
        assertArrayEquals(Arrays.copyOfRange(data, 2000, 2500), Files.readAllBytes(new File(out, "data-3.bin").toPath()));
    }

    @Test
    public void mergesOntoTheCard() throws Exception {
        granted("");
        File parts = new File(storage, "parts");
        write(new File(parts, "p1"), Arrays.copyOfRange(data, 0, 1200));
        write(new File(parts, "p2"), Arrays.copyOfRange(data, 1200, 2500));
        activity = startOn(R.id.navigation_merge);
        Dialog browser = pick(activity, R.id.browseButton, parts);
        click(browser.findViewById(R.id.selectAllCheckBox));
        click(browser.findViewById(R.id.saveButton));
        click(pick(activity, R.id.pathButton, out).findViewById(R.id.saveButton));
        click(activity.findViewById(R.id.mergeButton));

        assertEquals("Merge complete!", waitForStatus(activity, "Merge"));
        // p1 and p2 have no extension, so the output is named p2merge after the last file, and it
        // must hold all 2500 bytes back in order.
        assertArrayEquals(data, Files.readAllBytes(new File(out, "p2merge").toPath()));
    }

    @Test
    public void anExistingPartStopsTheSplitAndAGrantThatMissesThePathIsAskedAgain() throws Exception {
        granted("");
        write(new File(out, "data_1.bin"), bytes(1));
        splitOntoTheCard("2");
        waitForStatus(activity, "Split");
        // data_1.bin already exists, so the split fails with this toast before the second part is
        // written.
        assertEquals("Split Failed - File already exists. Choose another name!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(out, "data_2.bin").exists());

        new File(card, "other").mkdirs();
        // A grant for the other folder does not cover out.
        granted("other");
        click(activity.findViewById(R.id.splitButton));
        waitFor(() -> dialog() instanceof StorageAccessDialog);
        // The too narrow grant is cleared and asked for again, and the earlier one-byte data_1.bin
        // is left as it was.
        assertNull(SettingsUtils.getURI(RuntimeEnvironment.getApplication(), "SDCARD"));
        assertEquals(1, new File(out, "data_1.bin").length());
    }
}
