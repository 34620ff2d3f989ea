/*
 * Shows one product variant's size chart in a full-width dialog anchored to the bottom of the
 * screen. newInstance stores the chart as JSON under the "sizeChart" argument, and onViewCreated
 * parses it back. Then initViews finds the table and image views and fills them. The table gets a
 * header row whose first cell is a fixed "size" label followed by one cell per head, then one row
 * per size with its label in column 0 and its values in columns 1 onward. Window shape is set in
 * two steps: onCreateDialog sets title, gravity, width and animation, and onStart sets the final
 * width and height.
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
import com.synera.android.models.productDetail.VariantSizeChart;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class VariantSizeChartDialogFragment extends DialogFragment {
    private final String TAG = VariantSizeChartDialogFragment.class.getSimpleName();
    /**
     * Set in onAttach and used to create every row, cell and text view in showSizeChart, so the
     * table can only be built once the fragment is attached.
     */
    Context mContext;

    private ImageButton cancelBt;
    /**
     * Read from the arguments, where newInstance keeps the chart, so each instance shows the chart
     * it was created with, also when it is recreated.
     */
    VariantSizeChart mSizeChart;


    private TableLayout mSizeChartTableLayout;
    private WrapContentDraweeView mSizeChartImageView;


    /**
     * Holds the fragment arguments read in onViewCreated, including the JSON written by
     * newInstance.
     */
    Bundle mBundle;


    /**
     * When extras is given, the caller's own Bundle receives the "sizeChart" entry, replacing any
     * earlier value under that key. A null extras gets a fresh Bundle, so the arguments always
     * carry the chart.
     */
    public static VariantSizeChartDialogFragment newInstance(Bundle extras, VariantSizeChart sizeChart) {
        VariantSizeChartDialogFragment fragment = new VariantSizeChartDialogFragment();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("sizeChart", new Gson().toJson(sizeChart));
        fragment.setArguments(extras);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and the borderless animated theme, so only the inflated layout and the window
        // settings below shape the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext=activity;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before content is set on the dialog, which is why it comes right after
        // super.onCreateDialog and before the view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only width, gravity and animation
        // change and the other window settings stay as they were.
        wmlp.copyFrom(dialog.getWindow().getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        //animato from down to up
        wmlp.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(wmlp);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs on each start: the width matches the screen and the height wraps the content,
            // so the panel is only as tall as the chart and image need.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_variant_size_chart_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBundle = getArguments();
        // The key must match the one written in newInstance; the chart is rebuilt from JSON on
        // every view creation.
        mSizeChart = new Gson().fromJson(mBundle.getString("sizeChart"), VariantSizeChart.class);
        initViews(view);
    }


    /**
     * The views are looked up first because showSizeChart and showSizeChartImage write into the
     * fields these steps fill.
     */
    private void initViews(View view) {
        initContentView(view);
        initTableLayout(view);
        initImageView(view);
        showSizeChart();
        showSizeChartImage();
    }

    private void initContentView(View view) {
        cancelBt = (ImageButton) view.findViewById(R.id.cancel_button);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initTableLayout(View view) {
        mSizeChartTableLayout = (TableLayout) view.findViewById(R.id.sizeChartTableLayout);
    }

    private void initImageView(View view) {
        mSizeChartImageView = (WrapContentDraweeView) view.findViewById(R.id.sizeChartImageView);
    }

    /**
     * Builds the rows in code. Header cell j and value cell j+1 share a TableRow column index, so
     * the values line up under their heads.
     */
    private void showSizeChart() {
        TableRow heads = new TableRow(mContext);
        heads.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.variant_size_chart_hearder));

        if (mSizeChart.getHeads() != null && mSizeChart.getHeads().size() > 0) {
            // Runs heads.size() + 1 times: j = 0 is the "size" label, and j ≥ 1 shows heads[j-1].
            // For example, heads ["Chest Width", "Length"] give three cells: size, "Chest\nWidth",
            // "Length".
            for (int j = 0; j < mSizeChart.getHeads().size() + 1; j++) {
                LinearLayout cell = new LinearLayout(mContext);
                cell.setMinimumHeight(DensityUtils.getPxFromDp(45));
                TextView headTV = new TextView(mContext);

                if (j == 0) {
                    headTV.setText(mContext.getResources().getString(R.string.size));
                } else {
                    if (mSizeChart != null && mSizeChart.getHeads() != null && mSizeChart.getHeads().get(j - 1) != null) {
                        // Spaces become line breaks so that multiword heads wrap inside the 55dp
                        // maximum width instead of widening the column.
                        headTV.setText(mSizeChart.getHeads().get(j - 1).replace(" ", "\n"));
                    } else {
                        headTV.setText("");
                    }
                }

                headTV.setMaxWidth(DensityUtils.getPxFromDp(55));
                headTV.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5),
                        DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5));

                headTV.setLayoutParams(params);
                // Pins the cell to column j of the table.
                cell.setLayoutParams(new TableRow.LayoutParams(j));
                cell.addView(headTV);
                heads.addView(cell);
            }
        }
        // The header row is added even when there are no heads; it then holds no cells but keeps
        // its background.
        mSizeChartTableLayout.addView(heads);


        if (mSizeChart.getSizes() != null && mSizeChart.getSizes().size() > 0) {
            for (int i = 0; i < mSizeChart.getSizes().size(); i++) {
                LinearLayout sizeCell = new LinearLayout(mContext);
                sizeCell.setMinimumHeight(DensityUtils.getPxFromDp(45));
                TableRow stats = new TableRow(mContext);
                TextView sizeTextView = new TextView(mContext);
                sizeTextView.setPadding(8, 8, 8, 8);
                sizeTextView.setText(mSizeChart.getSizes().get(i).getSize());
                sizeTextView.setGravity(Gravity.CENTER);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5),
                        DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5));

                sizeTextView.setLayoutParams(params);
                // Column 0 puts the size label under the "size" header cell.
                sizeCell.setLayoutParams(new TableRow.LayoutParams(0));

                sizeCell.addView(sizeTextView);
                stats.addView(sizeCell);

                // Rows at even indexes (0, 2, 4, …) get the grey background, which stripes the
                // first, third and fifth rows.
                if (i % 2 == 0) {
                    stats.setBackgroundColor(getResources().getColor(R.color.material_grey_500_translucent));
                }

                List<String> sizeColumns = mSizeChart.getSizes().get(i).getColumns();


                // Value j goes to column j+1, under heads[j-1+1]. A size with more values than
                // there are heads extends past the header's columns.
                for (int j = 0; j < sizeColumns.size(); j++) {
                    LinearLayout column = new LinearLayout(mContext);
                    column.setMinimumHeight(DensityUtils.getPxFromDp(45));
                    TextView valueTextView = new TextView(mContext);
                    valueTextView.setPadding(8, 8, 8, 8);
                    valueTextView.setText(String.valueOf(sizeColumns.get(j)));
                    valueTextView.setGravity(Gravity.CENTER);
                    // Values wrap to at most 3 lines within 70dp, so long values stay compact.
                    valueTextView.setMaxLines(3);
                    valueTextView.setMaxWidth(DensityUtils.getPxFromDp(70));
                    LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                    colParams.setMargins(DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5),
                            DensityUtils.getPxFromDp(5), DensityUtils.getPxFromDp(5));

                    valueTextView.setLayoutParams(colParams);
                    column.setLayoutParams(new TableRow.LayoutParams(j + 1));

                    column.addView(valueTextView);
                    stats.addView(column);
                }

                mSizeChartTableLayout.addView(stats);
            }
        }

    }

    private void showSizeChartImage() {
        // The image is shown only for a non-null, non-empty URL; otherwise the view is set to
        // GONE, so it takes no space.
        if (mSizeChart.getImage() != null && !mSizeChart.getImage().equalsIgnoreCase("")) {
            String imageUrl = mSizeChart.getImage();
            mSizeChartImageView.setVisibility(View.VISIBLE);
            // Passes the stored URL through Utils.addHttpSchemeIfMissing before parsing it, so the
            // image view receives a full URI.
            Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
            mSizeChartImageView.setImageURI(imageUri);

        } else {
            mSizeChartImageView.setVisibility(View.GONE);
        }
    }

}
