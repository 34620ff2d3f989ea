/*
 * Builds the collapsible specification section of a product detail screen from a ProductDetail. It
 * shows a free-text specification, the product id, an international shipping line, and a
 * two-column table whose rows are created at runtime from properties and designables. initViews
 * binds the widgets, then fills everything through fillDetails and logs a seen event at once when
 * a model exists. It then attaches the header toggle. Unlike the payment, returns and shipping
 * sections, no stored preferences value is consulted; the constructor's model is the only source.
 */
package com.synera.android.ui.productDetailSpec;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.StringUtils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.productDetail.Designable;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.models.productDetail.Property;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.ProductDetailsAdapter;

import java.util.HashMap;
import java.util.List;

public class ProductDetailSpecification{

    private LinearLayout mSpecsLL;
    private LinearLayout mSpecsTableLL;
    private TableLayout mTable;
    private LinearLayout mSpecDetails;
    private ImageView mExpandView;
    private ImageView mCollapseView;
    private TextView mSpecification;
    private TextView mProductId;
    private TextView mShipping;
    private TextView mTopFabric;
    private TextView mTopColor;
    private TextView mChunariLength;
    private TextView mBottomStyle;
    private TextView mBottomFabric;
    private TextView mBottomColor;
    private TextView mLook;
    private TextView mWork;
    private TextView mOccassion;
    private TextView mType;
    private View view;
    /**
     * Used to create property rows and their cells; designable rows take the root view's context
     * instead.
     */
    private Context mContext;
    /**
     * Never replaced after construction, so null here disables filling and animation.
     */
    private ProductDetail mProductDetail;

    public ProductDetailSpecification(View view, Context context, ProductDetailsAdapter adapter, ProductDetail productDetail) {
        mContext = context;
        this.view = view;
        this.mProductDetail = productDetail;
    }

    public void initViews() {
        mSpecification = (TextView) view.findViewById(R.id.txtSpecification);
        mTable = (TableLayout) view.findViewById(R.id.specsTable);
        mProductId = (TextView) view.findViewById(R.id.txtProductId);
        mSpecsLL = (LinearLayout) view.findViewById(R.id.specsLL);
        mShipping = (TextView) view.findViewById(R.id.txtShipping);
        mSpecDetails = (LinearLayout) view.findViewById(R.id.specDetails);
        mExpandView = (ImageView) view.findViewById(R.id.expandView);
        mCollapseView = (ImageView) view.findViewById(R.id.collapseView);

        // With no model nothing is filled and no event is logged; taps on the header then only
        // swap the icons.
        if(mProductDetail != null){
            fillDetails();
            // The same event is also logged on every expanding tap, so one screen visit can record
            // it more than once.
            tagEventSpecificationTabSeen();
        }

        mSpecsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only if the panel and all its ancestors are visible; that picks
                // collapse or expand.
                if(mSpecDetails.isShown()){
                    mCollapseView.setVisibility(View.GONE);
                    mExpandView.setVisibility(View.VISIBLE);
                    if(mProductDetail != null){
                        AnimationUtil.toggle_contents(v, mSpecDetails);
                    }
                }
                else{
                    mCollapseView.setVisibility(View.VISIBLE);
                    mExpandView.setVisibility(View.GONE);
                    if(mProductDetail != null){
                        AnimationUtil.toggle_contents(v, mSpecDetails);
                        tagEventSpecificationTabSeen();
                    }
                }
            }
        });

        Logger.d("ProductDetailSpecification", "Specification View Created");
    }

    private void tagEventSpecificationTabSeen(){
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Product Detail Specification Seen", attributes);
    }

    private void fillDetails(){
        String spec;
        // A null specification becomes an empty string. The blank test uses the trimmed text, so
        // whitespace-only input hides the view, while the text shown keeps its original spacing.
        if(mProductDetail.getSpecifications().getSpecification() != null){
            spec = mProductDetail.getSpecifications().getSpecification();
        }
        else{
            spec = "";
        }
        if(!spec.trim().equalsIgnoreCase("")){
            mSpecification.setText(spec);
        }
        else{
            mSpecification.setVisibility(View.GONE);
        }

        mProductId.setText(String.valueOf(mProductDetail.getSpecifications().getProductId()));

        // When false, both the value and its separate caption view are hidden so no lone label
        // remains.
        if(mProductDetail.getSpecifications().getInternationalShipping()){
            mShipping.setText("Available Worldwide");
        }
        else{
            mShipping.setVisibility(View.GONE);
            view.findViewById(R.id.shipping).setVisibility(View.GONE);
        }

        List<Property> properties = mProductDetail.getSpecifications().getProperties();
        int propertiesSize = properties.size();

        // One table row per property, with all its values joined into one cell.
        for(int l = 0; l < propertiesSize; l++) {
            String type = properties.get(l).getType();
            List<String> value = properties.get(l).getValue();
            String concat = "";
            int valueSize = value.size();
            // Each value is prefixed with a space and followed by a comma: ["red", "blue"] gives "
            // red, blue,", and the substring below cuts it to " red, blue", keeping the leading
            // space.
            for(int j = 0; j < valueSize; j++) {
                concat += " " + value.get(j) + ",";
            }
            // drop the trailing comma, if any values were added
            if(!concat.isEmpty()){
                concat = concat.substring(0, concat.length() - 1);
            }

            // The row is built for every property but added to the table only when concat is not
            // empty.
            TableRow tablerow = new TableRow(mContext);
            tablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            TextView typeTextView = new TextView(mContext);
            typeTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            // TableRow.LayoutParams(int) places the type in column 1 and the value in column 2.
            // setMargins takes pixels, giving each cell 35 above and the value 35 on its left.
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(1);
            cellParams.setMargins(0, 35, 0, 0);
            typeTextView.setLayoutParams(cellParams);
            typeTextView.setText(StringUtils.titleize(type));
            TextView valueTextView = new TextView(mContext);
            cellParams = new TableRow.LayoutParams(2);
            cellParams.setMargins(35, 35, 0, 0);
            valueTextView.setLayoutParams(cellParams);
            valueTextView.setText(StringUtils.titleize(concat));
            tablerow.addView(typeTextView);
            tablerow.addView(valueTextView);
            // A property with an empty value list adds no row, so no type appears without a value.
            if(!TextUtils.isEmpty(concat)){
                mTable.addView(tablerow, new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            }
        }

        // Each designable carries one string value, so no joining is needed; its rows use the same
        // column and margin layout.
        List<Designable> designables = mProductDetail.getSpecifications().getDesignable();
        int designableSize = designables.size();
        for (int m = 0; m < designableSize; m++) {
            String type = designables.get(m).getType();
            String value = designables.get(m).getValue();
            TableRow tablerow = new TableRow(view.getContext());
            tablerow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            TextView typeTextView = new TextView(view.getContext());
            typeTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(1);
            cellParams.setMargins(0, 35, 0, 0);
            typeTextView.setLayoutParams(cellParams);
            typeTextView.setText(StringUtils.titleize(type));
            TextView valueTextView = new TextView(view.getContext());
            cellParams = new TableRow.LayoutParams(2);
            cellParams.setMargins(35, 35, 0, 0);
            valueTextView.setLayoutParams(cellParams);
            valueTextView.setText(StringUtils.titleize(value));
            tablerow.addView(typeTextView);
            tablerow.addView(valueTextView);
            // A null or empty designable value skips the row.
            if(!TextUtils.isEmpty(value)){
                mTable.addView(tablerow, new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            }
        }
    }
}
