/*
 * Joins several chosen files into one output file by appending their bytes in the order the
 * adapter holds them. The browse dialog fills SelectFilesAdapterMini, and updateUIForSelection
 * fills in the output name, path and extension from the last selected file. The merge button
 * checks permissions and inputs, then runs merge() for internal storage, or mergeForSdCard() with
 * the tree URI saved in SettingsUtils for other storage; if no URI is saved it asks MainActivity
 * for SD card access instead. Both merge methods copy on a background thread in buffer-sized
 * chunks and add to mProgress. Progress, dismissal and result text are posted back to the UI
 * thread through helpers that first check isValid.
 */
package com.garrovo.utils.filesplitter.merge;

import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class MergeFragment extends Fragment implements View.OnClickListener
{
    //To publish display progress bar.
    private long mProgress;

    //UI
    private EditText mNameText;
    private EditText mExtensionText;
    private TextView mPathText;
    private TextView mInputFileText;
    private ListView mListView;

    /**
     * Created only when null, so the selection survives when the view is recreated for the same
     * fragment instance.
     */
    private SelectFilesAdapterMini mAdapter;

    /**
     * Created once and reused for every merge; it cannot be cancelled, so the user cannot close it
     * while a copy is running.
     */
    private ProgressDialog mProgressDialog;
    private AdView mAdView;

    //Permissions
    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Assigned near the end of onCreateView, before the view is returned, so it exists by the time
     * the sort icon can be tapped.
     */
    private SortDialog mSortDialog;

    private TextView mStatusText;

    /**
     * The application context, not the activity. It is used for settings, the content resolver and
     * colors, including from worker threads.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup containr, Bundle savedInstance)
    {
        // Taken from the activity each time the view is built; getActivity() is non-null during
        // onCreateView.
        mContext = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.merge_fragment, containr, false);

        mInputFileText = v.findViewById(R.id.fileTextView);
        mNameText = v.findViewById(R.id.nameEditText);
        mPathText = v.findViewById(R.id.filePathTextView);
        mExtensionText = v.findViewById(R.id.extensionEditText);

        mListView = v.findViewById(R.id.fileListView);
        if(mAdapter == null)
        {
            mAdapter = new SelectFilesAdapterMini(getActivity(), new SelectFilesAdapterMini.SelectFilesInterface() {
                @Override
                public void onSelectionChanged() {
                    // Keeps the count label in step when the adapter reports a change in the
                    // selection.
                    mInputFileText.setText(mAdapter.getData().size() + " files selected.");
                }
            });
        }
        mListView.setAdapter(mAdapter);

        mStatusText = v.findViewById(R.id.statusLabel);
        // Hidden until a merge finishes or fails; each merge tap hides it again.
        mStatusText.setVisibility(View.GONE);

        Button browseButton = v.findViewById(R.id.browseButton);
        browseButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // When a permission is missing, checkPersmissions starts a request and returns
                // false. The dialog only opens on a later tap once both permissions are granted.
                if(checkPersmissions())
                    showSelectDialog();
            }
        });

        Button pathButton = v.findViewById(R.id.pathButton);
        pathButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(checkPersmissions())
                    showPathDialog();
            }
        });

        Button mergeButton = v.findViewById(R.id.mergeButton);
        mergeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(!checkPersmissions())
                    return;

                mStatusText.setVisibility(View.GONE);

                String outputName = mNameText.getText().toString();
                String outputPath = mPathText.getText().toString();

                // At least one input file is required before name and path are checked.
                if(mAdapter.getData() != null && !mAdapter.getData().isEmpty())
                {
                    if(outputName.isEmpty() || outputPath.isEmpty())
                    {
                        Toast.makeText(getActivity(), "Please choose name and path..", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Internal storage is written with plain java.io files. Any other storage
                        // goes through the Storage Access Framework with the tree URI saved for
                        // that storage root.
                        if(FileUtils.isInternalStorage(outputPath))
                        {
                            merge();
                        }
                        else
                        {
                            String storage = FileUtils.getStorageFromPath(outputPath);
                            String uri = SettingsUtils.getURI(mContext, storage);
                            // With no saved URI no merge starts; access is requested and the user
                            // has to tap merge again afterwards.
                            if(uri == null)
                            {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                if(mainActivity != null)
                                    mainActivity.requestSdCardPermission(storage);
                            }
                            else
                            {
                                mergeForSdCard(uri);
                            }
                        }
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "No files selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView sortImage = v.findViewById(R.id.sortImage);
        sortImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mSortDialog.show();
            }
        });

        // Sorting reorders the adapter data, and because both merge methods walk getData() in
        // order, it also changes the order in which the files are joined.
        mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface()
        {
            public void onSettingsChanged(int sortType, int orderType)
            {
                mAdapter.sort(sortType, orderType);
            }
        });

        if(mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage("Processing..");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        // Fills the fields from a selection kept from an earlier view of this fragment.
        updateUIForSelection();
        setupAdBanner(v);

        // Records the merge tab as the current one in shared state.
        Utils.CURRENT_FRAGMENT = R.id.navigation_merge;

        return v;
    }

    /**
     * Checks write and then read permission. Each missing permission starts its own request under
     * the same code, so one call can start two requests. Returns true only if both were already
     * granted before this call.
     */
    private boolean checkPersmissions()
    {
        int writeResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int writeSuccess;
        if(writeResult == PackageManager.PERMISSION_GRANTED)
        {
            writeSuccess = PackageManager.PERMISSION_GRANTED;
        }
        else
        {
            writeSuccess = PackageManager.PERMISSION_DENIED;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }

        int readResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int readSuccess;
        if(readResult == PackageManager.PERMISSION_GRANTED)
        {
            readSuccess = PackageManager.PERMISSION_GRANTED;
        }
        else
        {
            readSuccess = PackageManager.PERMISSION_DENIED;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }

        return readSuccess != PackageManager.PERMISSION_DENIED && writeSuccess != PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PERMISSION_CODE:
                // Only the first result is looked at, and both branches are empty, so a grant does
                // not resume the action that asked for it.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                    }
                    else if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                    }
                }
                break;
        }
    }

    private void showSelectDialog()
    {
        // Stops before opening the browser if external storage cannot be read.
        if(!FileUtils.isExternalStorageReadable())
        {
            Toast.makeText(getActivity(), "No External Storage available..", Toast.LENGTH_SHORT).show();
            return;
        }

        // Multi-select mode: onFilesSelected replaces the whole adapter selection and then fills
        // the fields in again.
        BrowserDialog dialog = new BrowserDialog(getActivity(), FilesAdapter.TYPE_SELECT_MULTIPLE, new BrowserDialog.BrowserDialogInterface()
        {
            @Override
            public void onFileSelected(File selected)
            {
                if(selected != null)
                    mPathText.setText(selected.getPath());
            }

            @Override
            public void onFilesSelected(List<File> selected)
            {
                mAdapter.setData(selected);
                updateUIForSelection();
            }
        });

        dialog.show();
    }

    private void updateUIForSelection()
    {
        // Guard for calls made before the adapter exists.
        if(mAdapter == null)
            return;

        mInputFileText.setText(mAdapter.getData().size() + " files selected.");

        if(!mAdapter.getData().isEmpty())
        {
            // The last file in the current order supplies the defaults. Example: for
            // /x/parts/video.mp4 the path becomes /x/parts, and the extension becomes whatever
            // getExtensionForFileName returns for "video.mp4".
            File last = mAdapter.getItem(mAdapter.getData().size() - 1);
            if(last != null)
            {
                mNameText.setText(last.getName() + "_merge");
                mPathText.setText(last.getParentFile().getPath());

                // The name field ends up as the base name followed by "merge" with no separator,
                // replacing the "_merge" text set just above.
                String fileName = FileUtils.getNameNoExtension(last);
                mNameText.setText(fileName + "merge");

                String extension = FileUtils.getExtensionForFileName(last.getName());
                // A null extension clears the field, so the output file is named without a dot.
                if(extension != null)
                {
                    mExtensionText.setText(extension);
                }
                else
                {
                    mExtensionText.setText("");
                }
            }
        }
    }

    private void showPathDialog()
    {
        // Path mode only reports a single chosen directory; it becomes the output folder.
        BrowserDialog dialog = new BrowserDialog(getActivity(), FilesAdapter.TYPE_PATH, new BrowserDialog.BrowserDialogInterface()
        {
            @Override
            public void onFileSelected(File selected)
            {
                if(selected != null)
                    mPathText.setText(selected.getPath());
            }

            @Override
            public void onFilesSelected(List<File> selected)
            {

            }
        });
        dialog.show();
    }

    private void merge()
    {
        if(Utils.DEBUG)
            Log.d(Utils.TAG, "merge()");

        // Name and path are read on the UI thread before the worker starts; the extension is read
        // inside the worker.
        final String name = mNameText.getText().toString();
        final String path = mPathText.getText().toString();

        // The sum of all input lengths sets the progress maximum. Example: inputs of 3000 and 2000
        // bytes give 5000. Both this maximum and each progress value go through getConvertedSize,
        // so they stay on the same scale and the bar fills once every byte is copied.
        long totalFileLength = 0;
        for(File f : mAdapter.getData())
        {
            totalFileLength += f.length();
        }

        if(Utils.DEBUG)
            Log.d(Utils.TAG, "Total Write: " + totalFileLength);

        mProgressDialog.show();
        mProgressDialog.setMax(FileUtils.getConvertedSize(totalFileLength));
        mProgressDialog.setProgress(0);
        mProgress = 0;

        new Thread(new Runnable()
        {
            public void run()
            {
                String extension = mExtensionText.getText().toString();
                // An empty extension gives path/name; otherwise the result is path/name.extension.
                String nameAndExtension = extension.isEmpty() ? path + "/" + name : path + "/" + name + "." + extension;

                File out = new File(nameAndExtension);
                // An existing file is never overwritten; the else branch reports it instead.
                if(!out.exists())
                {
                    try
                    {
                        out.createNewFile();
                    }
                    catch (IOException e)
                    {
                        dismissDialog();
                        showError(e.getMessage());
                        return;
                    }

                    for(File f : mAdapter.getData())
                    {
                        long toWrite = f.length();

                        if(Utils.DEBUG)
                            Log.d(Utils.TAG, "To Write: " + toWrite);

                        BufferedInputStream in = null;
                        BufferedOutputStream outStream = null;
                        try {
                            in = new BufferedInputStream(new FileInputStream(f));
                            // The output is reopened in append mode for each input, so each file's
                            // bytes land after those of the file before it.
                            outStream = new BufferedOutputStream(new FileOutputStream(out, true));

                            long wrote = 0;
                            while(wrote < toWrite)
                            {
                                byte[] temp;
                                // The chunk size is the smaller of the file length and the max
                                // buffer size. Example: with a 1024-byte maximum and a 2560-byte
                                // file, two full chunks bring wrote to 2048; the third pass would
                                // reach 3072 > 2560, so the else branch copies the remaining 512
                                // and leaves the loop.
                                if(toWrite < FileUtils.getMaxBufferSize())
                                    temp = new byte[(int)toWrite];
                                else
                                    temp = new byte[ FileUtils.getMaxBufferSize()];

                                if(wrote + temp.length <= toWrite)
                                {
                                    in.read(temp, 0, temp.length);
                                    outStream.write(temp, 0, temp.length);

                                    wrote += temp.length;
                                    mProgress += temp.length;

                                    updateProgress();

                                    if(Utils.DEBUG)
                                        Log.d(Utils.TAG, "Wrote: " + (wrote));
                                }
                                else
                                {
                                    // Copies the final partial chunk and ends the loop for this
                                    // file.
                                    long diff = toWrite - wrote;
                                    in.read(temp, 0, (int)diff);
                                    outStream.write(temp, 0, (int)diff);

                                    wrote += diff;

                                    mProgress += diff;
                                    updateProgress();

                                    if(Utils.DEBUG)
                                        Log.d(Utils.TAG, "Wrote: " + wrote);
                                    break;
                                }
                            }
                            // Both streams are closed after each input, which flushes that file's
                            // bytes into the output.
                            in.close();
                            outStream.close();
                        }
                        catch (FileNotFoundException ex)
                        {
                            // Any failure ends the whole merge; bytes already appended stay in the
                            // output file.
                            dismissDialog();
                            showError(ex.getMessage());
                            FileUtils.closeQuietly(in);
                            return;
                        }
                        catch (IOException ex)
                        {
                            dismissDialog();
                            showError(ex.getMessage());
                            FileUtils.closeQuietly(in);
                            FileUtils.closeQuietly(outStream);
                            return;
                        }
                    }

                    // The dialog is dismissed before the success message is posted.
                    dismissDialog();

                    // Success is shown only if the fragment is still attached to a live activity.
                    if(isValid())
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getActivity(), "Merge complete.", Toast.LENGTH_SHORT).show();
                                setSuccessText();
                            }
                        });
                    }

                }
                else
                {
                    // The error is posted before the dismissal; both are posted to the UI thread
                    // in that order.
                    showError("File already exists. Choose another name!");
                    dismissDialog();
                }
            }
        }).start();
    }

    /**
     * Same flow as merge(), but the output is a DocumentFile created inside the granted tree URI.
     * A single output stream stays open for all inputs.
     */
    private void mergeForSdCard(final String stringUri)
    {
        if(Utils.DEBUG)
            Log.d(Utils.TAG, "mergeForSdCard()");

        final String name = mNameText.getText().toString();
        final String path = mPathText.getText().toString();

        long totalFileLength = 0;
        for(File f : mAdapter.getData())
        {
            totalFileLength += f.length();
        }

        if(Utils.DEBUG)
            Log.d(Utils.TAG, "Total: " + totalFileLength);

        // Unlike merge(), the maximum and progress are set before the dialog is shown.
        mProgressDialog.setMax(FileUtils.getConvertedSize(totalFileLength));
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        mProgress = 0;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String extension = mExtensionText.getText().toString();
                String nameAndExtension = name;
                if(!extension.isEmpty())
                    nameAndExtension = name + "." + extension;

                Uri uri = Uri.parse(stringUri);
                // A null result means the path cannot be resolved under the saved tree. In that
                // case the saved URI is cleared, the user is asked to pick the card root, and
                // access is requested again.
                DocumentFile parentDir = FileUtils.getFileForPath(mContext, uri, path);

                if(parentDir == null)
                {
                    dismissDialog();
                    String storage = FileUtils.getStorageFromPath(path);
                    SettingsUtils.clearUri(mContext, storage);
                    showSelectRootToast("Access Denied!\nPlease grant write access to the root of the SD Card.");
                    requestSDCardAccess(storage);
                    return;
                }

                // An existing name is refused rather than overwritten, the same rule merge() uses.
                DocumentFile exist = parentDir.findFile(nameAndExtension);
                if(exist != null && exist.exists())
                {
                    showError("File already exists. Choose another name!");
                    dismissDialog();
                    return;
                }
                else
                {
                    // The new file is created with a null MIME type and the full name including
                    // extension.
                    DocumentFile file = parentDir.createFile(null, nameAndExtension);
                    if(file == null)
                    {
                        dismissDialog();
                        showError("Error - Can't open file.");
                        return;
                    }

                    OutputStream out;
                    try
                    {
                        if(mContext == null)
                        {
                            dismissDialog();
                            showError("Error.");
                            return;
                        }

                        ContentResolver contentResolver = mContext.getContentResolver();
                        if(contentResolver == null)
                        {
                            dismissDialog();
                            showError("Error - Can't open file.");
                            return;
                        }

                        // Opened in "wa" (write-append) mode, and the same stream receives every
                        // input in turn.
                        out = contentResolver.openOutputStream(file.getUri(), "wa");
                        if(out == null)
                        {
                            dismissDialog();
                            showError("Invalid Stream");
                            return;
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        dismissDialog();
                        showError(e.getMessage());
                        return;
                    }

                    // Chunking works exactly as in merge(); see the worked example there.
                    for(File f : mAdapter.getData())
                    {
                        long toWrite = f.length();

                        if(Utils.DEBUG)
                            Log.d(Utils.TAG, "To Write: " + toWrite);

                        BufferedInputStream in = null;
                        try {
                            in = new BufferedInputStream(new FileInputStream(f));

                            long wrote = 0;
                            while(wrote < toWrite)
                            {
                                byte[] temp;
                                if(toWrite < FileUtils.getMaxBufferSize())
                                    temp = new byte[(int)toWrite];
                                else
                                    temp = new byte[FileUtils.getMaxBufferSize()];

                                if(wrote + temp.length <= toWrite)
                                {
                                    in.read(temp, 0, temp.length);
                                    out.write(temp, 0, temp.length);

                                    wrote += temp.length;
                                    mProgress += temp.length;

                                    updateProgress();

                                    if(Utils.DEBUG)
                                        Log.d(Utils.TAG, "Wrote: " + (wrote));
                                }
                                else
                                {
                                    long diff = toWrite - wrote;
                                    in.read(temp, 0, (int)diff);
                                    out.write(temp, 0, (int)diff);

                                    wrote += diff;

                                    mProgress += diff;
                                    updateProgress();

                                    if(Utils.DEBUG)
                                        Log.d(Utils.TAG, "Wrote: " + wrote);
                                    break;
                                }
                            }
                            // Only the input stream is closed per file; the output stays open for
                            // the next input.
                            in.close();
                        }
                        catch (FileNotFoundException ex)
                        {
                            dismissDialog();
                            showError(ex.getMessage());
                            FileUtils.closeQuietly(out);
                            return;
                        }
                        catch (IOException ex)
                        {
                            dismissDialog();
                            showError(ex.getMessage());
                            FileUtils.closeQuietly(in);
                            FileUtils.closeQuietly(out);
                            return;
                        }
                    }

                    // A failed close can lose the last bytes on the card, so it fails the merge.
                    try {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        dismissDialog();
                        showError(e.getMessage());
                        return;
                    }
                    dismissDialog();

                    // Success is reported only after the output closed without error and the
                    // fragment is still attached.
                    if(isValid())
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getActivity(), "Merge complete.", Toast.LENGTH_SHORT).show();
                                setSuccessText();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread, so the request to MainActivity is posted to the UI thread.
     */
    private void requestSDCardAccess(final String storage)
    {
        if(isValid())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if(mainActivity != null)
                        mainActivity.requestSdCardPermission(storage);
                }
            });
        }
    }

    /**
     * Uses a long toast because the message tells the user what to pick, and repeats it in the
     * status label.
     */
    private void showSelectRootToast(final String text)
    {
        if(isValid())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    setFailText(text);
                }
            });
        }
    }

    /**
     * Called from worker threads. Prefixes the toast with "Merge Failed - " and sets the red
     * status label. If the fragment has left its activity, nothing is shown.
     */
    private void showError(final String text)
    {
        if(isValid())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getActivity(), "Merge Failed - " + text, Toast.LENGTH_SHORT).show();
                    setFailText(text);
                }
            });
        }
    }

    /**
     * True only while the fragment is added to an activity that is not destroyed. Every helper
     * that posts to the UI thread checks it first, so calls from a still-running worker are
     * dropped after the user leaves.
     */
    private boolean isValid()
    {
        return getActivity() != null && !getActivity().isDestroyed() && isAdded();
    }

    /**
     * Posts one runnable per chunk. mProgress is read when the runnable runs, so it shows the
     * latest total at that moment, not the value at posting time.
     */
    private void updateProgress()
    {
        if(isValid())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if(Utils.DEBUG)
                        Log.d(Utils.TAG, "updateProgress " + mProgress);

                    mProgressDialog.setProgress(FileUtils.getConvertedSize(mProgress));
                }
            });
        }
    }

    /**
     * The isShowing check makes extra calls harmless, for instance an error path that dismisses
     * after showError.
     */
    private void dismissDialog()
    {
        if(isValid())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if(mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Touches views, so callers post it to the UI thread.
     */
    private void setSuccessText()
    {
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        mStatusText.setText("Merge complete!");
    }

    private void setFailText(String error)
    {
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        mStatusText.setText("Merge failed - " + error);
    }

    /**
     * The banner is shown right away and hidden only if the ad fails to load.
     */
    private void setupAdBanner(View v)
    {
        mAdView = v.findViewById(R.id.adBanner);

        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed()
            {

            }

            @Override
            public void onAdLeftApplication()
            {

            }

            @Override
            public void onAdOpened()
            {

            }
        });
    }

    public void onClick(View v)
    {

    }
}
