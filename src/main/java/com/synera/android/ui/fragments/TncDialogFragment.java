/*
 * Shows a list of terms in a full-width dialog anchored to the bottom of the screen, one bulleted
 * table row per entry of the JSON string array passed in the "tnc" argument. onCreate sets the
 * borderless style and parses the array before the dialog exists. onCreateDialog then sets bottom
 * gravity and the slide animation, and onStart sizes the window to full width and content height.
 * onViewCreated builds the rows with the Context stored in onAttach. The close button and touches
 * outside the dialog both dismiss it, and the other lifecycle callbacks only log.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.R;
import com.synera.android.sharedresources.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class TncDialogFragment extends DialogFragment {
    private static String TAG = "TncDialogFragment";
    TableLayout mTableLayout;
    List<String> mTnc;
    /**
     * Set in onAttach and used to create the row views, which are built only after attach.
     */
    Context mContext;
    ImageView mClose;


    public TncDialogFragment() {
    }

    public static TncDialogFragment newInstance(Bundle arguments) {
        TncDialogFragment fragment = new TncDialogFragment();
        if(arguments != null){
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d("debuglogging", TAG + " : onAttach()");
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before onCreateDialog builds the dialog, for the style to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
        if (getArguments() != null){
            // The TypeToken keeps the generic List<String> type that erasure would drop. A missing
            // "tnc" entry gives a null string, Gson returns null, and mTnc stays null.
            Type type = new TypeToken<List<String>>() {}.getType();
            mTnc = new Gson().fromJson(getArguments().getString("tnc"),type);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreateDialog()");
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only width, gravity and the animation
        // style change.
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("debuglogging", TAG + " : onStart()");
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Sets full width and content height on the window once the dialog is shown.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_tnc, container, false);
        Dialog dialog = getDialog();
        // Lets a touch outside the dialog dismiss it, alongside the close button.
        dialog.setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        initTableLayout(view);
    }

    private void initTableLayout(View view) {
        mTableLayout = (TableLayout) view.findViewById(R.id.tnc_table_layout);
        mClose = (ImageView) view.findViewById(R.id.close_button);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null or empty list adds no rows, leaving the table as the layout defines it.
        if (mTnc != null && !mTnc.isEmpty()){
            for (String term : mTnc){
                TextView prefixTextView = new TextView(mContext);
                // Prefix cell placed before each term.
                prefixTextView.setText("\u25BA  \t");

                TextView termTextView = new TextView(mContext);
                // Adds 0.5 px to each line and multiplies the spacing by 1.3, so a term that wraps
                // is easier to read.
                termTextView.setLineSpacing(0.5f, 1.3f);
                // The trailing newline leaves a blank line between consecutive terms.
                termTextView.setText(term + "\n");

                TableRow row = new TableRow(mContext);
                row.addView(prefixTextView);
                row.addView(termTextView);

                mTableLayout.addView(row);
            }
        }
    }

    /**
     * The rest of the lifecycle callbacks only log, then defer to the superclass.
     */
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
