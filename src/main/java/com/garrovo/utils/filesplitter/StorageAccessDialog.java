/*
 * Explanation dialog shown before asking for storage access. The caller passes a
 * StorageDialogInterface whose onOkPressed runs when the user taps OK, and then the dialog closes.
 */
package com.garrovo.utils.filesplitter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class StorageAccessDialog extends Dialog {

    private Context mContext;
    /**
     * Needs to be non-null, because onClick calls it with no check.
     */
    private StorageDialogInterface mCallback;

    public interface StorageDialogInterface {
        public void onOkPressed();
    }


    public StorageAccessDialog(Context context, StorageDialogInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.storage_access_dialog);
        // set width and height
        int width = (int)(mContext.getResources().getDisplayMetrics().widthPixels*0.95);
        int height = (int)(mContext.getResources().getDisplayMetrics().heightPixels*0.75);
        // 95% of the width and 75% of the height, so a 2000 px tall screen gives a 1500 px window.
        getWindow().setLayout(width,height);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Button okBtn = findViewById(R.id.okButton);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first and then the dialog dismisses itself, whatever the
                // callback did.
                mCallback.onOkPressed();
                dismiss();
            }
        });
    }
}
