/*
 * Shows the path to a chosen file or folder as a row of entries, one per directory level, and
 * reports which entry the user taps. setFile walks up from the given file through its parents
 * until FileUtils.addedToRoots accepts one, then reverses the list so the root entry comes first
 * and the given file comes last. Each row shows the entry's name, or a localized label for the
 * external storage directory. The constructor calls setFile(null), so the list starts as one
 * hidden placeholder, and taps reach whatever listener setCallback installed.
 */
package com.garrovo.utils.filesplitter.filepicker;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovo.utils.filesplitter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.ViewHolder>
{
    public interface PathInterface
    {
        void onFileSelected(File file);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ordered from root to the file passed to setFile; after any setFile call it holds at least
     * one entry.
     */
    private List<File> mFiles;

    /**
     * onClick calls this without a null check, so setCallback must run before any row can be
     * tapped.
     */
    private PathInterface mCallback;

    public PathAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFiles = new ArrayList<>();
        setFile(null);
    }

    public void setCallback(PathInterface callback)
    {
        mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = mInflater.inflate(R.layout.path_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        File item = mFiles.get(position);
        // Files are matched by hash code, so the entry for the external storage directory gets a
        // readable label instead of its raw directory name.
        if(item.hashCode() == Environment.getExternalStorageDirectory().hashCode())
        {
            holder.fileName.setText(mContext.getString(R.string.external_storage_root));
        }
        else
        {
            holder.fileName.setText(item.getName());
        }

        // The empty-name placeholder that setFile adds is hidden with INVISIBLE rather than GONE,
        // so the row still takes up its space.
        if(item.getName().isEmpty())
        {
            holder.fileName.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.fileName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        return mFiles.size();
    }

    /**
     * Rebuilds the list for a new file. Example: for /a/b/c, if addedToRoots accepts /a, the walk
     * collects c, b, a, stops at a, and the reverse gives a, b, c. If no ancestor is accepted, the
     * walk runs up to the filesystem root.
     */
    public void setFile(File file)
    {
        mFiles.clear();
        if(file != null)
        {
            while(file != null)
            {
                if(FileUtils.addedToRoots(file))
                {
                    if(!mFiles.contains(file))
                    {
                        mFiles.add(file);
                    }
                    // Ancestors above the first accepted root are never shown.
                    break;
                }
                else
                {
                    if(!mFiles.contains(file))
                        mFiles.add(file);
                }

                file = file.getParentFile();
            }
        }

        Collections.reverse(mFiles);

        // A null file, or a walk that added nothing, still leaves one row, so getItemCount never
        // returns 0.
        if(mFiles.isEmpty())
            mFiles.add(new File(""));

        // The whole data set is refreshed because the number of entries usually changes.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView fileName;

        ViewHolder(View itemView)
        {
            super(itemView);
            fileName = itemView.findViewById(R.id.fileNameText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            int position = getAdapterPosition();
            // A tap before the bar is laid out again after setFile has no position.
            if(position == RecyclerView.NO_POSITION)
                return;

            File selected = mFiles.get(position);
            mCallback.onFileSelected(selected);
        }
    }
}
