/*
 * Shows the text of one chosen file as a scrolling list of lines, with the file's name, size and
 * date above it and an ad banner below. The browse button first checks the read-storage permission
 * and then opens a single-select file browser. The chosen file is read line by line on a
 * background thread into mFileData, which is handed to the adapter on the UI thread when reading
 * ends. For files over 100,000,000 bytes, a Handler-driven poll watches heap headroom and sets a
 * shared flag that makes the reader stop early. Changes made in the settings dialog make the
 * adapter reload its settings.
 */
package com.garrovo.utils.filesplitter.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.utils.filesplitter.R;
import com.garrovo.utils.filesplitter.Utils;
import com.garrovo.utils.filesplitter.filepicker.BrowserDialog;
import com.garrovo.utils.filesplitter.filepicker.FilesAdapter;
import com.garrovo.utils.filesplitter.filepicker.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViewFragment extends Fragment {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; a result with any
     * other code is ignored.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    private Context mContext;
    private ContentAdapter mAdapter;
    /**
     * Lines of the current file, filled by the reader thread and cleared by initAdapter before
     * each read; the adapter is given this whole list once reading ends.
     */
    ArrayList<String> mFileData;

    // Views
    private TextView mNameText;
    private TextView mSizeText;
    private TextView mDateText;
    private ListView mListView;
    private LinearLayout mFileInfoLayout;
    private ImageView mSettingsButton;
    private SettingsDialog mSettingsDialog;
    private AdView mAdView;

    /**
     * Bound to the looper of the thread that creates the fragment; memory-check runnables are
     * posted here and all are removed together by stopMemoryCheck.
     */
    private final Handler mHandler = new Handler();
    ProgressDialog mReadProgressDialog;
    /**
     * Set while a memory poll is scheduled so a second call to startMemoryCheck does not start a
     * parallel loop.
     */
    private AtomicBoolean mStarted = new AtomicBoolean();
    /**
     * Written by the memory poll and read by the reader thread once per line, hence the atomic
     * type.
     */
    private AtomicBoolean mLowMemory = new AtomicBoolean();

    /**
     * Last chosen file, kept on the fragment so a rebuilt view can refill the name, size and date
     * in onCreateView.
     */
    private File mFile;

    public ViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity and is used for toasts and size
        // formatting, including from posted runnables.
        mContext = getActivity().getApplicationContext();

        // Initialise data
        mFileData = new ArrayList<>();
        // Created once per fragment instance, so a view rebuilt by onCreateView reattaches the
        // same adapter and its data.
        mAdapter = new ContentAdapter(getActivity(), new ArrayList<String>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.view_fragment, container, false);

        // Init views
        mNameText =  v.findViewById(R.id.fileTextView);
        mSizeText = v.findViewById(R.id.sizeText);
        mDateText = v.findViewById(R.id.dateText);
        mListView = v.findViewById(R.id.fileListView);
        mFileInfoLayout =  v.findViewById(R.id.fileInfoLayout);
        mSettingsButton = v.findViewById(R.id.settingsImage);

        // Init adapter
        mListView.setAdapter(mAdapter);

        // Buttons and click listeners
        Button browseButton =  v.findViewById(R.id.browseButton);

        // Browse button
        browseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // When the permission is missing, checkPersmissions starts the request and returns
                // false; the browser is then opened from onRequestPermissionsResult instead.
                if (checkPersmissions()) {
                    showBrowserDialog();
                }
            }
        });

        // Settings dialog
        mSettingsDialog = new SettingsDialog(getActivity(), new SettingsDialog.SettingsDialogInterface() {
            @Override
            public void onSettingsChanged() {
                // Update adapter
                if (mAdapter != null) {
                    mAdapter.reloadSettings();
                }
            }
        });
        mSettingsDialog.setCancelable(true);

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avoids calling show on a dialog that is already on screen.
                if (!mSettingsDialog.isShowing()) {
                    mSettingsDialog.show();
                }
            }
        });

        // Initialize reading progress dialog
        mReadProgressDialog = new ProgressDialog(getActivity());
        mReadProgressDialog.setIndeterminate(true);
        mReadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mReadProgressDialog.setMessage("Reading file..");
        // The user cannot dismiss the spinner while the reader runs; only the reader's end paths
        // or showFreeMemoryToast dismiss it.
        mReadProgressDialog.setCancelable(false);
        mReadProgressDialog.setCanceledOnTouchOutside(false);

        // Load saved file
        if (mFile != null) {
            mNameText.setText(mFile.getName());
            // The info layout appears only once a file has been chosen.
            mFileInfoLayout.setVisibility(View.VISIBLE);
            mSizeText.setText(FileUtils.getSizeForFile(mContext, mFile));
            mDateText.setText(FileUtils.getDateForFile(mFile));
        }

        // Initialize ad banner
        setupAdBanner(v);

        // Set current fragment
        Utils.CURRENT_FRAGMENT = R.id.navigation_view;

        return v;
    }

    private boolean checkPersmissions() {
        // Returns true only when the permission is already granted; otherwise the request runs
        // asynchronously and false is returned at the end.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // We can ask for permission
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE);
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as from an interrupted request, is skipped; only the first entry
        // is checked because this fragment requests one permission at a time.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (permissions[0]) {

                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    showBrowserDialog();
                    break;

                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    break;

                default:
                    break;
            }
        }
    }

    private void showBrowserDialog() {
        // Without readable external storage, a toast is shown and no browser opens.
        if (!FileUtils.isExternalStorageReadable()) {
            Toast.makeText(getActivity(), "No External Storage available..", Toast.LENGTH_SHORT).show();
            return;
        }

        BrowserDialog dialog = new BrowserDialog(getActivity(), FilesAdapter.TYPE_SELECT_SINGLE, new BrowserDialog.BrowserDialogInterface() {
            @Override
            public void onFileSelected(File file) {
                // Stored before reading so the header can be restored if the view is rebuilt.
                mFile = file;
                mNameText.setText(file.getName());
                mFileInfoLayout.setVisibility(View.VISIBLE);
                mSizeText.setText(FileUtils.getSizeForFile(mContext, file));
                mDateText.setText(FileUtils.getDateForFile(file));

                // Load file content
                getFileContent(file);
            }

            @Override
            public void onFilesSelected(List<File> files) {
                // Currently no multi file select
            }
        });

        dialog.show();
    }

    private void getFileContent(final File file) {
        // Clears a stop flag left by an earlier read so this read is not cut off at its first
        // line.
        mLowMemory.set(false);

        // Init adapter and clear data
        initAdapter();
        // After dropping the old lines, asks the runtime to reclaim them before new ones are
        // allocated.
        freeMemory();

        // 100,000,000 bytes is about 95.4 MiB; only larger files get the warning, the pre-check
        // and the memory poll, while smaller ones are read unmonitored.
        if (file.length() > 100000000) {
            showWarningToast();

            // If headroom is already short, the read is abandoned before the progress dialog is
            // shown, and the user is asked to retry.
            if (isLowMemory()) {
                freeMemory();
                showFreeMemoryToast();

                return;
            }

            // Start memory check
            startMemoryCheck();
        }

        // Shown on the calling thread before the reader starts, so it covers the whole read.
        mReadProgressDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader br = null;
                try {
                    String line;

                    // FileReader decodes using the platform default charset.
                    br = new BufferedReader(new FileReader(file));
                    while((line = br.readLine()) != null) {
                        // Once the poll sets the flag, reading stops and the lines already read
                        // are kept and shown, with a toast saying the data may be incomplete.
                        if (!mLowMemory.get()) {
                            mFileData.add(line);
                        } else {
                            // Out of memory
                            showOutOfMemoryToast();
                            freeMemory();

                            break;
                        }
                    }

                    // Checks the fragment is still attached, since getActivity would be null after
                    // detaching.
                    if (isValid()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter receives mFileData itself, the same list the reader
                                // filled.
                                mAdapter.setData(mFileData);
                            }
                        });
                    }

                } catch (IOException e) {
                    // Toast
                    if (isValid()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "Error - Can't open file!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (final OutOfMemoryError e) {
                    // Toast
                    if (isValid()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set data
                                mAdapter.setData(mFileData);

                                // Show toast
                                showOutOfMemoryToast();

                                // Hide progress dialog
                                if (mReadProgressDialog != null && mReadProgressDialog.isShowing()) {
                                    mReadProgressDialog.dismiss();
                                }

                                // Stop memory check
                                stopMemoryCheck();
                            }
                        });
                    }

                    // Exit task
                    return;
                } finally {
                    // The file is let go however the read ends.
                    FileUtils.closeQuietly(br);
                }

                // Reached after a normal read, a flag-triggered stop or an IOException; the
                // dismiss is called from the reader thread.
                if (mReadProgressDialog != null && mReadProgressDialog.isShowing()) {
                    mReadProgressDialog.dismiss();
                }

                // Stop memory check
                stopMemoryCheck();
            } // Run method

        });

        // Start thread
        thread.start();
    }

    private boolean isValid() {
        // True only when the activity exists, is not being destroyed and the fragment is added to
        // it.
        return (getActivity() != null && !getActivity().isDestroyed() && isAdded());
    }

    private void setupAdBanner(View view) {
        mAdView = view.findViewById(R.id.adBanner);
        // Visible while the request loads; the listener hides the banner if loading fails.
        mAdView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Add listener
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Show the ad
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hide the layout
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

    private void initAdapter() {
        // Clears the old lines and gives the adapter a fresh empty list, so the previous file's
        // content disappears before the new read begins.
        mFileData.clear();

        if (mAdapter == null) {
            new ContentAdapter(getActivity(), new ArrayList<String>());
        } else {
            mAdapter.setData(new ArrayList<String>());
        }
    }

    private void showFreeMemoryToast() {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Also dismisses the spinner if it is showing; in getFileContent this runs
                    // before the spinner is shown.
                    Toast.makeText(mContext, "Device out of memory! \nClearing memory, please retry.", Toast.LENGTH_LONG).show();

                    if (mReadProgressDialog != null && mReadProgressDialog.isShowing()) {
                        mReadProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    private void showOutOfMemoryToast() {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Out of memory! Data may be incomplete.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void showWarningToast() {
        if (isValid()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Warning! This file is very large!\nYour device might run out of memory!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Requests finalization and garbage collection; these calls are hints the runtime may act on
     * later or not at all.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().freeMemory();
        System.gc();
    }

    private boolean isLowMemory() {
        final Runtime runtime = Runtime.getRuntime();

        // Headroom is the heap the runtime may still grow into; free space inside the
        // already-allocated heap is not counted.
        final long freeSize = runtime.maxMemory() - runtime.totalMemory();
        // Integer percentage of the maximum heap. For example, with a 256 MiB max and 200 MiB
        // total, headroom is 56 MiB; if the percentage were 25, the threshold would be 64 MiB and
        // the check would report low memory.
        final long threshold = Utils.LOW_MEMORY_THRESHOLD * runtime.maxMemory() / 100;

        return freeSize < threshold;
    }

    private void startMemoryCheck() {
        // Prevent double start..
        if (mStarted.get()) {
            return;
        }

        // Set started
        mStarted.set(true);

        // Captured once for the runnable, which recomputes the figures on every pass.
        final Runtime runtime = Runtime.getRuntime();
        // Runs on the Handler's looper. The first check runs after 200 ms, then it reposts itself
        // every 300 ms until headroom falls below the threshold.
        Runnable memoryCheck = new Runnable() {
            @Override
            public void run() {
                // No need to check if out of memory is already true..
                if (mLowMemory.get()) {
                    // With the flag already set, the runnable returns without reposting, which
                    // ends the loop; mStarted stays true until stopMemoryCheck.
                    return;
                }

                // Run until out of memory is met
                final long freeSize = runtime.maxMemory() - runtime.totalMemory();
                // Uses MEMORY_THRESHOLD, not the LOW_MEMORY_THRESHOLD of the pre-check;
                // multiplying before dividing keeps long integer precision, e.g. 10 * 512 MiB /
                // 100 = 51.2 MiB rather than 0.
                final long threshold = (Utils.MEMORY_THRESHOLD * runtime.maxMemory()) / 100;

                // Below the threshold, the flag is set for the reader and no repost happens;
                // otherwise the same runnable is scheduled again.
                if (freeSize < threshold) {
                    // Out of memory
                    mLowMemory.set(true);

                    // Free memory
                    freeMemory();
                } else {
                    // Start again in 300ms
                    mHandler.postDelayed(this, 300);
                }
            }
        };

        // Start
        mHandler.postDelayed(memoryCheck, 200);
    }

    /**
     * Called at the end of every read that started the spinner, from the reader thread or the UI
     * thread; resetting mStarted lets the next large file start a fresh poll.
     */
    private void stopMemoryCheck() {
        // Stop
        mStarted.set(false);

        // Remove all callbacks
        if (mHandler != null) {
            // A null token removes every pending callback and message on this Handler, including a
            // scheduled memory check.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
