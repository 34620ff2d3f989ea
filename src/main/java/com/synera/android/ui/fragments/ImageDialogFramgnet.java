/*
 * Shows a borderless dialog in one of two modes. With a "StoryIntro" string in its arguments it
 * shows an intro layout that closes when tapped. Otherwise it shows one stitching-height image of
 * an add-on option. The two-argument constructor stores the option (as Gson JSON) and the image
 * index in the arguments, and onCreate reads them back. onCreateView and initViews check the same
 * argument key to pick the layout and set up its views.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.FitWindowsFrameLayout;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

public class ImageDialogFramgnet extends DialogFragment {

    private String TAG = ImageDialogFramgnet.class.getSimpleName();
    AddonOptionType addonOptionType;
    int standardImageIndex;
    Display display;
    Point pointSize;
    FitWindowsFrameLayout mFitWindowsFrameLayout;
    private Context mContext;
    private View mView;

    /**
     * The framework uses this constructor when it recreates the dialog. onCreate then reads the
     * image fields back from the arguments.
     */
    public ImageDialogFramgnet() {
    }

    /**
     * These values are stored in the arguments, so they survive recreation of the dialog.
     */
    public ImageDialogFramgnet(AddonOptionType addonOptionType, int standardImageIndex) {
        Bundle args = new Bundle();
        args.putString("AddonOptionType", new Gson().toJson(addonOptionType));
        args.putInt("StandardImageIndex", standardImageIndex);
        setArguments(args);

    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
        // Arguments must be set before creation; the no-argument constructor sets none, so the
        // caller has to supply them.
        addonOptionType = new Gson().fromJson(getArguments().getString("AddonOptionType"), AddonOptionType.class);
        standardImageIndex = getArguments().getInt("StandardImageIndex");

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        pointSize = new Point();
        display.getSize(pointSize);

        // Only the intro mode resizes the window. Example: a 1080x1920 display gives a 1070x1920
        // window, because the second setLayout replaces the WRAP_CONTENT/MATCH_PARENT sizing
        // above.
        if (getArguments().getString("StoryIntro") != null && dialog != null) {

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setLayout((pointSize.x) - 10, pointSize.y);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getArguments().getString("StoryIntro") != null) {
            view = inflater.inflate(R.layout.story_feature_intro, container, false);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mFitWindowsFrameLayout = view.findViewById(R.id.storyFeatureIntroHome);
        } else {
            view = inflater.inflate(R.layout.image_popup, container, false);
        }

        // A touch outside the dialog closes it in both modes.
        getDialog().setCanceledOnTouchOutside(true);
        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        initViews();
    }

    private void initViews() {

        if (getArguments().getString("StoryIntro") != null) {
            mFitWindowsFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

        } else {

            WrapContentDraweeView wrapContentDraweeView = mView.findViewById(R.id.wrapimageView);


            // "https:" is prefixed to the stored value, which forms a full URL only when the
            // stored value begins with "//". get() throws if standardImageIndex is outside the
            // list.
            Logger.d("standard stitching URL", "https:" + addonOptionType.getStitchingHeightImages().get(standardImageIndex));
            wrapContentDraweeView.setImageURI("https:" + addonOptionType.getStitchingHeightImages().get(standardImageIndex));
        }


    }
}
