/*
 * Shows a product size chart in a full-width dialog anchored to the bottom of the screen, with an
 * optional image shown under it. The chart reaches the fragment as Gson JSON in its arguments, and
 * the image URL, if any, comes from the same Bundle. onAttach stores the Context, and
 * onViewCreated then decodes the chart, looks up the views and builds the table in code. The table
 * has one header row and one row for each Size. Each row's first cell holds the size, and the
 * following cells hold that size's column values.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.productDetail.Size;
import com.synera.android.models.productDetail.SizeChart;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class SizeChartDialogFragment extends DialogFragment {

    private final String TAG = SizeChartDialogFragment.class.getSimpleName();
    private TableLayout mSizeChartTableLayout;
    private WrapContentDraweeView mSizeChartImageView;
    Context mContext;
    Bundle mBundle;
    /**
     * Read from the arguments, where newInstance keeps the chart, so each instance shows the chart
     * it was created with, also when it is recreated.
     */
    SizeChart mSizeChart;

    /**
     * The caller's Bundle is written to and kept as the arguments, so extra keys the caller adds,
     * such as "stitchingInfoImage", stay available to showSizeChartImage. A null Bundle is
     * replaced by an empty one before the chart is stored.
     */
    public static SizeChartDialogFragment newInstance(Bundle bundle, SizeChart sizeChart) {
        SizeChartDialogFragment sizeChartDialogFragment = new SizeChartDialogFragment();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putString("sizeChart", new Gson().toJson(sizeChart));
        sizeChartDialogFragment.setArguments(bundle);
        return sizeChartDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the default dialog frame, and the theme given here is applied to
        // the dialog.
        setStyle(STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            // Every cell in the table is created with this Context, and onAttach runs before
            // onViewCreated, so it is set by the time the table is built.
            mContext = context;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only the width, gravity and animation
        // change and all other attributes keep their values.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The layout is set again here, once the dialog is about to show. Full width is kept,
            // and the height wraps the table and image instead of filling the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_size_chart_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image stays hidden when the arguments carry no "stitchingInfoImage".
        mBundle = getArguments();
        mSizeChart = new Gson().fromJson(mBundle.getString("sizeChart"), SizeChart.class);
        initViews(view);
    }

    // initialize all Views
    private void initViews(View rootView) {
        initToolbar(rootView);
        initTableLayout(rootView);
        initImageView(rootView);
        // This call needs the table layout that initTableLayout looked up, and showSizeChartImage
        // needs the image view, so the look-ups must run first.
        showSizeChart();
        showSizeChartImage();
    }

    private void initToolbar(View rootView) {
        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initTableLayout(View rootView) {
        mSizeChartTableLayout = (TableLayout) rootView.findViewById(R.id.sizeChartTableLayout);
    }

    private void initImageView(View rootView) {
        mSizeChartImageView = (WrapContentDraweeView) rootView.findViewById(R.id.sizeChartImageView);
    }

    private void showSizeChart() {

        // This header row is added to the table even when there are no heads, in which case it
        // stays an empty first row.
        TableRow row = new TableRow(mContext);

        if (mSizeChart.getHeads() != null && mSizeChart.getHeads().size() > 0) {
            // The loop runs one more time than there are heads. Index 0 is the fixed "size" label,
            // and index i shows heads[i - 1]. For example, heads ["Chest Width", "Length"] give
            // three cells: the size label, "Chest\nWidth" and "Length".
            for (int i = 0; i < mSizeChart.getHeads().size() + 1; i++) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setMinimumHeight(DensityUtils.getPxFromDp(45));
                layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.size_chart_header_bg));
                TextView textView = new TextView(mContext);
                if (i == 0) {
                    textView.setText(mContext.getResources().getString(R.string.size));
                } else {
                    // Spaces become line breaks so that headings with several words stack inside
                    // the 55dp maximum width.
                    textView.setText(mSizeChart.getHeads().get(i - 1).replace(" ", "\n"));

                }
                textView.setMaxWidth(DensityUtils.getPxFromDp(55));
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5));
                textView.setLayoutParams(layoutParams);
                // Each cell is pinned to column i, so header cell i lines up with the data cells,
                // which are placed at column j + 1.
                TableRow.LayoutParams trl = new TableRow.LayoutParams(i);
                layout.setLayoutParams(trl);
                layout.addView(textView);
                row.addView(layout);
            }
        }

        mSizeChartTableLayout.addView(row);

        if (mSizeChart.getSizes() != null && mSizeChart.getSizes().size() > 0) {
            // A new TableRow is created for each Size. Its first cell goes in column 0, and then
            // each entry of getColumns goes in column j + 1. A size with fewer values than there
            // are heads leaves its last columns empty, and one with more values adds columns that
            // have no header.
            for (int i = 0; i < mSizeChart.getSizes().size(); i++) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setMinimumHeight(DensityUtils.getPxFromDp(45));
                layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.size_chart_cell_bg));
                row = new TableRow(mContext);
                TextView textView = new TextView(mContext);
                textView.setText(String.valueOf(mSizeChart.getSizes().get(i).getSize()));
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5));
                textView.setLayoutParams(layoutParams);
                TableRow.LayoutParams trl = new TableRow.LayoutParams(0);
                layout.setLayoutParams(trl);
                layout.addView(textView);
                row.addView(layout);
                List<String> measurements = mSizeChart.getSizes().get(i).getColumns();

                for (int j = 0; j < measurements.size(); j++) {
                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setMinimumHeight(DensityUtils.getPxFromDp(45));
                    ll.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.size_chart_cell_bg));
                    TextView tv = new TextView(mContext);
                    tv.setText(String.valueOf(measurements.get(j)));
                    tv.setGravity(Gravity.CENTER);
                    // Each measurement cell is limited to three lines and 70dp, which is a little
                    // wider than a header cell.
                    tv.setMaxLines(3);
                    tv.setMaxWidth(DensityUtils.getPxFromDp(70));
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    llp.setMargins(DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5));
                    tv.setLayoutParams(llp);
                    TableRow.LayoutParams trl1 = new TableRow.LayoutParams(j + 1);
                    ll.setLayoutParams(trl1);
                    ll.addView(tv);
                    row.addView(ll);

                }
                // The row is added to the table only after all its cells are in place, so each
                // Size yields exactly one table row.
                mSizeChartTableLayout.addView(row);
            }
        }
    }

    private void showSizeChartImage() {
        // The image is shown only when the key is present with a non-null value. In that case a
        // scheme is added where the URL lacks one, and the result is parsed into a Uri for the
        // image view. In every other case the view is set to GONE, so it takes no space under the
        // table.
        if (mBundle != null && mBundle.containsKey("stitchingInfoImage") && mBundle.getString("stitchingInfoImage") != null) {
            String url = mBundle.getString("stitchingInfoImage");
            mSizeChartImageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(url));
            mSizeChartImageView.setImageURI(uri);
        } else
            mSizeChartImageView.setVisibility(View.GONE);
    }
}
