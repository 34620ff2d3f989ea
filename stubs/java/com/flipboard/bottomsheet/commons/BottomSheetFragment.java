// Stand-in for flipboard's BottomSheetFragment (not served by any registry): shows its view in the
// activity's BottomSheetLayout.
package com.flipboard.bottomsheet.commons;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.flipboard.bottomsheet.BottomSheetLayout;

public class BottomSheetFragment extends Fragment {

    private int mBottomSheetLayoutId;
    private BottomSheetLayout mBottomSheetLayout;

    /** Adds this fragment without a container; onStart puts its view into the layout with that id. */
    public void show(FragmentManager manager, int bottomSheetLayoutId) {
        mBottomSheetLayoutId = bottomSheetLayoutId;
        manager.beginTransaction().add(this, String.valueOf(bottomSheetLayoutId)).commit();
    }

    /** The layout id survives recreation in the saved state, so a recreated sheet finds its layout. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mBottomSheetLayoutId = savedInstanceState.getInt("bottomSheetLayoutId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bottomSheetLayoutId", mBottomSheetLayoutId);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBottomSheetLayout == null && getView() != null) {
            mBottomSheetLayout = (BottomSheetLayout) requireActivity().findViewById(mBottomSheetLayoutId);
            mBottomSheetLayout.showWithSheetView(getView());
        }
    }

    public void dismiss() {
        if (mBottomSheetLayout != null) {
            mBottomSheetLayout.dismissSheet();
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
