/*
 * Fills the collapsible returns section of a product detail screen with three texts read from a
 * TabDetails model: time, process, and refunds or replacements. After construction with a root
 * view and a fallback model, initViews binds the widgets, lets a stored tab details JSON string
 * replace the model, calls updateViews, and attaches the header click handler. Each tap flips the
 * expand and collapse icons. The panel animates, and an analytics event is logged on expanding,
 * only when the model has a returns block.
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

public class ProductDetailReturns {

    private LinearLayout mReturnsLL;
    private TextView mProcess;
    private TextView mTime;
    private TextView mRefunds;
    private LinearLayout mReturnsDetails;
    private ImageView mExpandView;
    private ImageView mCollapseView;
    private View view;
    /**
     * Starts as the constructor argument and may be swapped for the stored copy inside initViews.
     */
    private TabDetails mTabDetails;
    public ProductDetailReturns(View view, Context context, ProductDetailsAdapter adapter, TabDetails tabDetails) {
        this.view = view;
        this.mTabDetails = tabDetails;
    }

    /**
     * Call once; the three caption views are only underlined here and are not kept as fields.
     */
    public void initViews() {
        ((TextView) view.findViewById(R.id.time)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) view.findViewById(R.id.process)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) view.findViewById(R.id.refunds)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        mReturnsLL = (LinearLayout) view.findViewById(R.id.returnsLL);
        mTime = (TextView) view.findViewById(R.id.txtTime);
        mProcess = (TextView) view.findViewById(R.id.txtProcess);
        mRefunds = (TextView) view.findViewById(R.id.txtRefunds);
        mReturnsDetails = (LinearLayout) view.findViewById(R.id.returnsDetails);
        mExpandView = (ImageView) view.findViewById(R.id.expandView);
        mCollapseView = (ImageView) view.findViewById(R.id.collapseView);

        // Stored tab details win over the constructor value. Without them, the constructor value
        // fills the text views.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        if(!TextUtils.isEmpty(sharedPreferencesManager.getTabDetails())){
            mTabDetails = new Gson().fromJson(sharedPreferencesManager.getTabDetails(), TabDetails.class);
        }
        updateViews();

        mReturnsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only if the panel and every ancestor are visible, so it picks
                // the collapse or expand branch.
                if(mReturnsDetails.isShown()){
                    mCollapseView.setVisibility(View.GONE);
                    mExpandView.setVisibility(View.VISIBLE);
                    // The icons change even when returns data is missing; only the animation is
                    // guarded.
                    if(mTabDetails != null){
                        if(mTabDetails.getReturns()!=null){
                            AnimationUtil.toggle_contents(v, mReturnsDetails);
                        }
                    }
                }
                else{
                    mExpandView.setVisibility(View.GONE);
                    mCollapseView.setVisibility(View.VISIBLE);
                    if(mTabDetails != null){
                        if(mTabDetails.getReturns()!=null){
                            AnimationUtil.toggle_contents(v, mReturnsDetails);
                            // Only expanding counts as a view, so collapsing logs nothing.
                            tagEventReturnsSeen();
                        }
                    }
                }
            }
        });

        Logger.d("ProductDetailReturns", "Returns View Created");
    }
    private void tagEventReturnsSeen(){
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // The only attribute sent is the email key and value that EventManager supplies.
        EventManager.tagEvent("Product Detail Returns Seen", attributes);
    }

    private void updateViews(){
        // With no model or no returns block, all three views keep their layout defaults.
        if(mTabDetails != null){
            if(mTabDetails.getReturns()!=null){
                // TextUtils.isEmpty hides the view for a null or empty value; a whitespace-only
                // value passes the check, so the view stays visible holding the empty string left
                // by trim.
                if(!TextUtils.isEmpty(mTabDetails.getReturns().getTime())){
                    mTime.setText(mTabDetails.getReturns().getTime().trim());
                }
                else{
                    mTime.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mTabDetails.getReturns().getProcess())){
                    mProcess.setText(mTabDetails.getReturns().getProcess().trim());
                }
                else{
                    mProcess.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mTabDetails.getReturns().getRefundsOrReplacements())){
                    mRefunds.setText(mTabDetails.getReturns().getRefundsOrReplacements().trim());
                }
                else{
                    mRefunds.setVisibility(View.GONE);
                }
            }
        }
    }
}
