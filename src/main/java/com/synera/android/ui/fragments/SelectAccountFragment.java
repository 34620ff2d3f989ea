/*
 * Lists accounts in a RecyclerView backed by a SelectAccountAdapter and acts as that adapter's
 * listener. Picking a row shows a toast with its position, and the add-new button opens
 * AddNewAccountActivity. The progress wheel and no-connection view are found and hidden when the
 * view is created, and no request is made here.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.ui.activities.AddNewAccountActivity;
import com.synera.android.ui.adapters.SelectAccountAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

public class SelectAccountFragment extends Fragment implements SelectAccountAdapter.SelectAccountListener {

    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private RecyclerView mSelectAccountRecyclerView;

    /**
     * Attaches the given arguments before the fragment is added, so the framework keeps them when
     * it recreates the fragment.
     */
    public static SelectAccountFragment newInstance(Bundle args) {
        SelectAccountFragment selectAccountFragment = new SelectAccountFragment();
        selectAccountFragment.setArguments(args);
        return selectAccountFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the list first, then hides the connection widgets.
        initViews(view);
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initConnectionContainer(view);
    }

    private void initConnectionContainer(View view) {
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        // The wheel and the no-connection view both start hidden, and nothing in this fragment
        // shows them again.
        mProgressWheel.setVisibility(View.GONE);

    }

    private void initRecyclerView(View view) {
        mSelectAccountRecyclerView = (RecyclerView) view.findViewById(R.id.selectAccountRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mSelectAccountRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets this fragment as its listener, so row clicks and add-button clicks
        // arrive at the two callbacks below.
        SelectAccountAdapter selectAccountAdapter = new SelectAccountAdapter(this);
        mSelectAccountRecyclerView.setAdapter(selectAccountAdapter);

    }

    @Override
    public void onAccountSelected(int position) {
        // Only the row position is shown; no account data is looked up.
        Toast.makeText(getActivity(), "Account selected: " + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddNewAccountButtonClicked() {
        startActivity(new Intent(getActivity(), AddNewAccountActivity.class));
    }
}
