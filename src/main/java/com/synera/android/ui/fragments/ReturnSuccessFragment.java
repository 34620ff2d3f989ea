/*
 * Shows the success messages of a completed return as bullet rows and offers two ways out: a
 * pending-returns list or the home screen. onCreate takes the ReturnSuccess parcel from the
 * arguments, and onViewCreated builds the table and wires both buttons. initTableLayout
 * dereferences that parcel, so the "Return Success" argument must be present before the view is
 * created. Each button starts its target activity and then finishes the host.
 */
package com.synera.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

public class ReturnSuccessFragment extends Fragment {

    private static final String TAG = ReturnSuccessFragment.class.getSimpleName();
    private Context mContext;
    private View mView;
    private TableLayout mReturnSuccessTableLayout;
    /**
     * Messages from the ReturnSuccess parcel, one table row each.
     */
    private String[] mReturnMsgArray;
    private RippleView mPendingReturnsRippleView;
    private RippleView mHomeRippleView;
    private ReturnSuccess mReturnSuccess;

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        // Without this key mReturnSuccess stays null, and initTableLayout would then fail on it.
        if (getArguments().containsKey("Return Success"))
            mReturnSuccess = getArguments().getParcelable("Return Success");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_return_success, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Stored so the init methods can look up views without receiving the view as a parameter.
        this.mView = view;
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        initTableLayout();
        initPendingReturnsRippleView();
        initHomeRippleView();
    }


    private void initTableLayout() {
        mReturnSuccessTableLayout = (TableLayout) mView.findViewById(R.id.returnSuccessTableLayout);
        mReturnMsgArray = mReturnSuccess.getSuccess_msg();
        for (String returnMsg: mReturnMsgArray) {
            TextView textViewDot = new TextView(mContext);
            // The pointer glyph and tab form the left cell, acting as the bullet for the message
            // in the right cell.
            textViewDot.setText("►  \t");
            TextView textViewTnc = new TextView(mContext);
            // Adds 0.5 px of extra spacing and scales line height by 1.3 for multi-line messages.
            textViewTnc.setLineSpacing(0.5f, 1.3f);
            // The trailing newline leaves a blank line between consecutive messages.
            textViewTnc.setText(returnMsg + "\n");
            TableRow tableRow = new TableRow(mContext);
            tableRow.addView(textViewDot);
            tableRow.addView(textViewTnc);
            mReturnSuccessTableLayout.addView(tableRow);
        }
    }

    private void initPendingReturnsRippleView() {
        mPendingReturnsRippleView = (RippleView) mView.findViewById(R.id.pending_returns_ripple_view);
        // Navigation runs when the ripple animation completes, not at the moment of the touch.
        mPendingReturnsRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intentPendingReturn = new Intent(getActivity(), OrdersActivity.class);
                intentPendingReturn.putExtra("target", "pending_returns");
                intentPendingReturn.putExtra("Source", "Return Success");
                // setFlags replaces any earlier flags. CLEAR_TOP together with SINGLE_TOP reuses
                // an existing OrdersActivity at the top instead of stacking a new one.
                intentPendingReturn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentPendingReturn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intentPendingReturn);
                // Finishing the host keeps the back button from returning to this success screen.
                getActivity().finish();
            }
        });
    }

    private void initHomeRippleView() {
        mHomeRippleView = (RippleView) mView.findViewById(R.id.home_ripple_view);
        mHomeRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intentHomeScreen = new Intent(getActivity(), TabbedHomeActivity.class);
                intentHomeScreen.putExtra("Source", "Return Success");
                // The "target" extra tells TabbedHomeActivity to show its home tab.
                intentHomeScreen.putExtra("target", "home");
                // The same CLEAR_TOP and SINGLE_TOP pairing as the pending-returns button, here
                // for an existing TabbedHomeActivity.
                intentHomeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentHomeScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intentHomeScreen);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPause() {
        Logger.d("debuglogging", TAG + " : onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d("debuglogging", TAG + " : onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d("debuglogging", TAG + " : onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("debuglogging", TAG + " : onDetach()");
        super.onDetach();
    }
}
