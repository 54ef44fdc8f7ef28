package com.garrovo.utils.filesplitter.merge;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.filesplitter.R;
import com.garrovo.utils.filesplitter.filepicker.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for the list of chosen files. It owns its own list, so callers change it through
 * setData, sort or the row delete button, and each of these refreshes the view.
 */
public class SelectFilesAdapterMini extends ArrayAdapter {

    private List<File> mFileArray; //data source of list
    private Context mContext; //used to access the Android resources
    private SelectFilesInterface mCallback; //callback method to report changes in selected files

    /*
    * Public method to set the data source for this adapter
    * */
    public void setData(List<File> data){
        // The contents are copied into the adapter's own list instead of keeping the caller's list
        // object.
        mFileArray.clear();
        mFileArray.addAll(data);
        notifyDataSetChanged();
    }

    /*
     * Public method to sort the adapter data of files based on sortType
      * */
    public void sort(int sortType, int order){

        //sort data by name, size or date
        switch (sortType){
            // An unknown sortType leaves the order as it is, but the view is still refreshed.
            case SortDialog.SORT_BY_NAME:
                Collections.sort(mFileArray, new NameComparator(order));
                break;
            case SortDialog.SORT_BY_DATE:
                Collections.sort(mFileArray, new DateComparator(order));
                break;
            case SortDialog.SORT_BY_SIZE:
                Collections.sort(mFileArray, new SizeComparator(order));
                break;
        }
        //update UI
        notifyDataSetChanged();
    }

    /*
    * Public method to get the data source
    * */
    public List<File> getData(){
        // Returns the live list, not a copy. Changes made through it only show after
        // notifyDataSetChanged.
        return mFileArray;
    }


    /*
     * View holder used to keep references to the widgets of a list row
     * */
    public class FileHolder{

        TextView fileName;
        TextView sizeText;
        TextView dateText;
        ImageView deleteImage;

    }

    public interface SelectFilesInterface {
        public void onSelectionChanged();
    }

    public SelectFilesAdapterMini(Context context, SelectFilesInterface callback) {
        super(context, R.layout.select_file_list_item_mini);
        mContext = context;
        mFileArray = new ArrayList<File>();
        mCallback = callback;
    }

    private void getExternalStorage() {
        File sdCard = Environment.getExternalStorageDirectory();
        if(sdCard != null){
            mFileArray.add(sdCard);
        }
    }

    /**
     * The count comes from mFileArray. The ArrayAdapter's own list is never filled, so its count
     * would be zero.
     */
    @Override
    public int getCount() {
        return mFileArray.size();
    }


    @Override
    public File getItem(int position) {
        return mFileArray.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileHolder holder = new FileHolder();
        // Inflate a new row only when there is no view to recycle
        if (convertView == null) {
            // This is a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_file_list_item_mini, null);

            //find widgets
            holder.fileName = convertView.findViewById(R.id.fileNameTextView);
            holder.sizeText = convertView.findViewById(R.id.sizeText);
            holder.dateText = convertView.findViewById(R.id.dateText);
            holder.deleteImage = convertView.findViewById(R.id.deleteBtn);

            //set delete listener, the row position is read from the button's tag
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the row position set at each bind, so a recycled row deletes the
                    // file it currently shows, not the one it was created for.
                    int index = (Integer) v.getTag();
                    // A tag left over from before the list shrank is ignored instead of throwing.
                    if(index < mFileArray.size()){
                        mFileArray.remove(index);
                        notifyDataSetChanged();
                        // The callback is optional; the file is removed either way.
                        if(mCallback != null){
                            mCallback.onSelectionChanged();
                        }
                    }
                }
            });

            // Store the holder in the view's tag for reuse
            convertView.setTag(holder);
        }
        else {
            // The view has already been created
            // Get the UI wrapper object from the View's tag
            holder = (FileHolder) convertView.getTag();
        }
        // Set on every bind, new or recycled, because the click listener is attached only once per
        // row view.
        holder.deleteImage.setTag(position);

        File file = mFileArray.get(position);
        holder.fileName.setText(file.getName());

        holder.sizeText.setText(FileUtils.getSizeForFile(mContext, file));
        holder.dateText.setText(FileUtils.getDateForFile(file));

        return convertView;
    }

    // Order files By name in Ascending Or Descending order
    public class NameComparator implements Comparator<File>
    {
        int mOrder;
        public NameComparator(int order){
            mOrder = order;
        }
        public int compare(File file1, File file2)
        {
            // Only ORDER_ASCENDING gives ascending here; any other value sorts names descending.
            // String.compareTo is case-sensitive, so ascending puts "Zeta" before "alpha".
            if(mOrder == SortDialog.ORDER_ASCENDING){
                return file1.getName().compareTo(file2.getName());
            }else{
                return file2.getName().compareTo(file1.getName());
            }
        }
    }

    // Order files By date modified in Ascending Or Descending order
    public class DateComparator implements Comparator<File>
    {
        int mOrder;
        public DateComparator(int order){
            mOrder = order;
        }
        public int compare(File file1, File file2)
        {
            // Only ORDER_DESCENDING puts the newest first; any other value puts the oldest first.
            // Equal times return 0, and Collections.sort is stable, so those files keep their
            // previous order.
            if(mOrder == SortDialog.ORDER_DESCENDING){
                if(file1.lastModified() < file2.lastModified()){
                    return 1;
                }else if (file1.lastModified() == file2.lastModified()){
                    return 0;
                }else{
                    return -1;
                }
            }else{
                if(file2.lastModified() < file1.lastModified()){
                    return 1;
                }else if (file1.lastModified() == file2.lastModified()){
                    return 0;
                }else{
                    return -1;
                }

            }
        }
    }

    // Order files By size in Ascending Or Descending order
    public class SizeComparator implements Comparator<File>
    {
        int mOrder;
        public SizeComparator(int order){
            mOrder = order;
        }
        public int compare(File file1, File file2)
        {
            // Only ORDER_DESCENDING puts the largest first; any other value puts the smallest
            // first. A file that no longer exists has length 0 and sorts as the smallest.
            if(mOrder == SortDialog.ORDER_DESCENDING){
                if(file1.length() < file2.length()){
                    return 1;
                }else if (file1.length() == file2.length()){
                    return 0;
                }else{
                    return -1;
                }
            }else{
                if(file2.length() < file1.length()){
                    return 1;
                }else if (file1.length() == file2.length()){
                    return 0;
                }else{
                    return -1;
                }

            }
        }
    }
}
