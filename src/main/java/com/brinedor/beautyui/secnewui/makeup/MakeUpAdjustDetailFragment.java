package com.brinedor.beautyui.secnewui.makeup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The makeup fine-tune page laid over the look editors; back closes it. */
public class MakeUpAdjustDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = new FrameLayout(getActivity());
        // The activities route keys by this tag.
        root.setTag("MakeUpAdjustDetailFragment");
        return root;
    }

    /** Back takes this page off the stack. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
