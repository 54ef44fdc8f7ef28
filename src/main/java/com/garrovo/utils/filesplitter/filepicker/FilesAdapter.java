/*
 * Shows either the storage roots from FileUtils.storages or the sorted contents of one folder in a
 * RecyclerView, and turns taps into folder navigation or file selection. Three pieces of state
 * work together: mFileArray is the list on screen, mSelectedFiles is the selection, which lasts
 * across folders, and mCurrentFolder is null while the roots are shown. The navigation and sorting
 * methods lock on mFileArray before changing it. The callback is used without a null check, so
 * setCallback must be called before any click, back press, navigation or selection change.
 */
package com.garrovo.utils.filesplitter.filepicker;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovo.utils.filesplitter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

    /**
     * In TYPE_SELECT_MULTIPLE a tap on a file toggles it, in TYPE_SELECT_SINGLE it is reported
     * through onFileSelected, and in any other type a file tap changes nothing; directories open
     * in every type.
     */
    public static final int TYPE_SELECT_MULTIPLE = 1, TYPE_PATH = 2, TYPE_SELECT_SINGLE = 3;
    public static final int SORT_BY_NAME = 1, SORT_BY_DATE = 2, SORT_BY_SIZE = 3;
    /**
     * The comparators in FileUtils read these: NameComparator treats any value but ORDER_ASCENDING
     * as descending, while DateComparator and SizeComparator treat any value but ORDER_DESCENDING
     * as ascending.
     */
    public static final int ORDER_ASCENDING = 1, ORDER_DESCENDING = 2;
    public int listItemSelected;

    private Context mContext;
    private int mType;

    private boolean selectMode = false;

    private int sortType = SORT_BY_NAME;
    private int sortOrder = ORDER_ASCENDING;

    private List<File> mFileArray;
    private List<File> mSelectedFiles;

    /**
     * Null means the storage root list is showing; onBackPressed then does nothing.
     */
    private File mCurrentFolder;

    private FileInterface mCallback;
    private LayoutInflater mInflater;

    /**
     * onFileSelected gets the folder now shown after each navigation, null on return to the root
     * list, or the tapped file in single mode; onFileSelectionChanged gets the total selected
     * count, including files picked in other folders.
     */
    public interface FileInterface {
        void onFileSelected(File file);

        void onFileSelectionChanged(int numSelected);

        @SuppressWarnings("unused")
        void onItemLongClick(File file);
    }

    public FilesAdapter(Context context, int type) {
        mContext = context;
        mType = type;
        mInflater = LayoutInflater.from(context);
        mFileArray = new ArrayList<>();
        mSelectedFiles = new ArrayList<>();
        // Copies the roots that FileUtils gathered when its class was loaded or addStorages last
        // ran.
        addExternalStorages();
        listItemSelected = Color.parseColor("#E5E7EB");
    }

    public void setCallback(FileInterface callback) {
        this.mCallback = callback;
    }

    public List<File> getSelectedFiles() {
        return mSelectedFiles;
    }

    /**
     * Entries are copied into the adapter's own list, so later changes to the argument do not
     * reach it; a null argument makes addAll throw.
     */
    public void setSelectedFiles(List<File> selectedFiles) {

        mSelectedFiles.clear();
        mSelectedFiles.addAll(selectedFiles);
        notifyDataSetChanged();
        mCallback.onFileSelectionChanged(mSelectedFiles.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.file_list_item, parent, false);
        return new ViewHolder(view);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        RelativeLayout rootView;
        TextView fileName;
        ImageView checkImage;
        /**
         * Holds the absolute path of the file last bound to this row.
         */
        public String key;

        public ImageView fileTypeImage;
        TextView fileItems;
        LinearLayout infoLayout;
        TextView sizeText;
        TextView dateText;


        ViewHolder(View v) {

            super(v);

            rootView = v.findViewById(R.id.rootView);
            fileTypeImage = v.findViewById(R.id.fileTypeImage);
            fileName = v.findViewById(R.id.fileNameTextView);
            fileItems = v.findViewById(R.id.fileItemsTextView);
            dateText = v.findViewById(R.id.dateText);
            sizeText = v.findViewById(R.id.fileSizeText);
            infoLayout = v.findViewById(R.id.fileInfoLayout);
            checkImage = v.findViewById(R.id.checkImage);
            // Only non-hidden plain files are toggled; taps on the icon of a directory or hidden
            // file do nothing.
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getAdapterPosition();
                    // A tap before the list is laid out again after a change has no position.
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    File file = mFileArray.get(index);
                    if (file.isFile() && (!file.isHidden())) {
                        if (!mSelectedFiles.contains(file)) {
                            mSelectedFiles.add(file);
                        } else {
                            mSelectedFiles.remove(file);
                        }
                        mCallback.onFileSelectionChanged(mSelectedFiles.size());
                        notifyDataSetChanged();
                    }
                }
            });
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

        }


        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // No position check here, because onItemClick rejects NO_POSITION (-1) with its range
            // test.
            onItemClick(index);
        }

        @Override
        public boolean onLongClick(View v) {
            int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return true;
            }
            mCallback.onItemLongClick(mFileArray.get(index));
            // Returning true consumes the long press, so the row's onClick does not also fire.
            return true;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        File file = mFileArray.get(position);
        if (file == null) {
            return;
        }

        // Background and alpha are reset on every bind because holders are reused; otherwise a
        // selected row's colour or a hidden file's dimming would show on whatever file the holder
        // shows next.
        holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        if (file.isHidden()) {
            holder.rootView.setAlpha(0.6f);
        } else {
            holder.rootView.setAlpha(1.0f);
        }
        holder.key = file.getAbsolutePath();

        loadImageForFile(holder, file);

        holder.checkImage.setVisibility(View.INVISIBLE);

        holder.fileName.setText(file.getName());

        if (file.isDirectory()) {

            holder.fileItems.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.GONE);

            if (file.listFiles() != null) {
                holder.fileItems.setText(String.format(mContext.getString(R.string.items), String.valueOf(file.listFiles().length)));
            } else {

                holder.fileItems.setText(mContext.getString(R.string.not_available));
            }

            // File.hashCode is derived from the path, so this matches the primary storage root and
            // shows a label in place of its folder name.
            if (file.hashCode() == Environment.getExternalStorageDirectory().hashCode()) {
                holder.fileName.setText(mContext.getString(R.string.external_storage_root));
            }
        } else {

            if (mType == TYPE_SELECT_MULTIPLE) {
                holder.checkImage.setVisibility(View.VISIBLE);
            }

            // fileItems gets the size but is hidden just below; for files the size and date are
            // shown in infoLayout.
            holder.fileItems.setText(FileUtils.getSizeForFile(mContext, file));
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.sizeText.setText(FileUtils.getSizeForFile(mContext, file));
            holder.dateText.setText(FileUtils.getDateForFile(file));
            holder.fileItems.setVisibility(View.GONE);

        }

        // Unselected rows keep the transparent background set at the start of the bind.
        if (mType == TYPE_SELECT_MULTIPLE) {
            if (mSelectedFiles.contains(file)) {
                holder.rootView.setBackgroundColor(listItemSelected);
                holder.checkImage.setBackgroundResource(R.drawable.ic_checked);
            } else {
                holder.checkImage.setBackgroundResource(R.drawable.ic_unchecked);
            }
        }


    }


    @Override
    public int getItemCount() {
        return mFileArray.size();
    }

    /*
     * Pre-load the internal/external storages
     */
    private void addExternalStorages() {


        for (File file : FileUtils.storages) {

            mFileArray.add(file);
        }
    }

    /* Go to a higher directory, or if already at the highest return to the storages list */

    public void onBackPressed() {
        // Back from one of the storage roots (matched by FileUtils.addedToRoots) returns to the
        // root list; back from any deeper folder opens its parent.
        synchronized (mFileArray) {

            if (mCurrentFolder == null) {
                return;
            }

            if (FileUtils.addedToRoots(mCurrentFolder)) {
                mCurrentFolder = null;
                mFileArray.clear();
                addExternalStorages();
                notifyDataSetChanged();
                mCallback.onFileSelected(null);
                return;
            }

            File back = mCurrentFolder.getParentFile();
            // At the top of the file system there is no parent, and the list is left as it was.
            if (back == null) {
                return;
            }

            // The list is emptied before the listing check, so if the parent cannot be listed the
            // list stays empty, mCurrentFolder keeps the child folder and the callback receives
            // that child.
            mFileArray.clear();

            if (back.listFiles() != null) {
                mCurrentFolder = back;
                addAndSortFiles(arrayToList(back.listFiles()));

            }


            mCallback.onFileSelected(mCurrentFolder);
            notifyDataSetChanged();
        }
    }

    public File getCurrentFolder() {
        return mCurrentFolder;
    }

    /* Handle Click on a file.
     * In multiple selection mode - toggles it, in single selection mode - reports it as selected
     * A directory is opened
     */
    public void onItemClick(int position) {

        synchronized (mFileArray) {

            // Also rejects NO_POSITION and positions left over from a list that has since shrunk.
            if (position < 0 || position > mFileArray.size() - 1) {
                return;
            }

            File file = mFileArray.get(position);

            if (file.isFile()) {

                // Hidden files can be neither selected nor reported.
                if (file.isHidden()) {
                    return;
                }

                if (mType == TYPE_SELECT_MULTIPLE) {
                    if (!mSelectedFiles.contains(file)) {
                        mSelectedFiles.add(file);
                    } else {
                        mSelectedFiles.remove(file);
                    }
                    mCallback.onFileSelectionChanged(mSelectedFiles.size());
                } else if (mType == TYPE_SELECT_SINGLE) {
                    mCallback.onFileSelected(file);
                }

            } else if (file.isDirectory()) {

                // An unreadable directory still opens, showing an empty list.
                mCurrentFolder = file;

                mFileArray.clear();

                if (file.listFiles() != null) {
                    addAndSortFiles(arrayToList(file.listFiles()));
                }
                mCallback.onFileSelected(mCurrentFolder);
            }

            // Runs for file taps too, so the check marks and row colours update.
            notifyDataSetChanged();
        }
    }

    /*
     * Going to a file or folder
     */
    public void goToFile(File file) {
        synchronized (mFileArray) {
            if (file == null) {
                return;
            }
            // No directory check: for a plain file listFiles returns null, so the list ends up
            // empty and the file becomes mCurrentFolder.
            mCurrentFolder = file;
            mFileArray.clear();
            if (file.listFiles() != null) {
                addAndSortFiles(arrayToList(file.listFiles()));
            }

            notifyDataSetChanged();
            mCallback.onFileSelected(mCurrentFolder);
        }
    }

    /*
     * Select all files
     */
    public void selectAll(boolean select) {
        // select true selects, and false deselects, every visible non-hidden plain file.
        // Selections in other folders are kept.
        if (mFileArray.size() < 1)
            return;

        for (int i = 0; i < mFileArray.size(); i++) {

            File file = mFileArray.get(i);

            if (file.isFile() || (file.isDirectory())) {
                if (file.isFile() && !file.isHidden()) {
                    if (select) {
                        if (!mSelectedFiles.contains(file)) {
                            mSelectedFiles.add(file);
                        }
                    } else {
                        mSelectedFiles.remove(file);
                    }
                }
            }
        }
        // The count covers every selected file, not only those in this folder.
        mCallback.onFileSelectionChanged(mSelectedFiles.size());
        notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void clearSelection() {
        mSelectedFiles.clear();
        mCallback.onFileSelectionChanged(mSelectedFiles.size());
        notifyDataSetChanged();
    }

    public void removeSelectedFile(File file) {

        // Unlike clearSelection, this does not pass the new count to onFileSelectionChanged.
        mSelectedFiles.remove(file);
        notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place, then moves folders first with a stable split that keeps the
     * sort order within each group. Example, name ascending on "file10", "Dir", "file2":
     * NameComparator reads the digit runs as numbers (10 > 2), giving Dir, file2, file10, and Dir
     * is a folder so it stays first. An exception from the name sort is dropped and the list goes
     * on in whatever order the sort left it; exceptions from the date and size sorts reach the
     * caller.
     */
    public void addAndSortFiles(List<File> files) {

        synchronized (mFileArray) {
            switch (sortType) {
                case SORT_BY_NAME:
                    try { // Sorting failures are ignored
                        Collections.sort(files, new FileUtils.NameComparator(sortOrder));
                    } catch (Exception ignored) {
                    }
                    break;
                case SORT_BY_DATE:
                    Collections.sort(files, new FileUtils.DateComparator(sortOrder));
                    break;
                case SORT_BY_SIZE:
                    Collections.sort(files, new FileUtils.SizeComparator(sortOrder));
                    break;
                default:
                    break;
            }
            // sortFoldersFirst builds a new list, so clearing mFileArray next is safe even when
            // files is mFileArray itself, as it is when sort() calls this.
            ArrayList<File> sortedFiles = FileUtils.sortFoldersFirst(files);

            mFileArray.clear();
            mFileArray.addAll(sortedFiles);
            notifyDataSetChanged();
        }
    }


    /*
     * Sort all the data in the adapter
     */
    public void sort(int type, int order) {

        sortType = type;
        sortOrder = order;
        // Re-sorts whatever is shown, the storage roots included.
        addAndSortFiles(mFileArray);
    }

    public List<File> getData() {
        // The live list is returned, not a copy.
        return mFileArray;
    }


    public File getItem(int position) {
        return mFileArray.get(position);
    }

    /*
     * Load file images
     */
    private void loadImageForFile(ViewHolder holder, File file) {

        String extension = null;

        if (file.isDirectory()) {

            holder.fileTypeImage.setImageResource(R.drawable.ic_folder_48dp);
            return;
        } else {
            // The extension is taken from the file's Uri string and lowercased so "PNG" matches
            // "png"; a null or empty result gets the generic file icon.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

            if (extension != null && (!extension.isEmpty())) {
                extension = extension.toLowerCase();

                if (FileUtils.isImageFile(extension)) {

                    holder.fileTypeImage.setImageResource(R.drawable.ic_image_file);
                    return;
                } else if (FileUtils.isAudioFile(extension)) {

                    holder.fileTypeImage.setImageResource(R.drawable.ic_audio_file);
                    return;
                } else if (FileUtils.isVideoFile(extension)) {

                    holder.fileTypeImage.setImageResource(R.drawable.ic_video_file);
                    return;
                }
            }
            holder.fileTypeImage.setImageResource(R.drawable.ic_file_48dp);
        }


    }

    /**
     * Callers test listFiles() for null first, because Arrays.asList throws on a null array.
     */
    public List<File> arrayToList(File[] files) {
        return new ArrayList<>(Arrays.asList(files));
    }
}
