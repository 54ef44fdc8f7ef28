/*
 * Introductory dialog that fills most of the screen. Its OK button passes false to
 * SettingsUtils.setShowInfo and closes the dialog. MainActivity creates it only when
 * SettingsUtils.getShowInfo returns true.
 */
package com.garrovo.utils.filesplitter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrovo.utils.filesplitter.view.SettingsUtils;

public class InfoDialog extends Dialog {

    private Context mContext;

    public InfoDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.info_dialog);
        // set width and height
        int width = (int)(mContext.getResources().getDisplayMetrics().widthPixels*0.95);
        int height = (int)(mContext.getResources().getDisplayMetrics().heightPixels*0.9);
        // The window takes 95% of the screen width and 90% of its height, and the cast truncates,
        // so a 2000 px tall display gives 1800 px.
        getWindow().setLayout(width,height);
        // The transparent window background leaves only what the layout itself draws visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Button okBtn = findViewById(R.id.okButton);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false for the flag MainActivity checks before creating this dialog, using
                // the context kept from the constructor.
                SettingsUtils.setShowInfo(mContext,false);
                dismiss();
            }
        });
    }
}
