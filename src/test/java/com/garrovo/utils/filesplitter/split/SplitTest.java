package com.garrovo.utils.filesplitter.split;

import android.widget.EditText;
import android.widget.Spinner;

import com.garrovo.utils.filesplitter.AppTest;
import com.garrovo.utils.filesplitter.MainActivity;
import com.garrovo.utils.filesplitter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class SplitTest extends AppTest {

    private MainActivity activity;

    private MainActivity choose(File source) {
        activity = startOn(R.id.navigation_split);
        pick(activity, R.id.browseButton, source);
        return activity;
    }

    private void type(int field, String value) {
        ((EditText) activity.findViewById(field)).setText(value);
    }

    private void bySize(String size, String unit) {
        click(activity.findViewById(R.id.sizeBtn));
        type(R.id.sizeEditText, size);
        Spinner units = activity.findViewById(R.id.unitSpinner);
        units.setSelection(Arrays.asList("B", "KB", "MB").indexOf(unit));
        click(activity.findViewById(R.id.splitButton));
    }

    private void splitAndWait() throws Exception {
        click(activity.findViewById(R.id.splitButton));
        assertEquals("Split complete!", waitForStatus(activity, "Split"));
    }

    private static long[] sizes(File... parts) {
        long[] sizes = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            sizes[i] = parts[i].length();
        }
        return sizes;
    }

    @Test
    public void splitsByNumberIntoPartsThatJoinBackToTheSource() throws Exception {
        byte[] data = bytes(301);
        choose(write(new File(storage, "data.bin"), data));
        type(R.id.numberEditText, "3");
        type(R.id.separatorEditText, "-");
        type(R.id.startEditText, "1");
        splitAndWait();

        File[] parts = {new File(storage, "data-1.bin"), new File(storage, "data-2.bin"), new File(storage, "data-3.bin")};
        assertArrayEquals(new long[]{101, 100, 100}, sizes(parts));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (File part : parts) {
            joined.write(Files.readAllBytes(part.toPath()));
        }
        assertArrayEquals(data, joined.toByteArray());
        assertFalse(new File(storage, "data-4.bin").exists());
    }

    @Test
    public void leftoverBytesGoToTheFirstPartsNamedFromTheStartIndexWithoutAnExtension() throws Exception {
        choose(write(new File(storage, "notes"), bytes(11)));
        type(R.id.numberEditText, "3");
        type(R.id.startEditText, "0");
        splitAndWait();

        assertArrayEquals(new long[]{4, 4, 3},
                sizes(new File(storage, "notes_0"), new File(storage, "notes_1"), new File(storage, "notes_2")));
    }

    @Test
    public void badNumbersAndAnExistingPartGiveTheirMessageAndWriteNoPart() throws Exception {
        choose(write(new File(storage, "data.bin"), bytes(20)));
        String[] numbers = {"", "x", "21"};
        String[] messages = {"Invalid number.", "Invalid number.", "Number of files can't be higher than file size."};
        for (int i = 0; i < numbers.length; i++) {
            type(R.id.numberEditText, numbers[i]);
            click(activity.findViewById(R.id.splitButton));
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        type(R.id.numberEditText, "2");
        type(R.id.startEditText, "99999999999");
        click(activity.findViewById(R.id.splitButton));
        assertEquals("Split failed - Invalid start number.", waitForStatus(activity, "Split"));
        assertEquals(1, storage.list().length);

        write(new File(storage, "data_1.bin"), bytes(1));
        type(R.id.startEditText, "1");
        click(activity.findViewById(R.id.splitButton));
        waitForStatus(activity, "Split");
        assertEquals("Split Failed - File already exists. Choose another name!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(storage, "data_1.bin").length());
        assertFalse(new File(storage, "data_2.bin").exists());
    }

    @Test
    public void splitsBySizeInKilobytesIntoTheChosenFolder() throws Exception {
        File out = new File(storage, "out");
        write(new File(out, "readme"), bytes(1));
        choose(write(new File(storage, "data.bin"), bytes(2500)));
        pick(activity, R.id.pathButton, out);
        click(dialog().findViewById(R.id.saveButton));

        bySize("1", "KB");
        waitForStatus(activity, "Split");
        assertArrayEquals(new long[]{1000, 1000, 500},
                sizes(new File(out, "data_1.bin"), new File(out, "data_2.bin"), new File(out, "data_3.bin")));
        assertFalse(new File(out, "data_4.bin").exists());
    }

    @Test
    public void sizeUnitsAreDecimalAndZeroOrTooLargeAreRefused() throws Exception {
        choose(write(new File(storage, "big.bin"), bytes(1200000)));
        bySize("1", "MB");
        waitForStatus(activity, "Split");
        assertArrayEquals(new long[]{1000000, 200000}, sizes(new File(storage, "big_1.bin"), new File(storage, "big_2.bin")));

        choose(write(new File(storage, "small.bin"), bytes(2500)));
        bySize("1000", "B");
        waitForStatus(activity, "Split");
        assertArrayEquals(new long[]{1000, 1000, 500},
                sizes(new File(storage, "small_1.bin"), new File(storage, "small_2.bin"), new File(storage, "small_3.bin")));

        int files = storage.list().length;
        for (String size : new String[]{"0", "3"}) {
            bySize(size, "KB");
            assertEquals("Invalid size selected.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(files, storage.list().length);
    }
}
