// Stand-in for flipboard's BottomSheetFragment (not served by any registry): shows its view in the
// activity's BottomSheetLayout.
package com.flipboard.bottomsheet.commons;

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
