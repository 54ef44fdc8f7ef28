package com.garrovo.utils.filesplitter.pro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrovo.utils.filesplitter.R;
import com.garrovo.utils.filesplitter.Utils;

/**
 * The Pro tab. It shows its own page and records itself as the current screen, as the other tabs
 * do.
 */
public class ProFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pro_fragment, container, false);

        // Set current fragment
        Utils.CURRENT_FRAGMENT = R.id.navigation_pro;

        return v;
    }
}
