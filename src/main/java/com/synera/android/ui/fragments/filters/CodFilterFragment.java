/*
 * Shows a pincode entry for a CodFilter passed in as JSON and forwards applied or cleared pincodes
 * to a hosting FiltersColumnActivity. The ripple button trims one comma from each end, checks that
 * every comma-separated entry is six characters long, then forwards the string. The clear button
 * empties the field and forwards an empty string only while a filter is applied. Any text change
 * shows the apply ripple again so the edited value can be reapplied.
 */
package com.synera.android.ui.fragments.filters;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.searchResults.CodFilter;
import com.synera.android.ui.activities.FiltersColumnActivity;

public class CodFilterFragment extends Fragment {

    private EditText mPincodeEditText;
    private Button mPincodeButton;
    private RippleView mPincodeRippleView;
    private Button mPincodeClear;
    private CodFilter mCodFilter;
    /**
     * Starts from the parsed filter's state; after that it is true only once a non-empty pincode
     * has been forwarded, and the clear button relies on it.
     */
    private boolean mFilterApplied;
    private AnimationSet mAnimationSet;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.fragment_cod_filter,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        initCodView(view);
    }

    private void initCodView(View view) {

        mPincodeEditText = view.findViewById(R.id.pincode_edit_text);
        mPincodeButton = view.findViewById(R.id.pincode_button);
        mPincodeRippleView = view.findViewById(R.id.pincode_button_rippleview);
        mPincodeClear = view.findViewById(R.id.clear_pincode);

        // Must run before the following lines, which dereference mCodFilter.
        setFilter(getCodFilterString());
        mFilterApplied = mCodFilter.getFilterApplied();
        if (!mCodFilter.getValue().equalsIgnoreCase("")) {
            mPincodeEditText.setText(mCodFilter.getValue());
            mPincodeClear.setVisibility(View.VISIBLE);
        } else {
            mPincodeClear.setVisibility(View.GONE);
        }
        // An already applied filter hides the apply ripple until the text is edited.
        if (mCodFilter.getFilterApplied()) {
            mPincodeRippleView.setVisibility(View.GONE);
        } else {
            mPincodeRippleView.setVisibility(View.VISIBLE);
        }

        // validate the entered pincodes and apply them as the filter
        mPincodeRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                String pincode = String.valueOf(mPincodeEditText.getText());
                // For example ",560001,110001," becomes "560001,110001" and is written back to the
                // field.
                pincode = formatPincode(pincode);

                // setText fires onTextChanged, which shows the ripple again, so hiding it on
                // success has to come after this line.
                mPincodeEditText.setText(pincode);
                if (pincode != null && !pincode.equalsIgnoreCase("")) {
                    if (checkPincodeValidity(pincode)) {
                        Utils.hideSoftKeyboard(getActivity(), mPincodeEditText);
                        onCodFilterClicked(pincode);
                        mAnimationSet.reset();
                        mPincodeRippleView.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getActivity(), "Invalid Pincode.", Toast.LENGTH_SHORT).show();
                    }
                } else if (pincode != null && pincode.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Field Cannot be Empty.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Invalid Pincode.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // show the clear button when there is input and show the apply button again
        mPincodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    mPincodeClear.setVisibility(View.VISIBLE);
                } else {
                    mPincodeClear.setVisibility(View.GONE);
                }
                mPincodeRippleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // clear the pincode edittext and remove the filter if it was applied
        mPincodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged, which hides the clear button.
                mPincodeEditText.setText("");
                if (mFilterApplied)
                onCodFilterClicked("");
            }
        });
    }

    /**
     * Removes at most one comma from each end, so ",,560001" still starts with a comma and fails
     * validation; empty input comes back empty.
     */
    private String formatPincode(String pincode) {
        if (pincode.startsWith(",")) {
            pincode = pincode.substring(1);
        }
        if (pincode.endsWith(",")) {
            pincode = pincode.substring(0, pincode.length() - 1);
        }
        return pincode;
    }
    /**
     * Only the length is checked, not the characters, so "56000A" passes. "560001,,110001" fails
     * on the empty middle entry, and "56001" fails on its length.
     */
    private Boolean checkPincodeValidity(String pincode) {
        String[] pincodes = pincode.split(",");
        for (String indPincode : pincodes) {
            if (indPincode.equalsIgnoreCase("") || indPincode.length() != 6) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Id Filter Screen");
    }

    private String getCodFilterString() {
        // The fragment must be created with arguments holding a "codFilter" JSON string.
        return getArguments().getString("codFilter");
    }

    private void setFilter(String codFilter) {
        Gson gson = new Gson();
        mCodFilter = gson.fromJson(codFilter,CodFilter.class);
    }

    /**
     * Returns the filter as parsed from the arguments; later pincodes are sent to the activity and
     * don't change this object.
     */
    public CodFilter getCodFilter() {
        return mCodFilter;
    }

    /**
     * If the host is not a FiltersColumnActivity, nothing is forwarded and mFilterApplied keeps
     * its value.
     */
    private void onCodFilterClicked(String pincode) {
        if(getActivity() instanceof FiltersColumnActivity) {
            ((FiltersColumnActivity) getActivity()).setCodFilter(pincode);
            mFilterApplied = !pincode.equals("");
        }
    }
}
