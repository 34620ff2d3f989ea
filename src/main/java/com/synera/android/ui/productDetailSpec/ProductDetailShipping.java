/*
 * Fills the collapsible shipping section of a product detail screen with six texts from a
 * TabDetails model: locations, time and charges inside India, and a note, time and charges outside
 * it. initViews binds the widgets and lets a tab details JSON string stored in shared preferences
 * replace the constructor's model. It then runs updateViews and attaches a header click handler.
 * The handler flips the expand and collapse icons and, only when shipping data exists, animates
 * the panel and logs an event on expanding.
 */
package com.synera.android.ui.productDetailSpec;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.productDetail.TabDetails;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.ProductDetailsAdapter;

import java.util.HashMap;

public class ProductDetailShipping {

    private LinearLayout mShippingLL;
    private LinearLayout mShippingDetails;
    private ImageView mExpandView;
    private ImageView mCollapseView;
    private TextView mLocationsIndia;
    private TextView mTimeIndia;
    private TextView mChargesIndia;
    private TextView mNoteInt;
    private TextView mTimeInt;
    private TextView mChargesInt;
    private View view;
    /**
     * Starts as the constructor argument; initViews may replace it before any view is filled.
     */
    private TabDetails mTabDetails;
    public ProductDetailShipping(View view, Context context, ProductDetailsAdapter adapter, TabDetails tabDetails) {
        this.view = view;
        this.mTabDetails = tabDetails;
    }

    /**
     * Call once, before the header is tapped; the click handler is attached only here.
     */
    public void initViews() {

        ((TextView) view.findViewById(R.id.shippingInIndia)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) view.findViewById(R.id.shippingInternational)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        mShippingLL = (LinearLayout) view.findViewById(R.id.shippingLL);
        mShippingDetails = (LinearLayout) view.findViewById(R.id.shippingDetails);
        mExpandView = (ImageView) view.findViewById(R.id.expandView);
        mCollapseView = (ImageView) view.findViewById(R.id.collapseView);
        mLocationsIndia = (TextView) view.findViewById(R.id.txtLocationsIndia);
        mTimeIndia = (TextView) view.findViewById(R.id.txtTimeIndia);
        mChargesIndia = (TextView) view.findViewById(R.id.txtChargesIndia);
        mNoteInt = (TextView) view.findViewById(R.id.txtNoteInt);
        mTimeInt = (TextView) view.findViewById(R.id.txtTimeInt);
        mChargesInt = (TextView) view.findViewById(R.id.txtChargesInt);


        // Stored tab details override the constructor value. If none are stored, the constructor
        // value fills in the shipping text.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        // The stored string is fetched twice. When it is non-empty, Gson parses it and the result
        // wins over the constructor value, even if it has no shipping block.
        if(!TextUtils.isEmpty(sharedPreferencesManager.getTabDetails())){
            mTabDetails = new Gson().fromJson(sharedPreferencesManager.getTabDetails(), TabDetails.class);
        }
        updateViews();

        mShippingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown checks the panel and all its ancestors, so this branch means the tap
                // collapses the panel.
                if(mShippingDetails.isShown()){
                    mCollapseView.setVisibility(View.GONE);
                    mExpandView.setVisibility(View.VISIBLE);
                    // The icons flip regardless; the animation needs a model with shipping data.
                    if(mTabDetails != null){
                        if(mTabDetails.getShipping()!=null){
                            AnimationUtil.toggle_contents(v, mShippingDetails);
                        }
                    }
                }
                else{
                    mExpandView.setVisibility(View.GONE);
                    mCollapseView.setVisibility(View.VISIBLE);
                    if(mTabDetails != null){
                        if(mTabDetails.getShipping()!=null){
                            AnimationUtil.toggle_contents(v, mShippingDetails);
                            // Logged only on the expanding tap.
                            tagEventShippingTabSeen();
                        }
                    }
                }
            }
        });

        Logger.d("ProductDetailShipping", "Shipping View Created");
    }
    private void tagEventShippingTabSeen(){
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // The only attribute sent is the email key and value that EventManager returns.
        EventManager.tagEvent("Product Detail Shipping Seen", attributes);
    }

    private void updateViews(){
        // No model or no shipping block leaves all six views with their layout defaults.
        if(mTabDetails != null){
            if(mTabDetails.getShipping()!=null){
                // Each field is checked on its own: null or empty hides just that view, so a block
                // with only charges shows one line. A whitespace-only value passes the check and
                // ends up as empty text after trim.
                if(!TextUtils.isEmpty(mTabDetails.getShipping().getInIndia().getLocations())){
                    mLocationsIndia.setText(mTabDetails.getShipping().getInIndia().getLocations().trim());
                }
                else{
                    mLocationsIndia.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mTabDetails.getShipping().getInIndia().getTime())){
                    mTimeIndia.setText(mTabDetails.getShipping().getInIndia().getTime().trim());
                }
                else{
                    mTimeIndia.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mTabDetails.getShipping().getInIndia().getCharges())){
                    mChargesIndia.setText(mTabDetails.getShipping().getInIndia().getCharges().trim());
                }
                else{
                    mChargesIndia.setVisibility(View.GONE);
                }
                // The outside-India group follows the same rule, reading each of its three fields
                // through getOutOfIndia.
                if(!TextUtils.isEmpty(mTabDetails.getShipping().getOutOfIndia().getNote())){
                    mNoteInt.setText(mTabDetails.getShipping().getOutOfIndia().getNote().trim());
                }
                else{
                    mNoteInt.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mTabDetails.getShipping().getOutOfIndia().getTime())){
                    mTimeInt.setText(mTabDetails.getShipping().getOutOfIndia().getTime().trim());
                }
                else{
                    mTimeInt.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mTabDetails.getShipping().getOutOfIndia().getCharges())){
                    mChargesInt.setText(mTabDetails.getShipping().getOutOfIndia().getCharges().trim());
                }
                else{
                    mChargesInt.setVisibility(View.GONE);
                }
            }
        }
    }
}
