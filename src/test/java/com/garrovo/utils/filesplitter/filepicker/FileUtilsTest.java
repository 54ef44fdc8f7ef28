/*
 * Unit tests for FileUtils: size labels, splitting a name from its extension, the natural order of
 * names and folders-first grouping. They run under Robolectric for the Context that getSizeForFile
 * takes.
 */
package com.garrovo.utils.filesplitter.filepicker;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Makes a file of exactly length bytes by setting its length, with no data written, and
     * returns the label FileUtils gives it.
     */
    private String size(long length) throws Exception {
        File file = folder.newFile();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
        Context context = RuntimeEnvironment.getApplication();
        return FileUtils.getSizeForFile(context, file);
    }

    @Test
    public void sizesStepByAThousandFromBytesToKilobytesToMegabytes() throws Exception {
        assertEquals("999 B", size(999));
        // 1500 / 1000 = 1.5 and 2500000 / 1000000 = 2.5, each shown with two decimals.
        assertEquals("1.50 KB", size(1500));
        assertEquals("2.50 MB", size(2500000));
    }

    @Test
    public void extensionIsTheTextAfterTheLastDotAndTheNameIsWhatComesBefore() {
        assertEquals("gz", FileUtils.getExtensionForFileName("a.tar.gz"));
        assertNull(FileUtils.getExtensionForFileName("name"));
        // A trailing dot counts as no extension.
        assertNull(FileUtils.getExtensionForFileName("name."));
        assertNull(FileUtils.getExtensionForFileName(null));
        assertEquals("a.tar", FileUtils.getNameNoExtension(new File("a.tar.gz")));
        // Only the last dot splits, so gz.gz keeps gz as its name.
        assertEquals("gz", FileUtils.getNameNoExtension(new File("gz.gz")));
        assertEquals("name", FileUtils.getNameNoExtension(new File("name")));
    }

    @Test
    public void namesSortByTheValueOfTheirNumbersIgnoringCase() {
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"file10", "b", "File2", "a5", "a05", "file1x"}) {
            files.add(new File(name));
        }
        Collections.sort(files, new FileUtils.NameComparator(FilesAdapter.ORDER_ASCENDING));
        // Runs of digits compare by value and case is ignored: file1x comes before File2 (1 < 2),
        // which comes before file10. a05 and a5 have the same value, yet they keep a fixed order
        // that the descending sort reverses.
        assertEquals("[a05, a5, b, file1x, File2, file10]", files.toString());
        Collections.sort(files, new FileUtils.NameComparator(FilesAdapter.ORDER_DESCENDING));
        assertEquals("[file10, File2, file1x, b, a5, a05]", files.toString());

        // Runs past the int range, such as timestamps, compare by value too.
        FileUtils.NameComparator byName = new FileUtils.NameComparator(FilesAdapter.ORDER_ASCENDING);
        File earlier = new File("log20261216093000"), later = new File("log20261217093000");
        assertTrue(byName.compare(earlier, later) < 0);
        assertTrue(byName.compare(later, earlier) > 0);
    }

    @Test
    public void foldersComeFirstAndEachGroupKeepsItsOrder() throws Exception {
        File z = folder.newFile("z");
        File y = folder.newFolder("y");
        File a = folder.newFile("a");
        File x = folder.newFolder("x");
        // y comes before x and z before a, so each group keeps its input order and is not sorted
        // by name.
        assertEquals(Arrays.asList(y, x, z, a), FileUtils.sortFoldersFirst(Arrays.asList(z, y, a, x)));
    }
}
