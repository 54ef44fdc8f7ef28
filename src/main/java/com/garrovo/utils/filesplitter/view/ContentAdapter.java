package com.garrovo.utils.filesplitter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrovo.utils.filesplitter.R;

import java.util.List;

/**
 * Shows one text line per row, with optional line numbers. The font size and number visibility are
 * read once and cached until reloadSettings is called.
 */
public class ContentAdapter extends ArrayAdapter {

    private List<String> mData; //data source of list
    private Context mContext; //used to access the Android resources
    private int mFontSize;

    private boolean mShowLineNumbers;

    /*
    * View holder used to keep references to the widgets of a list row
    * */
    public class FileHolder{

        TextView lineTextView;
        TextView lineIndexTextView;

    }

    public ContentAdapter(Context context, List<String> data) {
        super(context, R.layout.line_list_item);
        mContext = context;
        // The caller's list is kept as it is, not copied, so changes to it appear after
        // notifyDataSetChanged.
        mData = data;
        mFontSize = SettingsUtils.getFontSize(context);
        mShowLineNumbers = SettingsUtils.getShowLineNumbers(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileHolder holder = new FileHolder();
        // Inflate a new row only when there is no view to recycle
        if (convertView == null) {
            // This is a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.line_list_item, null);

            //find widgets
            holder.lineTextView = convertView.findViewById(R.id.lineTextView);
            holder.lineIndexTextView = convertView.findViewById(R.id.lineIndexTextView);

            // Store the holder in the view's tag for reuse
            convertView.setTag(holder);
        }
        else {
            // The view has already been created
            // Get the UI wrapper object from the View's tag
            holder = (FileHolder) convertView.getTag();
        }

        holder.lineTextView.setText(mData.get(position));

        // Both branches set the visibility because a recycled row may still carry the other state.
        if(mShowLineNumbers) {
            // Numbers are 1-based: position 0 shows "1".
            holder.lineIndexTextView.setText(String.valueOf(position + 1));
            holder.lineIndexTextView.setVisibility(View.VISIBLE);
        } else{
            holder.lineIndexTextView.setVisibility(View.GONE);
        }
        // setTextSize takes sp units, so the stored default of 12 means 12sp. It is set on every
        // bind so recycled rows pick up the current size.
        holder.lineTextView.setTextSize(mFontSize);

        return convertView;
    }

    /**
     * Call this after settings are saved; otherwise the cached values stay stale.
     */
    public void reloadSettings() {
        mFontSize = SettingsUtils.getFontSize(mContext);
        mShowLineNumbers = SettingsUtils.getShowLineNumbers(mContext);
        notifyDataSetChanged();
    }

    public void setData(List<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return mData;
    }


}
