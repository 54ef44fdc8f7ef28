/*
 * Lets the user pick one source file and a destination folder, then cut the file into numbered
 * parts, either by a count of parts or by a part size in B, KB or MB. A click on the split button
 * checks storage permissions and the form, then chooses one of four routines: count or size mode,
 * each with a plain file path on internal storage or a document tree granted for an SD card, whose
 * URI SettingsUtils keeps per storage root. Each routine checks its input on the UI thread, opens
 * the shared progress dialog and copies bytes on a new thread. That thread reads the source once,
 * from start to end, so the parts are consecutive slices. The worker reports back only through
 * helpers that post to the UI thread after isValid confirms the fragment is still attached. The
 * fields mFile and mProgress are shared between the UI thread and those workers.
 */
package com.garrovo.utils.filesplitter.split;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.filesplitter.MainActivity;
import com.garrovo.utils.filesplitter.R;
import com.garrovo.utils.filesplitter.Utils;
import com.garrovo.utils.filesplitter.filepicker.BrowserDialog;
import com.garrovo.utils.filesplitter.filepicker.FilesAdapter;
import com.garrovo.utils.filesplitter.filepicker.FileUtils;
import com.garrovo.utils.filesplitter.view.SettingsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The fragment declares itself a click listener, but its own onClick has no body. Each button
 * instead gets an anonymous listener in onCreateView, so behaviour changes belong there.
 */
public class SplitFragment extends Fragment implements View.OnClickListener{

    /**
     * One request code serves both the write and the read permission requests.
     * onRequestPermissionsResult compares against it before looking at the result.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    private TextView mInputFileText;
    /**
     * Base name of every part. updateUIForFile fills it with the source name minus its extension,
     * and the user may edit it before splitting.
     */
    private EditText mNameText;
    /**
     * Extension added after the index of each part's name. When it is empty the parts get no dot
     * and no extension.
     */
    private EditText mExtensionText;
    /**
     * Shows the size and date of the source. It is hidden until a file has been chosen.
     */
    private LinearLayout mFileInfoLayout;
    private TextView mFileSizeText;
    private TextView mDateText;

    /**
     * Switches between count mode and size mode. Its listener sets mSplitByFiles and shows only
     * the inputs of the chosen mode.
     */
    private RadioGroup mSplitGroup;

    /**
     * The number views are visible only in count mode; the size views and unit spinner only in
     * size mode.
     */
    private TextView mNumberTextView;
    private EditText mNumberEditText;
    private TextView mSizeTextView;
    private EditText mSizeEditText;

    /**
     * Destination folder. The split button decides from this text whether to write with java.io or
     * through the SD card document tree.
     */
    private TextView mPathText;
    /**
     * Placed between the base name and the index, e.g. name "clip", separator "_" and index 2 give
     * "clip_2".
     */
    private EditText mSeparatorText;
    /**
     * First index used in part names. parseStart turns an empty field into 1.
     */
    private EditText mStartText;

    /**
     * Its selected text is compared against "B", "KB" and "MB" in the size routines, and
     * updateUIForFile selects items by those same labels. Any other text is treated as bytes.
     */
    private Spinner mUnitSpinner;
    /**
     * Kept as a field so updateUIForFile can look up spinner positions by label.
     */
    private ArrayAdapter<CharSequence> mTypeAdapter;

    /**
     * Shows the outcome of the last split in primary colour for success or red for failure. It is
     * hidden when a new split starts.
     */
    private TextView mStatusText;

    private AdView mAdView;

    /**
     * True selects count mode and false selects size mode. Only the radio group listener changes
     * it, and the split button reads it to pick the routine.
     */
    private boolean mSplitByFiles = true;

    /**
     * The source file chosen in the browser dialog. Because it is a field, it survives view
     * recreation, and onCreateView refills the form from it. Worker threads read it too.
     */
    private File mFile;

    /**
     * Application context taken in onCreateView. The workers use it for the content resolver and
     * for SD card settings, and the status helpers use it for colours.
     */
    private Context mContext;

    /**
     * Created once per fragment instance and reused by all four routines. Only dismissDialog
     * closes it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Running count of bytes copied by the current worker. Each routine resets it to 0 before
     * starting its thread, the worker adds to it, and UI-thread runnables read it to move the
     * progress bar.
     */
    private long mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is stored before any listener can run, because the split path
        // and the SD card lookups read mContext.
        mContext = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.split_fragment, container, false);
        mInputFileText = v.findViewById(R.id.fileTextView);

        mNameText = v.findViewById(R.id.nameEditText);
        mExtensionText = v.findViewById(R.id.extensionEditText);
        mFileInfoLayout = v.findViewById(R.id.fileInfoLayout);
        mFileSizeText = v.findViewById(R.id.fileSizeText);
        mDateText = v.findViewById(R.id.dateText);

        mSplitGroup = v.findViewById(R.id.splitGroup);
        mNumberTextView = v.findViewById(R.id.numberTextView);
        mNumberEditText = v.findViewById(R.id.numberEditText);
        mSizeTextView = v.findViewById(R.id.sizeTextView);
        mSizeEditText = v.findViewById(R.id.sizeEditText);
        mSeparatorText = v.findViewById(R.id.separatorEditText);
        mStartText = v.findViewById(R.id.startEditText);
        mPathText = v.findViewById(R.id.filePathTextView);

        mUnitSpinner = v.findViewById(R.id.unitSpinner);

        mStatusText = v.findViewById(R.id.statusLabel);

        // Opens the file picker only when both storage permissions are already granted. Otherwise
        // checkPersmissions requests them and this click does nothing more.
        Button browseButton = v.findViewById(R.id.browseButton);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPersmissions()) {
                    showBrowserDialog();
                }
            }
        });

        // Chooses the destination folder under the same permission rule as the browse button.
        Button pathButton = v.findViewById(R.id.pathButton);
        pathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPersmissions()) {
                    showPathDialog();
                }
            }
        });

        // Entry point of a split. It checks permissions, then name, path and source, then picks
        // internal or SD card and count or size mode.
        Button splitButton = v.findViewById(R.id.splitButton);
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPersmissions()) {
                    String name = mNameText.getText().toString();
                    String path = mPathText.getText().toString();

                    // Both failure branches below show the same toast, whether the name or path is
                    // blank or no source file is chosen.
                    if (!name.isEmpty() && !path.isEmpty()) {
                        if (mFile != null) {
                            // Hides the result of any earlier split so a stale message is not
                            // shown while this one runs.
                            mStatusText.setVisibility(View.GONE);
                            // Paths on internal storage are written with java.io. Any other
                            // storage goes through the tree URI the user granted for that storage
                            // root.
                            if (FileUtils.isInternalStorage(path)) {
                                if (mSplitByFiles) {
                                    splitByNumber();
                                } else {
                                    splitBySize();
                                }
                            } else {
                                // Finds the storage root that holds the destination and looks up
                                // the tree URI saved for it.
                                String sdCard = FileUtils.getStorageFromPath(path);
                                String uri = SettingsUtils.getURI(mContext, sdCard);

                                // With no saved URI, the activity is asked to request access to
                                // that storage. This click then ends without splitting.
                                if (uri == null) {
                                    MainActivity activity = (MainActivity) getActivity();
                                    if (activity != null) {
                                        activity.requestSdCardPermission(sdCard);
                                    }
                                } else {
                                    if (mSplitByFiles) {
                                        splitByNumberForSdCard(uri);
                                    } else {
                                        splitBySizeForSdCard(uri);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Keeps mSplitByFiles and the visible inputs in step. For any other checked id, nothing
        // changes.
        mSplitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.filesBtn: {
                        mSplitByFiles = true;

                        mNumberEditText.setVisibility(View.VISIBLE);
                        mNumberTextView.setVisibility(View.VISIBLE);

                        mSizeEditText.setVisibility(View.GONE);
                        mSizeTextView.setVisibility(View.GONE);
                        mUnitSpinner.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.sizeBtn: {
                        mSplitByFiles = false;

                        mNumberEditText.setVisibility(View.GONE);
                        mNumberTextView.setVisibility(View.GONE);

                        mSizeEditText.setVisibility(View.VISIBLE);
                        mSizeTextView.setVisibility(View.VISIBLE);
                        mUnitSpinner.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        // Spinner items come from the typeArray resource. Their labels must match the "B", "KB"
        // and "MB" strings used elsewhere in this class.
        mTypeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.typeArray, R.layout.unit_spinner_item);

        mTypeAdapter.setDropDownViewResource(R.layout.unit_spinner_dropdown_item);
        mUnitSpinner.setAdapter(mTypeAdapter);

        // Built only if this fragment instance has none yet. It is non-cancelable and cannot be
        // dismissed by touching outside, so the copy cannot be hidden while running and only the
        // worker's dismissDialog calls close it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage("Processing..");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        // Restores the form for a file picked before the view was recreated. Otherwise the file
        // info and status stay hidden until a file is chosen.
        if (mFile != null) {
            updateUIForFile();
        } else {
            mFileInfoLayout.setVisibility(View.GONE);
            mStatusText.setVisibility(View.GONE);
        }

        setupAdBanner(v);

        // Records in the shared Utils field that the split screen is the current navigation item.
        Utils.CURRENT_FRAGMENT = R.id.navigation_split;

        return v;
    }

    /**
     * Intentionally empty; the buttons use their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Returns true only when both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are granted at
     * this moment. Each missing permission is requested in its own call with the same request
     * code, so one click can start two requests and still return false.
     */
    private boolean checkPersmissions() {
        boolean writeAproved = false;
        boolean readAproved = false;
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            writeAproved = true;
        } else {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            readAproved = true;
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }

        // Both flags must be set. A click that had to ask for permission therefore never proceeds
        // in the same call.
        return writeAproved && readAproved;
    }

    /**
     * Only the first entry of the result is examined. When that entry is READ_EXTERNAL_STORAGE and
     * it was granted, the file browser opens, whichever button triggered the request. A write-only
     * grant opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showBrowserDialog();
                }
            }
        }
    }

    /**
     * Shows a single-selection file browser. A picked file becomes mFile and fills the form.
     */
    private void showBrowserDialog() {
        // Without readable external storage the browser is not opened and a toast explains why.
        if (!FileUtils.isExternalStorageReadable()) {
            Toast.makeText(getActivity(), "No External Storage available..", Toast.LENGTH_SHORT).show();
            return;
        }

        BrowserDialog dialog = new BrowserDialog(getActivity(), FilesAdapter.TYPE_SELECT_SINGLE, new BrowserDialog.BrowserDialogInterface() {
            @Override
            public void onFileSelected(File file) {
                // Replaces the source. The size, date, name, extension and default path are all
                // recomputed from it.
                mFile = file;
                updateUIForFile();
            }

            // Only single selection is requested, so the multi-file callback is left empty.
            @Override
            public void onFilesSelected(List<File> files) {

            }
        });

        dialog.show();
    }

    /**
     * Fills every source-related field from mFile and does nothing when none is chosen. The
     * destination defaults to the folder that holds the source.
     */
    private void updateUIForFile() {
        if (mFile == null) return;

        mInputFileText.setText(mFile.getName());

        mFileInfoLayout.setVisibility(View.VISIBLE);

        // FileUtils formats the size text; the length checks below pick a matching default unit
        // for size mode.
        mFileSizeText.setText(FileUtils.getSizeForFile(mContext, mFile));
        // Boundaries are decimal: 999 bytes selects "B", 2500 bytes selects "KB", and 3,000,000
        // bytes selects "MB".
        if (mFile.length() < 1000) {
            mUnitSpinner.setSelection(mTypeAdapter.getPosition("B"));
        } else if (mFile.length() < 1000000) {
            mUnitSpinner.setSelection(mTypeAdapter.getPosition("KB"));
        } else {
            mUnitSpinner.setSelection(mTypeAdapter.getPosition("MB"));
        }
        mDateText.setText(FileUtils.getDateForFile(mFile));

        // The full name set here is replaced two lines below by the name without extension. Only
        // the second value reaches the split.
        mNameText.setText(mFile.getName());
        // Using the parent path makes the parts land next to the source unless the user picks
        // another folder.
        mPathText.setText(mFile.getParentFile().getPath());

        String name = FileUtils.getNameNoExtension(mFile);
        mNameText.setText(name);

        // A name with no extension leaves the field empty, so the parts are named with no
        // extension either.
        String extension = FileUtils.getExtensionForFileName(mFile.getName());
        if (extension != null) {
            mExtensionText.setText(extension);
        } else {
            mExtensionText.setText("");
        }
    }

    /**
     * Opens the browser in folder mode. A picked folder's path replaces the destination text.
     */
    private void showPathDialog() {
        BrowserDialog dialog = new BrowserDialog(getActivity(), FilesAdapter.TYPE_PATH, new BrowserDialog.BrowserDialogInterface() {
            @Override
            public void onFileSelected(File file) {
                // A null selection leaves the previous destination unchanged.
                if (file != null) {
                    mPathText.setText(file.getPath());
                }
            }

            @Override
            public void onFilesSelected(List<File> files) {

            }
        });

        dialog.show();
    }

    /**
     * Count mode on internal storage. It splits the source into the requested number of parts of
     * nearly equal size, written with java.io into the destination folder.
     */
    private void splitByNumber() {
        if (Utils.DEBUG) Log.d(Utils.TAG, "splitByNumber");

        String name = mNameText.getText().toString();
        String numberString = mNumberEditText.getText().toString();
        String path = mPathText.getText().toString();
        String separator = mSeparatorText.getText().toString();
        String startString = mStartText.getText().toString();

        if (!name.isEmpty() && !path.isEmpty()) {
            if (mFile != null) {
                // An empty field and text that is not an int show the same "Invalid number."
                // toast.
                if (numberString.isEmpty()) {
                    Toast.makeText(getActivity(), "Invalid number.", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // This parse only tests the text. The value is parsed again below once it is
                    // known to be valid.
                    Integer.valueOf(numberString);
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Invalid number.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final int number = Integer.valueOf(numberString);

                // Zero or negative counts are rejected here, before any division by the count.
                if (number <= 0) {
                    Toast.makeText(getActivity(), "Invalid number.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A zero-length or missing source is refused, because File.length() gives 0 for a
                // file that does not exist.
                if (mFile.length() <= 0) {
                    Toast.makeText(getActivity(), "Invalid or empty file selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each part must get at least one byte: a 5-byte file cannot be split into 6
                // parts.
                if (mFile.length() < number) {
                    Toast.makeText(getActivity(), "Number of files can't be higher than file size.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The maximum and the progress both go through FileUtils.getConvertedSize, so they
                // are measured on the same scale.
                mProgressDialog.show();
                mProgressDialog.setMax(FileUtils.getConvertedSize(mFile.length()));
                mProgressDialog.setProgress(0);

                // Reset before the thread starts so progress from an earlier split is not carried
                // over.
                mProgress = 0;

                // The copy runs on a new thread so the UI stays responsive. Every UI update from
                // here goes through updateProgress, dismissDialog, showError or a posted runnable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BufferedInputStream inStream;
                        try {
                            // A source that cannot be opened ends the split with its message
                            // before any part is created.
                            inStream = new BufferedInputStream(new FileInputStream(mFile));
                        } catch (FileNotFoundException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        } catch (IOException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        }

                        // The length is read again on the worker; the checks below repeat the
                        // UI-thread guards against this fresh value.
                        long fileSize = mFile.length();

                        if (number == 0 || fileSize == 0) {
                            dismissDialog();
                            showError("Invalid Size Selected");
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        // Integer division; the remainder is spread separately. Example: 10 bytes
                        // in 3 parts gives a chunkSize of 3.
                        long chunkSize = fileSize / number;

                        if (chunkSize == 0) {
                            dismissDialog();
                            showError("Invalid Size Selected");
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        // Since fileSize is number*chunkSize plus less than number, this equals
                        // fileSize % number. For 10 bytes and 3 parts, 10 % 9 = 1 byte is left
                        // over.
                        long leftover = fileSize % (number * chunkSize);

                        if (Utils.DEBUG) Log.d(Utils.TAG, "File Size " + fileSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Chunk Size " + chunkSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Files " + number);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Leftover " + leftover);

                        // A null result means parseStart has already dismissed the dialog,
                        // reported the error and closed the source.
                        Integer start = parseStart(startString, inStream);
                        if (start == null) {
                            return;
                        }

                        // Runs exactly number times. The index only affects part names, so start 5
                        // with 3 parts writes indices 5, 6 and 7.
                        for (int i = start; i < number + start; i++) {
                            String extension = mExtensionText.getText().toString();
                            String filePathString;
                            if (extension.isEmpty()) {
                                // Example: path "/sdcard/out", name "clip", separator "_", index 1
                                // and extension "mp4" give "/sdcard/out/clip_1.mp4".
                                filePathString = path + "/" + name + separator + i;
                            } else {
                                filePathString = path + "/" + name + separator + i + "." + extension;
                            }

                            // The first leftover parts each take one extra byte, so 10 bytes in 3
                            // parts are written as 4, 3 and 3, and the sizes add up to the whole
                            // file.
                            long toWrite = chunkSize;
                            if (leftover != 0) {
                                toWrite++;
                                leftover--;
                            }

                            File outFile = new File(filePathString);

                            BufferedOutputStream outStream = null;
                            try {
                                // A name that already exists stops the whole split. Parts written
                                // by earlier iterations stay on disk.
                                if (!outFile.exists()) {
                                    outFile.createNewFile();
                                } else {
                                    showError("File already exists. Choose another name!");
                                    dismissDialog();
                                    FileUtils.closeQuietly(inStream);
                                    return;
                                }

                                outStream = new BufferedOutputStream(new FileOutputStream(outFile));

                                // The buffer is the smaller of the part size and
                                // FileUtils.getMaxBufferSize(). It has zero length when the chosen
                                // size is not positive, and then the loop below writes nothing.
                                byte[] buffer;

                                if (toWrite < FileUtils.getMaxBufferSize()) {
                                    if (toWrite > 0) {
                                        buffer = new byte[(int) toWrite];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                } else {
                                    if (FileUtils.getMaxBufferSize() > 0) {
                                        buffer = new byte[FileUtils.getMaxBufferSize()];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                }

                                // Counts bytes of the current part only; mProgress keeps the total
                                // across all parts.
                                long wrote = 0;

                                // Whole buffers are copied while they fit in the part, then the
                                // remainder is copied once and the loop ends. Example: toWrite 10
                                // with a 4-byte buffer copies 4, 4, then 2.
                                while (buffer.length > 0 && wrote < toWrite) {
                                    if (wrote + buffer.length <= toWrite) {
                                        inStream.read(buffer, 0, buffer.length);
                                        outStream.write(buffer, 0, buffer.length);
                                        wrote += buffer.length;

                                        // Progress moves once per buffer copied, and each call
                                        // posts one update to the UI thread.
                                        mProgress += buffer.length;
                                        updateProgress();

                                        if (Utils.DEBUG) Log.d(Utils.TAG, "Wrote " + wrote);

                                    } else {
                                        long rest = toWrite - wrote;

                                        // Only the first rest bytes of the buffer are used, so the
                                        // source position stays at the start of the next part.
                                        inStream.read(buffer, 0, (int) rest);
                                        outStream.write(buffer, 0, (int) rest);
                                        wrote += rest;

                                        mProgress += rest;
                                        updateProgress();

                                        if (Utils.DEBUG) Log.d(Utils.TAG, "Wrote " + wrote);

                                        break;
                                    }
                                }

                                // Closing flushes the buffered output, so the part is complete
                                // before the next one is opened.
                                outStream.close();
                            } catch (FileNotFoundException e) {
                                showError(e.getMessage());
                                dismissDialog();
                                FileUtils.closeQuietly(inStream);
                                return;
                            } catch (IOException e) {
                                dismissDialog();
                                showError(e.getMessage());
                                FileUtils.closeQuietly(outStream);
                                FileUtils.closeQuietly(inStream);
                                return;
                            }
                        }

                        // A failure to close the source is reported, but the code below still
                        // runs.
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            dismissDialog();
                            showError(e.getMessage());
                        }

                        // This point is reached only after every part has been written.
                        dismissDialog();

                        // The success message is posted only while the fragment is attached,
                        // because getActivity() is null once it is detached.
                        if (isValid()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(),"Split Complete.",Toast.LENGTH_SHORT).show();
                                    setSuccessText();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Count mode for SD card storage. It matches splitByNumber in its checks, sizes and naming,
     * but creates each part as a DocumentFile inside the folder resolved from the saved tree URI
     * and writes through the content resolver.
     */
    private void splitByNumberForSdCard(final String stringUri) {

        if (Utils.DEBUG) Log.d(Utils.TAG, "splitByNumberForSdCard");

        final String name = mNameText.getText().toString();
        final String numberString = mNumberEditText.getText().toString();
        final String path = mPathText.getText().toString();
        final String separator = mSeparatorText.getText().toString();
        final String startString = mStartText.getText().toString();

        if (!name.isEmpty() && !path.isEmpty()) {
            if (mFile != null) {
                if (numberString.isEmpty()) {
                    Toast.makeText(getActivity(), "Invalid number.", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    Integer.valueOf(numberString);
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Invalid number.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final int number = Integer.valueOf(numberString);

                if (number <= 0) {
                    Toast.makeText(getActivity(), "Invalid number.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mFile.length() <= 0) {
                    Toast.makeText(getActivity(), "Invalid or empty file selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mFile.length() < number) {
                    Toast.makeText(getActivity(), "Number of files can't be higher than file size.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Here the bounds are set before the dialog is shown; the result is the same as in
                // splitByNumber.
                mProgressDialog.setMax(FileUtils.getConvertedSize(mFile.length()));
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

                mProgress = 0;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BufferedInputStream inStream;
                        try {
                            inStream = new BufferedInputStream(new FileInputStream(mFile));
                        } catch (FileNotFoundException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        } catch (IOException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        }

                        long fileSize = mFile.length();

                        if (Utils.DEBUG) Log.d(Utils.TAG, "File Size: " + fileSize);

                        if (number == 0 || fileSize == 0) {
                            dismissDialog();
                            showError("Invalid Size Selected");
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        long chunkSize = fileSize / number;

                        if (chunkSize == 0) {
                            dismissDialog();
                            showError("Invalid Size Selected");
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        // Same leftover rule as splitByNumber: the extra bytes go one each to the
                        // first parts.
                        long leftover = fileSize % (number * chunkSize);

                        if (Utils.DEBUG) Log.d(Utils.TAG, "Left Over " + leftover);

                        Integer start = parseStart(startString, inStream);
                        if (start == null) {
                            return;
                        }

                        if (Utils.DEBUG) Log.d(Utils.TAG, "File Size " + fileSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Chunk Size " + chunkSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Files " + number);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Leftover " + leftover);

                        // The saved string is turned back into a tree URI, and FileUtils resolves
                        // the destination path beneath it to a folder DocumentFile.
                        Uri uri = Uri.parse(stringUri);
                        DocumentFile folder = FileUtils.getFileForPath(mContext, uri, path);

                        // A folder that cannot be resolved under the saved URI clears that URI and
                        // asks the user again for access to the root of the SD card. No part is
                        // written.
                        if (folder == null) {
                            dismissDialog();
                            String sdCard = FileUtils.getStorageFromPath(path);
                            SettingsUtils.clearUri(mContext, sdCard);

                            showSelectRootToast("Access Denied!\nPlease grant write access to the root of the SD Card.");

                            requestSDCardAccess(sdCard);
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        // Names here carry no folder path, because each part is created inside the
                        // resolved folder. Example: name "clip", separator "_", index 1 and
                        // extension "mp4" give "clip_1.mp4".
                        for (int i = start; i < number + start; i++) {
                            String extension = mExtensionText.getText().toString();
                            String fileName;
                            if (extension.isEmpty()) {
                                fileName = name + separator + i;
                            } else {
                                fileName = name + separator + i + "." + extension;
                            }

                            long toWrite = chunkSize;
                            if (leftover != 0) {
                                toWrite++;
                                leftover--;
                            }

                            if (Utils.DEBUG) Log.d(Utils.TAG, " to write " + toWrite);

                            // Looks for an existing document with the same display name. Finding
                            // one stops the split before anything is created for this index.
                            DocumentFile docFile = folder.findFile(fileName);

                            if (docFile != null && docFile.exists()) {
                                showError("File already exists. Choose another name!");
                                dismissDialog();
                                FileUtils.closeQuietly(inStream);
                                return;
                            }

                            // A null result means the document could not be created, and the split
                            // ends with an error.
                            DocumentFile file = folder.createFile(null, fileName);
                            if (file == null) {
                                dismissDialog();
                                showError("Error - Can't open file.");
                                FileUtils.closeQuietly(inStream);
                                return;
                            }

                            OutputStream outStream = null;
                            try {
                                // The content resolver comes from mContext, so the split cannot
                                // continue without it.
                                if (mContext == null) {
                                    dismissDialog();
                                    showError("Error");
                                    FileUtils.closeQuietly(inStream);
                                    return;
                                }

                                ContentResolver contentResolver = mContext.getContentResolver();
                                if (contentResolver == null) {
                                    dismissDialog();
                                    showError("Error - Can't open file.");
                                    FileUtils.closeQuietly(inStream);
                                    return;
                                }

                                // The part is written through the content resolver at the URI of
                                // the new document, not through a file path.
                                outStream = contentResolver.openOutputStream(file.getUri());

                                if (outStream == null) {
                                    dismissDialog();
                                    showError("Invalid Stream");
                                    FileUtils.closeQuietly(inStream);
                                    return;
                                }

                                // Same buffer sizing and copy loop as splitByNumber: whole buffers
                                // while they fit, then the remainder.
                                byte[] buffer;

                                if (toWrite < FileUtils.getMaxBufferSize()) {
                                    if (toWrite > 0) {
                                        buffer = new byte[(int) toWrite];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                } else {
                                    if (FileUtils.getMaxBufferSize() > 0) {
                                        buffer = new byte[FileUtils.getMaxBufferSize()];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                }

                                long wrote = 0;

                                while (buffer.length > 0 && wrote < toWrite) {
                                    if (wrote + buffer.length <= toWrite) {
                                        inStream.read(buffer, 0, buffer.length);
                                        outStream.write(buffer, 0, buffer.length);
                                        wrote += buffer.length;

                                        mProgress += buffer.length;
                                        updateProgress();

                                        if (Utils.DEBUG) Log.d(Utils.TAG, "Wrote " + wrote);

                                    } else {
                                        long rest = toWrite - wrote;

                                        inStream.read(buffer, 0, (int) rest);
                                        outStream.write(buffer, 0, (int) rest);
                                        wrote += rest;

                                        mProgress += rest;
                                        updateProgress();

                                        if (Utils.DEBUG) Log.d(Utils.TAG, "Wrote " + wrote);

                                        break;
                                    }
                                }

                                // Closing completes this part before the next document is created.
                                outStream.close();

                            } catch (FileNotFoundException e) {
                                showError(e.getMessage());
                                dismissDialog();
                                FileUtils.closeQuietly(inStream);
                                return;
                            } catch (IOException e) {
                                dismissDialog();
                                showError(e.getMessage());
                                FileUtils.closeQuietly(outStream);
                                FileUtils.closeQuietly(inStream);
                                return;
                            }
                        }

                        try {
                            inStream.close();
                        } catch (IOException e) {
                            dismissDialog();
                            showError(e.getMessage());
                        }

                        dismissDialog();

                        if (isValid()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Split Complete.", Toast.LENGTH_SHORT).show();
                                    setSuccessText();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from a worker thread. It posts to the UI thread and asks MainActivity to request
     * access to the given storage root. It does nothing once the fragment is detached.
     */
    private void requestSDCardAccess(final String storage) {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.requestSdCardPermission(storage);
                    }
                }
            });
        }
    }

    /**
     * Shows a long toast and the red status text with the same message, posted to the UI thread
     * from a worker.
     */
    private void showSelectRootToast(final String error) {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    setFailText(error);
                }
            });
        }
    }

    /**
     * Size mode on internal storage. Every part has the chosen byte size except possibly the last,
     * which holds what remains, and parts are written with java.io.
     */
    private void splitBySize() {
        if (Utils.DEBUG) Log.d(Utils.TAG, "splitBySize");

        String name = mNameText.getText().toString();
        String sizeString = mSizeEditText.getText().toString();
        String path = mPathText.getText().toString();
        String separator = mSeparatorText.getText().toString();
        final String startString = mStartText.getText().toString();

        if (!name.isEmpty() && !path.isEmpty()) {
            if (mFile != null) {
                if (sizeString.isEmpty()) {
                    Toast.makeText(getActivity(), "Please choose split size.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The unit label decides the multiplier below; the spinner must therefore hold one
                // of the expected labels for sizes to scale.
                String unit = mUnitSpinner.getSelectedItem().toString();

                long size;

                // Multipliers are decimal. "5" with "MB" gives 5,000,000 bytes, "3" with "KB"
                // gives 3000, and an unknown label keeps the number as bytes. Text that is not a
                // long shows "Invalid size selected.".
                try {
                    switch (unit) {
                        case "B":
                            size = Long.valueOf(sizeString);
                            break;
                        case "KB":
                            size = Long.valueOf(sizeString) * 1000;
                            break;
                        case "MB":
                            size = Long.valueOf(sizeString) * 1000000;
                            break;
                        default:
                            size = Long.valueOf(sizeString);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Invalid size selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The part size must lie between 1 and the file length. For a 2500-byte file, "3"
                // KB (3000 bytes) and "0" are both rejected.
                if (size > mFile.length() || size <= 0) {
                    Toast.makeText(getActivity(), "Invalid size selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Copied to a final local so the worker thread can read it.
                final long finalSize = size;

                mProgressDialog.setMax(FileUtils.getConvertedSize(mFile.length()));
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

                mProgress = 0;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BufferedInputStream inStream;
                        try {
                            inStream = new BufferedInputStream(new FileInputStream(mFile));
                        } catch (FileNotFoundException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        } catch (IOException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        }

                        long fileSize = mFile.length();
                        if (finalSize == 0 || fileSize == 0) {
                            dismissDialog();
                            showError("Invalid Size Selected");
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        // Full-size parts plus one more for any remainder. A 2500-byte file with
                        // 1000-byte parts gives 2 full parts and 500 left over, so 3 parts.
                        int number = (int) (fileSize / finalSize);
                        long leftover = fileSize % finalSize;

                        if (leftover != 0) {
                            number++;
                        }

                        Integer start = parseStart(startString, inStream);
                        if (start == null) {
                            return;
                        }

                        if (Utils.DEBUG) Log.d(Utils.TAG, "File Size " + fileSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Chunk Size " + finalSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Files " + number);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Leftover " + leftover);

                        for (int i = start; i < number + start; i++) {
                            String extension = mExtensionText.getText().toString();
                            String filePathString;
                            if (extension.isEmpty()) {
                                filePathString = path + "/" + name + separator + i;
                            } else {
                                filePathString = path + "/" + name + separator + i + "." + extension;
                            }

                            // Only the last index takes the leftover. With start 1 and 3 parts,
                            // index 3 writes 500 bytes and indices 1 and 2 write 1000 each.
                            // Without a leftover, every part is full size.
                            long toWrite = i == (number + start - 1) && leftover != 0 ? leftover : finalSize;

                            File outFile = new File(filePathString);

                            BufferedOutputStream outStream = null;
                            try {
                                if (!outFile.exists()) {
                                    outFile.createNewFile();
                                } else {
                                    showError("File already exists. Choose another name!");
                                    dismissDialog();
                                    FileUtils.closeQuietly(inStream);
                                    // As in count mode, an existing name ends the split and keeps
                                    // earlier parts.
                                    return;
                                }

                                outStream = new BufferedOutputStream(new FileOutputStream(outFile));

                                // Same buffer sizing and copy loop as the count routines.
                                byte[] buffer;

                                if (toWrite < FileUtils.getMaxBufferSize()) {
                                    if (toWrite > 0) {
                                        buffer = new byte[(int) toWrite];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                } else {
                                    if (FileUtils.getMaxBufferSize() > 0) {
                                        buffer = new byte[FileUtils.getMaxBufferSize()];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                }

                                long wrote = 0;

                                while (buffer.length > 0 && wrote < toWrite) {
                                    if (wrote + buffer.length <= toWrite) {
                                        inStream.read(buffer, 0, buffer.length);
                                        outStream.write(buffer, 0, buffer.length);
                                        wrote += buffer.length;

                                        mProgress += buffer.length;
                                        updateProgress();
                                    } else {
                                        long rest = toWrite - wrote;

                                        inStream.read(buffer, 0, (int) rest);
                                        outStream.write(buffer, 0, (int) rest);
                                        wrote += rest;

                                        mProgress += rest;
                                        updateProgress();

                                        break;
                                    }
                                }

                                // Flushes and closes this part before the next index.
                                outStream.close();
                            } catch (FileNotFoundException e) {
                                dismissDialog();
                                showError(e.getMessage());
                                FileUtils.closeQuietly(inStream);
                                return;
                            } catch (IOException e) {
                                dismissDialog();
                                showError(e.getMessage());
                                FileUtils.closeQuietly(outStream);
                                FileUtils.closeQuietly(inStream);
                                return;
                            }
                        }

                        // A close failure is reported, yet the success path below still runs.
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            showError(e.getMessage());
                            dismissDialog();
                        }

                        dismissDialog();

                        if (isValid()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Split Complete.", Toast.LENGTH_SHORT).show();
                                    setSuccessText();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Size mode for SD card storage. It uses the size rules of splitBySize and the document-tree
     * writing of splitByNumberForSdCard.
     */
    private void splitBySizeForSdCard(final String stringUri) {
        if (Utils.DEBUG) Log.d(Utils.TAG, "splitBySizeForSdCard");

        final String name = mNameText.getText().toString();
        String sizeString = mSizeEditText.getText().toString();
        final String path = mPathText.getText().toString();
        final String separator = mSeparatorText.getText().toString();
        final String startString = mStartText.getText().toString();

        if (!name.isEmpty() && !path.isEmpty()) {
            if (mFile != null) {
                if (sizeString.isEmpty()) {
                    Toast.makeText(getActivity(), "Please choose split size.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String unit = mUnitSpinner.getSelectedItem().toString();

                long size;

                try {
                    switch (unit) {
                        case "B":
                            size = Long.valueOf(sizeString);
                            break;
                        case "KB":
                            size = Long.valueOf(sizeString) * 1000;
                            break;
                        case "MB":
                            size = Long.valueOf(sizeString) * 1000000;
                            break;
                        default:
                            size = Long.valueOf(sizeString);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Invalid size selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (size > mFile.length() || size <= 0) {
                    Toast.makeText(getActivity(), "Invalid size selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Final copy of the checked size, for use on the worker thread.
                final long finalSize = size;

                mProgressDialog.setMax(FileUtils.getConvertedSize(mFile.length()));
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

                mProgress = 0;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BufferedInputStream inStream;
                        try {
                            inStream = new BufferedInputStream(new FileInputStream(mFile));
                        } catch (FileNotFoundException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        } catch (IOException e) {
                            dismissDialog();
                            showError(e.getMessage());
                            return;
                        }

                        long fileSize = mFile.length();

                        if (finalSize == 0 || fileSize == 0) {
                            dismissDialog();
                            showError("Invalid Size Selected");
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        // Same part count as splitBySize: full parts, plus one for any remainder.
                        int number = (int) (fileSize / finalSize);
                        long leftover = (int) (fileSize % finalSize);

                        if (leftover != 0) {
                            number++;
                        }

                        Integer start = parseStart(startString, inStream);
                        if (start == null) {
                            return;
                        }

                        if (Utils.DEBUG) Log.d(Utils.TAG, "File Size " + fileSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Chunk Size " + finalSize);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Files " + number);
                        if (Utils.DEBUG) Log.d(Utils.TAG, "Leftover " + leftover);

                        // Resolves the destination folder under the saved tree URI. A null folder
                        // leads to the same re-request flow as in count mode.
                        Uri uri = Uri.parse(stringUri);
                        DocumentFile folder = FileUtils.getFileForPath(mContext, uri, path);

                        if (folder == null) {
                            dismissDialog();
                            String sdCard = FileUtils.getStorageFromPath(path);
                            SettingsUtils.clearUri(mContext, sdCard);

                            showSelectRootToast("Access Denied!\nPlease grant write access to the root of the SD Card.");

                            requestSDCardAccess(sdCard);
                            FileUtils.closeQuietly(inStream);
                            return;
                        }

                        for (int i = start; i < number + start; i++) {
                            String extension = mExtensionText.getText().toString();
                            String fileName;
                            if (extension.isEmpty()) {
                                fileName = name + separator + i;
                            } else {
                                fileName = name + separator + i + "." + extension;
                            }

                            // An existing document with this name ends the split; parts created
                            // for earlier indices remain in the folder.
                            DocumentFile docFile = folder.findFile(fileName);

                            if (docFile != null && docFile.exists()) {
                                showError("File already exists. Choose another name!");
                                dismissDialog();
                                FileUtils.closeQuietly(inStream);
                                return;
                            }

                            DocumentFile file = folder.createFile(null, fileName);

                            if (file == null) {
                                dismissDialog();
                                showError("Error - Can't open file.");
                                FileUtils.closeQuietly(inStream);
                                return;
                            }

                            // The last index gets the leftover when there is one; every other part
                            // gets finalSize.
                            long toWrite = i == (number + start - 1) && leftover != 0 ? leftover : finalSize;

                            if (Utils.DEBUG) Log.d(Utils.TAG, "to write " + toWrite);

                            OutputStream outStream = null;
                            try {
                                if (mContext == null) {
                                    dismissDialog();
                                    showError("Error!");
                                    FileUtils.closeQuietly(inStream);
                                    return;
                                }

                                ContentResolver contentResolver = mContext.getContentResolver();
                                if (contentResolver == null) {
                                    dismissDialog();
                                    showError("Error - Can't open file.");
                                    FileUtils.closeQuietly(inStream);
                                    return;
                                }

                                // Opens the new document for writing through the content resolver.
                                outStream = contentResolver.openOutputStream(file.getUri());

                                if (outStream == null) {
                                    dismissDialog();
                                    showError("Invalid Stream");
                                    FileUtils.closeQuietly(inStream);
                                    return;
                                }

                                byte[] buffer;

                                if (toWrite < FileUtils.getMaxBufferSize()) {
                                    if (toWrite > 0) {
                                        buffer = new byte[(int) toWrite];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                } else {
                                    if (FileUtils.getMaxBufferSize() > 0) {
                                        buffer = new byte[FileUtils.getMaxBufferSize()];
                                    } else {
                                        buffer = new byte[0];
                                    }
                                }

                                long wrote = 0;

                                // Copies whole buffers while they fit in this part, then the
                                // remainder, keeping the source position aligned with the next
                                // part.
                                while (buffer.length > 0 && wrote < toWrite) {
                                    if (wrote + buffer.length <= toWrite) {
                                        inStream.read(buffer, 0, buffer.length);
                                        outStream.write(buffer, 0, buffer.length);
                                        wrote += buffer.length;

                                        mProgress += buffer.length;
                                        updateProgress();

                                        if (Utils.DEBUG) Log.d(Utils.TAG, "Wrote " + wrote);
                                    } else {
                                        long rest = toWrite - wrote;

                                        inStream.read(buffer, 0, (int) rest);
                                        outStream.write(buffer, 0, (int) rest);
                                        wrote += rest;

                                        mProgress += rest;
                                        updateProgress();

                                        if (Utils.DEBUG) Log.d(Utils.TAG, "Wrote " + wrote);

                                        break;
                                    }
                                }

                                // Closing completes the document before the next part is created.
                                outStream.close();

                            } catch (FileNotFoundException e) {
                                dismissDialog();
                                showError(e.getMessage());
                                FileUtils.closeQuietly(inStream);
                                return;
                            } catch (IOException e) {
                                dismissDialog();
                                showError(e.getMessage());
                                FileUtils.closeQuietly(outStream);
                                FileUtils.closeQuietly(inStream);
                                return;
                            }
                        }

                        try {
                            inStream.close();
                        } catch (IOException e) {
                            showError(e.getMessage());
                            dismissDialog();
                        }

                        dismissDialog();

                        if (isValid()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Split Complete.", Toast.LENGTH_SHORT).show();
                                    setSuccessText();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please choose name and path.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the start field for a worker thread. An empty field numbers the parts from 1. A
     * number that is not an int fails the split, closes the source and gives null.
     */
    private Integer parseStart(String startString, Closeable inStream) {
        // Callers return at once on a null result without further cleanup, so the dialog
        // dismissal, error report and source close must all happen in this method.
        if (startString.isEmpty()) {
            return 1;
        }
        try {
            return Integer.valueOf(startString);
        } catch (NumberFormatException e) {
            dismissDialog();
            showError("Invalid start number.");
            FileUtils.closeQuietly(inStream);
            return null;
        }
    }

    /**
     * Posts one UI update per call. The runnable reads mProgress when it runs, so it can show a
     * value larger than the one at posting time. The value is converted with the same
     * FileUtils.getConvertedSize used for the dialog maximum.
     */
    private void updateProgress() {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setProgress(FileUtils.getConvertedSize(mProgress));
                }
            });
        }
    }

    /**
     * May be called from any thread and more than once per split, for example after a close
     * failure. The isShowing check makes repeated calls do nothing.
     */
    private void dismissDialog() {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * All three conditions must hold before a runnable is posted: an activity exists, it is not
     * destroyed, and this fragment is added to it. Each helper that touches the UI from a worker
     * checks this first.
     */
    private boolean isValid() {
        return (getActivity() != null && !getActivity().isDestroyed() && isAdded());
    }

    /**
     * Must run on the UI thread; workers reach it through a runnable posted after isValid.
     */
    private void setSuccessText() {
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        mStatusText.setText("Split complete!");
    }

    /**
     * Marks the status in red and prefixes the reason with "Split failed - ".
     */
    private void setFailText(String what) {
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setTextColor(ContextCompat.getColor(mContext,R.color.red));
        mStatusText.setText("Split failed - " + what);
    }

    /**
     * Called from worker threads. It posts a short toast and the red status text, and does nothing
     * once the fragment is detached, so a split that fails after the screen closes reports
     * nothing.
     */
    private void showError(final  String error) {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),"Split Failed - " + error,Toast.LENGTH_SHORT).show();
                    setFailText(error);
                }
            });
        }
    }

    /**
     * The banner is shown before loading starts, hidden if loading fails, and shown again when an
     * ad loads. The other listener callbacks do nothing.
     */
    private void setupAdBanner(View v) {
        mAdView = v.findViewById(R.id.adBanner);
        mAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
}
