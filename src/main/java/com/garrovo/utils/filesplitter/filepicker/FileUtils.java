package com.garrovo.utils.filesplitter.filepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.garrovo.utils.filesplitter.R;
import com.garrovo.utils.filesplitter.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Quick list of file utils
 */

public class FileUtils {

    /**
     * Shared list of storage roots shown at the top level of the picker. addStorages clears and
     * refills it, and FilesAdapter and the root checks below read it.
     */
    public static ArrayList<File> storages = new ArrayList<>();

    static {
        // Runs once when the class is first used, so storages is filled before any adapter reads
        // it.
        addStorages();
    }

    /*
     * Check if storage is accessible for writing
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /*
     *Check if storage is readable
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /*
     * Returns a string representation of a file size in Kilobytes, Megabytes, etc. (depends on file size)
     */
    public static String getSizeForFile(Context context, File file) {
        long length = file.length();
        // Units step by 1000, not 1024. 999 bytes stay in B, 1500 bytes show as 1.5 KB and 2500000
        // bytes as 2.5 MB. A missing file has length 0 and shows in B.
        if (length < 1000) {
            return String.format(context.getString(R.string.size_B), length);
        } else if (length < 1000000) {
            return String.format(context.getString(R.string.size_KB), length / 1000.0f);
        }
        return String.format(context.getString(R.string.size_MB), length / 1000000.0f);
    }

    @SuppressWarnings("unused")
    public static int getConvertedSize(long length) {
        if (length < 1000) {
            return (int) length;
        } else if (length < 1000000) {
            return (int) (length / 1000);
        }
        return (int) (length / 1000000);
    }


    /*
     * Returns a string representation of the date that the last time the file was modified
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateForFile(File file) {
        // A new formatter is made per call, because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(file.lastModified());
        return formatter.format(cal.getTime());
    }

    /*
     * Closes a stream that a failed read or write leaves open. A null stream is skipped, and an
     * error on closing is dropped, because the failure is already being reported.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
            // The first error is the one the user sees.
        }
    }

    /*
     * Returns the text after the last dot of a file name, or null if there is none
     */
    public static String getExtensionForFileName(String fileName) {

        String fileExt;
        String[] fileNameArray;

        if (fileName == null) {
            return null;
        }

        // split takes a regex, so the dot is escaped. "a.tar.gz" gives "gz" and ".bashrc" gives
        // "bashrc". "name." and "name" give null, because split drops trailing empty strings.
        fileNameArray = fileName.split("\\.");

        if (fileNameArray != null && fileNameArray.length > 1)
            fileExt = fileNameArray[fileNameArray.length - 1];
        else
            return null;

        return fileExt;
    }

    /*
     * Gets a filename without the file extension (e.g. test.txt -> test)
     */
    public static String getNameNoExtension(File file) {


        String fileName = file.getName();
        String extension = getExtensionForFileName(fileName);
        if (extension != null && !extension.isEmpty()) {
            if (extension.length() >= fileName.length()) {
                return fileName;
            } else {
                // The extension is the text after the last dot, so its last occurrence is the
                // suffix. index - 1 also drops the dot: "a.tar.gz" gives "a.tar" and ".bashrc"
                // gives "".
                int index = fileName.lastIndexOf(extension);
                if (index > 0)
                    return fileName.substring(0, index - 1);
            }
        }
        return fileName;
    }

    /*
     * Removes all spaces/parenthesis in a string
     */
    @SuppressWarnings("unused")
    public static String cleanExtension(String mimeType) {

        return mimeType.replace(" ", "").replace("(", "").replace(")", "");
    }

    /*
     * Amount of memory free for small buffers
     */
    public static int getMaxBufferSize() {


        // Counts only heap the VM has not yet claimed. Free space inside totalMemory is not
        // included.
        Runtime rt = Runtime.getRuntime();
        int availMemory = (int) (rt.maxMemory() - rt.totalMemory());
        // Below 50,000,000 bytes a tenth is used, so 30,000,000 gives 3,000,000. At or above that
        // the result is capped at 50,000,000.
        if (availMemory < 50000000) {
            return (availMemory / 10);
        } else {
            return 50000000;
        }
    }

    /*
     * Static function used to determine if two files are the same, used for resolving selected storages
     */
    public static boolean equals(File file, File other) {

        // Heuristic comparison. Unlistable files never match, so plain files always give false.
        if (file.listFiles() == null || other.listFiles() == null)
            return false;

        // File.hashCode is derived from the path, so this is a same-path check.
        if (file.hashCode() == other.hashCode()) {
            return true;
        }
        // Otherwise the child counts must match and one name at the same index must be equal. A
        // single match is enough, and two different empty directories are never equal.
        if (file.listFiles().length != other.listFiles().length) {
            return false;
        } else {
            for (int i = 0; i < file.listFiles().length; i++) {
                if (file.listFiles()[i].getName().equals(other.listFiles()[i].getName()))
                    return true;
            }
        }
        return false;
    }

    /*
     * Determines if a file is located on (non-removable) internal phone storage
     */
    public static boolean isInternalStorage(String filePath) {

        // A plain substring test on the path text, so any path containing the primary storage path
        // anywhere counts.
        return filePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /*
     * Collects the primary external storage, the readable roots next to it
     * and the readable roots under /storage into the storages list
     */
    public static void addStorages() {

        // Cleared first so that repeated calls do not add duplicates.
        storages.clear();

        if (Environment.getExternalStorageDirectory() != null) {

            File root = Environment.getExternalStorageDirectory();
            storages.add(root);

            /* Add all external roots (sd/usb) */
            String parent = root.getParent();

            if (parent != null) {

                File path = new File(parent);
                // Climbs until it finds a listable ancestor. Reaching the top returns early and
                // also skips the /storage scan below.
                while (path.listFiles() == null) {
                    path = path.getParentFile();
                    if (path == null) {
                        return;
                    }

                }
                if (path != null && path.listFiles() != null)
                    for (File child : path.listFiles()) {
                        // Adds siblings of the primary root that hold files, excluding the root
                        // itself.
                        if (isValidRoot(child) && !equals(child, root)) {
                            storages.add(child);
                        }
                    }
            }

            File file = new File("/storage");
            if (file.listFiles()!=null&&file.listFiles().length != 0) {
                for (File child : file.listFiles()) {
                    // A /storage entry is skipped when it matches the root, holds the root as a
                    // direct child, or matches an already listed storage, all by the equals
                    // heuristic.
                    if (isValidRoot(child) && !equals(child, root) && !directoryContainsFile(child, root) && !addedToRoots(child))
                        storages.add(child);
                }
            }
        }
    }

    /*
     * Check if one of the other roots contains this file
     */
    public static boolean addedToRoots(File folder) {

        // Matches by the equals heuristic, not by identity.
        for (File file : storages) {

            if (equals(file, folder)) {
                return true;
            }
        }
        return false;
    }

    /*
     * This will be true of a valid root of a storage (sd card, or something else) Not foolproof, may miss special roots
     */
    public static boolean isValidRoot(File file) {

        // Empty or unreadable directories are never treated as roots.
        return file.isDirectory() && (file.canRead()) && file.listFiles() != null && file.listFiles().length > 0;
    }

    /*
     * Returns true if the parent file contains the child
     */
    public static boolean directoryContainsFile(File parent, File child) {

        // Expects a listable directory; isValidRoot has already checked this where addStorages
        // calls it.
        File[] files = parent.listFiles();

        for (File file : files) {

            if (equals(file, child)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Quick and dirty way to determine if a file path comes from a storage device
     */
    public static String getStorageFromPath(String path) {

        // Returns the name of the first non-primary storage whose name appears anywhere in the
        // path, or null if none does.
        for (File file : storages) {
            if (file.hashCode() == Environment.getExternalStorageDirectory().hashCode()) {
                continue;
            }
            if (path.contains(file.getName())) {
                return file.getName();
            }
        }
        return null;
    }

    /*
     * Resolves a path below a storage root to a DocumentFile inside the given tree Uri
     */
    public static DocumentFile getFileForPath(Context context, Uri rootUri, String target) {


        DocumentFile origin = DocumentFile.fromTreeUri(context, rootUri);
        if (origin == null) {
            return null;
        }

        DocumentFile targetFile = origin;

        String[] parts = getPathSegments(target);
        // Empty segments, from the leading slash or doubled slashes, are skipped. Any missing
        // segment ends the walk with null.
        for (String part : parts) {

            if (!part.isEmpty()) {

                targetFile = getChild(targetFile, part);
                if (targetFile == null) {
                    Log.d(Utils.TAG, "Null Target");
                    return null;
                }

            }

        }
        return targetFile != null ? targetFile : origin;
    }

    /*
     * Gets a child of a document file by searching its listed files for the name
     */
    private static DocumentFile getChild(DocumentFile file, String name) {

        // Lists the whole directory on every call and returns the first exact, case-sensitive name
        // match.
        if (file != null && file.listFiles() != null) {

            for (DocumentFile f : file.listFiles()) {

                if (f != null && f.getName() != null && f.getName().equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String[] getPathSegments(String path) {
        // The path must contain the name of a non-primary storage, otherwise root is null and
        // indexOf throws. For a storage named X, "/storage/X/a/b" gives "", "a", "b".
        String root = getStorageFromPath(path);
        int index = path.indexOf(root);
        return path.substring(index + root.length()).split("/");

    }


    /*
     * Sorts an arrayList so that Folders always appear first
     */
    public static ArrayList<File> sortFoldersFirst(List<File> files) {

        // Anything that is not a plain file goes in the folder group, including directories and
        // entries that no longer exist. Each group keeps its incoming order, so an earlier sort
        // survives.
        ArrayList<File> returnList = new ArrayList<>();
        ArrayList<File> folders = new ArrayList<>();
        ArrayList<File> actualFiles = new ArrayList<>();

        for (File f : files) {
            if (f.isFile()) {
                actualFiles.add(f);
            } else {
                folders.add(f);
            }
        }

        returnList.addAll(folders);
        returnList.addAll(actualFiles);
        return returnList;
    }

    public static class NameComparator implements Comparator<File> {

        /**
         * 1 sorts A to Z. Any other value reverses the order by swapping the arguments.
         */
        int mOrder;

        public NameComparator(int order) {
            mOrder = order;
        }

        @Override
        public int compare(File file, File other) {
            if (mOrder == FilesAdapter.ORDER_ASCENDING) {
                return compareText(file.getName().toLowerCase(), other.getName().toLowerCase());
            } else {
                return compareText(other.getName().toLowerCase(), file.getName().toLowerCase());
            }


        }

        private int compareText(String s1, String s2) {

            // Empty names sort first.
            if (s1.length() == 0 && s2.length() == 0)
                return 0;
            if (s1.length() == 0)
                return -1;
            if (s2.length() == 0)
                return 1;

            int maxLength = Math.max(s1.length(), s2.length());

            for (int i = 0; i < maxLength; i++) {
                // When one string is a prefix of the other, the shorter one sorts first.
                if (i >= s1.length())
                    return -1;
                if (i >= s2.length())
                    return 1;

                /*
                 * If s1 contains non digit and s2 contains non digit then decide the value
                 * by subtracting s1 char and s2 char.
                 */
                char c1 = s1.charAt(i);
                char c2 = s2.charAt(i);
                // Matching zeros are skipped, and a zero against another digit sorts first, so
                // "a05" comes before "a5".
                if (c1 == '0' && c2 == '0')
                    continue;
                if (Character.isDigit(c1) && Character.isDigit(c2)) {

                    if (c1 == '0')
                        return -1;
                    if (c2 == '0')
                        return 1;
                    /*
                     * Collect the run of digits starting at i in each string
                     */
                    String temp_s1 = "";
                    String temp_s2 = "";

                    // A run also ends where its string ends, so "file2" comes after "file1x".
                    int j = i;
                    while (j < maxLength) {
                        if (j >= s1.length())
                            break;
                        c1 = s1.charAt(j);
                        if (!Character.isDigit(c1)) {
                            break;
                        }
                        temp_s1 = temp_s1 + c1;
                        j++;
                    }
                    j = i;
                    while (j < maxLength) {
                        if (j >= s2.length())
                            break;
                        c2 = s2.charAt(j);
                        if (!Character.isDigit(c2)) {
                            break;
                        }
                        temp_s2 = temp_s2 + c2;
                        j++;
                    }

                    /*
                     * Comparing the two numbers by value, however many digits they have.
                     */
                    BigInteger temp_a = new BigInteger(temp_s1);
                    BigInteger temp_b = new BigInteger(temp_s2);

                    // Numbers compare by value, so "file2" sorts before "file10".
                    if (temp_a.compareTo(temp_b) < 0)
                        return -1;
                    if (temp_a.compareTo(temp_b) > 0)
                        return 1;
                    if (temp_a.equals(temp_b)) {
                        // resume at the first character after the digits
                        i = j - 1;
                        continue;
                    }
                }

                // Other characters compare by their code after lowercasing.
                if (c1 != c2) {
                    return c1 - c2;
                }

            }
            return 0;
        }
    }

    public static class DateComparator implements Comparator<File> {

        /**
         * ORDER_DESCENDING (2) puts the newest file first. Any other value puts the oldest first.
         */
        int mOrder;

        public DateComparator(int order) {
            this.mOrder = order;
        }

        @Override
        public int compare(File file, File other) {
            if (mOrder == FilesAdapter.ORDER_DESCENDING) {
                if (file.lastModified() < other.lastModified()) {
                    return 1;
                } else if (file.lastModified() == other.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                if (other.lastModified() < file.lastModified()) {
                    return 1;
                } else if (file.lastModified() == other.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }

        }
    }

    public static class SizeComparator implements Comparator<File> {

        /**
         * 2 puts the largest file first. Any other value puts the smallest first.
         */
        int mOrder;

        public SizeComparator(int order) {
            this.mOrder = order;
        }

        @Override
        public int compare(File file, File other) {
            if (mOrder == FilesAdapter.ORDER_DESCENDING) {
                if (file.length() < other.length()) {
                    return 1;
                } else if (file.length() == other.length()) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                if (other.length() < file.length()) {
                    return 1;
                } else if (file.length() == other.length()) {
                    return 0;
                } else {
                    return -1;
                }
            }

        }
    }

    @SuppressWarnings("unused")
    public static boolean isTextFile(String fileExtension) {
        return fileExtension.equals("pdf") || fileExtension.equals("doc") || fileExtension.equals("docx") || fileExtension.equals("txt") || fileExtension.equals("rtf") || fileExtension.equals("log");
    }

    @SuppressWarnings("unused")
    public static boolean isAudioFile(String fileExtension) {
        // "wav" is also in isVideoFile. The adapter checks audio first.
        return fileExtension.equals("mp3") || fileExtension.equals("aac") || fileExtension.equals("wma") || fileExtension.equals("flac") || fileExtension.equals("alac") || fileExtension.equals("wav") || fileExtension.equals("aiff") || fileExtension.equals("eac3") || fileExtension.equals("ac3") || fileExtension.equals("pcm") || fileExtension.equals("he-aac");

    }

    public static boolean isVideoFile(String fileExtension) {
        return fileExtension.equals("mp4") || fileExtension.equals("m4a") || fileExtension.equals("m4v") || fileExtension.equals("f4a") || fileExtension.equals("m4b") || fileExtension.equals("m4r") || fileExtension.equals("f4b") || fileExtension.equals("f4b") || fileExtension.equals("mov") || fileExtension.equals("3gp") || fileExtension.equals("3gp2") || fileExtension.equals("3g2") || fileExtension.equals("3gpp") || fileExtension.equals("3gpp2") || fileExtension.equals("ogg") || fileExtension.equals("oga") || fileExtension.equals("ogv") || fileExtension.equals("ogx") || fileExtension.equals("wmv") || fileExtension.equals("asf") || fileExtension.equals("webm") || fileExtension.equals("flv") || fileExtension.equals("avi") || fileExtension.equals("quickTime") || fileExtension.equals("hdv") || fileExtension.equals("mxf") || fileExtension.equals("wav") || fileExtension.equals("mpeg-ts") || fileExtension.equals("mpeg-2 ps");

    }

    public static boolean isImageFile(String fileExtension) {
        return fileExtension.equals("tiff") || fileExtension.equals("jpeg") || fileExtension.equals("gif") || fileExtension.equals("png") || fileExtension.equals("bmp") || fileExtension.equals("jpg");

    }

}
