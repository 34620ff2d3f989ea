/*
 * Shows the line items of one designer order as a selectable return list, with a header row at
 * adapter position 0 and one product row per line item after it. The designer order is picked by
 * the index passed to the constructor, and every bind reads that order's line items from the
 * shared OrderDetails model. Ticking a row's checkbox writes the checked flag back into that
 * LineItem, shows or hides the return-reason layout, and reports the line-item index to the
 * ProductSelectionListener. Rebinding takes the checked state from the model, so selections
 * survive view recycling. The selection animation needs the adapter attached to a RecyclerView
 * first.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.OptionTypeValue;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsReturnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = OrderDetailsReturnAdapter.class.getSimpleName();

    /**
     * Last add/remove state, passed to the listener as its delete flag; it is true when the
     * checkbox was just unticked.
     */
    private boolean remove = false;
    OrderDetails mOrderDetails;

    ArrayList<Integer> mProductsPositionsSelectedToReturn=new ArrayList<>();
    /**
     * Index into mOrderDetails.getDesignerOrders(); every lookup in this adapter goes through it,
     * so it must be a valid index for the whole life of the adapter.
     */
    int intDesignerOrderPosition;
    DesignerOrder mDesignerOrder;
    private RecyclerView mRecyclerView;
    /**
     * Static, so each new adapter replaces the listener for all instances, and callbacks from any
     * adapter go to the one passed most recently.
     */
    private static ProductSelectionListener sProductSelectionListener;

    /**
     * Keeps a reference to the model rather than a copy, so checked flags set here are visible to
     * whoever owns orderDetails.
     */
    public OrderDetailsReturnAdapter(OrderDetails orderDetails,int position,ProductSelectionListener productSelectionListener){
        this.mOrderDetails=orderDetails;
        this.intDesignerOrderPosition=position;
        sProductSelectionListener=productSelectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case 0:
                View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_orders_header,parent,false);
                holder=new NoteViewHolder(view);
                break;
            case 1:
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_orders,parent,false);
                holder=new ProductViewHolder(view);
                break;
            default:
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_orders,parent,false);
                holder=new ProductViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first row is the header, so every later row is a product.
        if(position==0)
            return VIEW_TYPES.HEADER;
        return VIEW_TYPES.NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header row has no model data to bind.
        if (position == 0)
            return;

        // Converts the adapter position to a line-item index by removing the header offset, e.g.
        // adapter position 3 becomes line item 2.
        position = position - 1;

        ProductViewHolder dHolder = (ProductViewHolder) holder;

        // Any exception while binding the row is caught below and logged, so a bad line item
        // leaves a partly bound row instead of crashing the list.
        try {

        /**
         * Check if this product  is returnable
         */
            if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getReturnable()) {
                // The selection checkbox appears only for returnable items, so non-returnable rows
                // cannot be ticked.
                dHolder.mSelectProductRadioButton.setVisibility(View.VISIBLE);
            } else
                dHolder.mSelectProductRadioButton.setVisibility(View.GONE);

        String strCurrencySymbol;
        try {

            // Parses the order's hex symbol as a base-16 number, casts it to a char and turns it
            // into a one-character string.
            strCurrencySymbol=String.valueOf(Character.toChars((char) Integer.parseInt(mOrderDetails.getHexSymbol(), 16)))
            ;
        }
        catch (Exception e){
            // If parsing fails, the failure is logged, then the plain symbol string is used, then
            // getCurrencySymbol() when that is null or empty.
            CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
            Crashlytics.logException(new Throwable(TAG+" Currency issue\n"+e.toString()));
            strCurrencySymbol=mOrderDetails.getStrCurrencySymbol();

            if (strCurrencySymbol == null || TextUtils.isEmpty(strCurrencySymbol)) {
                strCurrencySymbol = mOrderDetails.getCurrencySymbol();
            }
        }
        final String strCurrency = strCurrencySymbol;

        // Empty strings mean "not available"; each matching TextView is hidden below when its
        // value stays empty.
        String strTitle = "", strDesigner = "", strQuantity = "", strPrice = "", strTotal = "";

        {
            if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getTitle() != null) {
                strTitle = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getTitle();
            }
            if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getDesignerName() != null) {
                strDesigner = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getDesignerName();
            }
            if (String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getQuantity()) != null) {
                strQuantity = String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getQuantity());
            }
            if (String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getPrice()) != null) {
                strPrice = String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getPrice());
            }
            if (String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getTotal()) != null) {
                strTotal = String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getTotal());
            }
        }

        Context context = dHolder.mProductImage.getContext();
        String image;

        // Uses the small image size from the line item's size set as the product thumbnail.
        image = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getSizes().getSmallM();

        // The certified badge is set or hidden on every bind, so a recycled row never keeps the
        // badge from an earlier item.
        if(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getSyneraCertified()){
            dHolder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
            dHolder.mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));
        }
        else {
            dHolder.mSyneraCertifiedImageView.setVisibility(View.GONE);
        }

        {
            // A null checked flag counts as unchecked.
            Boolean isChecked = false;
            if(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getChecked()!=null) {
                if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getChecked()) {
                    isChecked = true;
                }
            }
            // Adds an http scheme when the stored image URL has none, because Uri.parse needs a
            // scheme for the image view to load it.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(image));
            dHolder.mProductImage.setCallingClass(TAG);
            dHolder.mProductImage.setImageURI(uri);

            if (!strTitle.equalsIgnoreCase("")) {
                dHolder.mTitle.setText(strTitle);
                dHolder.mTitle.setVisibility(View.VISIBLE);
            } else {
                dHolder.mTitle.setVisibility(View.GONE);
            }
            // The designer name is read above but this row never shows it.
            dHolder.mDesigner.setVisibility(View.GONE);
            if (!strQuantity.equalsIgnoreCase("")) {
                dHolder.mQuantity.setText("Quantity: " + strQuantity);
                dHolder.mQuantity.setVisibility(View.VISIBLE);
            } else {
                dHolder.mQuantity.setVisibility(View.GONE);
            }

            if (!strPrice.equalsIgnoreCase("")) {
                dHolder.mSubTotal.setText("Price: " + strCurrency + " " + strPrice);
                dHolder.mSubTotal.setVisibility(View.VISIBLE);
            } else {
                dHolder.mSubTotal.setVisibility(View.GONE);
            }
            // Builds the add-on list before the total is set; exceptions from it fall into the
            // outer catch.
            setLineItemAddons(dHolder, position);
            if (!strTotal.equalsIgnoreCase("")) {
                dHolder.mTotal.setText("Amount: " + strCurrency + " " + strTotal);
                dHolder.mTotal.setVisibility(View.VISIBLE);
            } else {
                dHolder.mTotal.setVisibility(View.GONE);
            }

            // With no variant the variant layout is hidden; otherwise setLineItemVariants decides
            // whether to show it.
            if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getVariant() != null)
                setLineItemVariants(dHolder, position);


            else
                dHolder.mVariantLL.setVisibility(View.GONE);
            // Restores the checkbox, reason layout and activated state from the model, because the
            // holder may have been used for another item earlier.
            dHolder.mSelectProductRadioButton.setChecked(isChecked);
            dHolder.mreturnReasonLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Activated is the inverse of checked, so unselected rows are the activated ones.
            dHolder.itemView.setActivated(!isChecked);
            // Registered after setChecked, so setting the state in code does not count as a user
            // click.
            setCheckBoxListener(dHolder,position);
        }
        }

        catch(Exception e){
            e.printStackTrace();
            Gson gson = new Gson();
            CrashReportManager.logException(1, TAG, gson.toJson(mDesignerOrder).toString(), e);
            Crashlytics.logException(new Throwable(TAG + " " + gson.toJson(mDesignerOrder) + "\n" + e.toString()));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept for expandView, which animates the transition on this RecyclerView; a click before
        // attachment would pass null to TransitionManager.
        mRecyclerView=recyclerView;

    }

    /**
     * The click listener works on the line-item index without the header offset, which is stored
     * in the checkbox tag and captured in the closure.
     */
    private void setCheckBoxListener(final RecyclerView.ViewHolder holder, final int position){

        ProductViewHolder dHolder=(ProductViewHolder)holder;
        dHolder.mSelectProductRadioButton.setTag(new Integer(position));
        dHolder.mSelectProductRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs the CheckBox has already toggled, so isChecked() gives
                // the new state.
                dHolder.mreturnReasonLayout.setVisibility(dHolder.mSelectProductRadioButton.isChecked()?View.VISIBLE:View.GONE);
                dHolder.itemView.setActivated(!dHolder.mSelectProductRadioButton.isChecked());
                // The transition API used in expandView exists only from KitKat on; older devices
                // get the view changes without the full-list rebind.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    expandView();
                }

                // The line-item index stored at bind time, e.g. 2 for the third product, not the
                // adapter position.
                int pos = (int) dHolder.mSelectProductRadioButton.getTag();

                if (dHolder.mSelectProductRadioButton.isChecked()) {
                     remove = false;
                    // Writing the flag into the model makes the next bind, including the rebind
                    // from expandView, show the same state.
                    mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).setChecked(true);
                } else {
                     remove = true;
                    mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).setChecked(false);
                }

                // Sends the line-item index and whether it was removed (true) or added (false) to
                // the return selection.
                sProductSelectionListener.onProductSelected(pos,remove);

            }
        });

    }

    @RequiresApi(api=Build.VERSION_CODES.KITKAT)
    private void expandView(){
        // Starts a delayed transition so that the layout changes from the following full rebind,
        // such as the reason layout appearing, animate.
        TransitionManager.beginDelayedTransition(mRecyclerView);
        // Rebinds every row on the next layout pass, after onClick has updated the model, so all
        // rows reflect the checked flags.
        notifyDataSetChanged();
    }

    private void setLineItemVariants(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Option type values of the variant; a null list throws and is handled in the catch
            // below.
            List<OptionTypeValue> variantList = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getVariant().getOptionTypeValues();
            int varientSize = variantList.size();

            if (varientSize > 0) {
                LinearLayout linearLayout = ((ProductViewHolder) holder).mVariantLL;
                linearLayout.setVisibility(View.VISIBLE);
                // Clears the TextViews added for an earlier item, since holders are recycled.
                linearLayout.removeAllViews();
                for (int i = 0; i < varientSize; i++) {
                    String strVaraintValues = variantList.get(i).getPName();
                    String strVaraints = variantList.get(i).getOptionType();
                    TextView colorTypeTV;
                    colorTypeTV = new TextView(linearLayout.getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, DensityUtils.getPxFromDp(5f), 0, 0);
                    colorTypeTV.setLayoutParams(params);
                    linearLayout.addView(colorTypeTV);
                    // Each line reads "optionType: name", for example "Size: M".
                    colorTypeTV.setText(strVaraints + ": " + strVaraintValues);
                }

            } else {
                ((ProductViewHolder) holder).mVariantLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((ProductViewHolder) holder).mVariantLL.setVisibility(View.GONE);
            // Any failure hides the variant section and is logged without breaking the row bind.
            Crashlytics.logException(new Throwable(TAG + " Variant issue\n" + e.toString()));
        }
    }

    /**
     * Unlike the variant builder this has no catch of its own, so a null add-on list is handled by
     * the catch in onBindViewHolder.
     */
    private void setLineItemAddons(final RecyclerView.ViewHolder holder, int position) {
        List<LineItemAddon> addonList = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).getLineItemAddons();
        // With no add-ons, both the "add-ons" label and the container are hidden.
        int addonListSize = addonList.size();
        if (addonListSize > 0) {
            LinearLayout linearLayout = ((ProductViewHolder) holder).mLineItemAddonLL;
            ((ProductViewHolder) holder).mAddons.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            // Removes TextViews left from a previous binding of this recycled holder.
            linearLayout.removeAllViews();
            for (int i = 0; i < addonListSize; i++) {
                String strLineAddonName = addonList.get(i).getName();
                String strLineAddonValue = addonList.get(i).getSnapshotPrice();
                TextView addonTV;
                addonTV = new TextView(linearLayout.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DensityUtils.getPxFromDp(5f), 0, 0);
                addonTV.setLayoutParams(params);
                linearLayout.addView(addonTV);
                // The add-on name and its snapshot price are shown on two lines.
                addonTV.setText(strLineAddonName + ": " + " \n" + strLineAddonValue);

            }

        } else {
            ((ProductViewHolder) holder).mAddons.setVisibility(View.GONE);
            ((ProductViewHolder) holder).mLineItemAddonLL.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, e.g. 4 line items give 5 rows.
        return mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().size()+1;
    }

    /**
     * Header row holding a note text and a select-all button; the button's click handler does
     * nothing.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView mNoteTextView;
        Button mselectAll;

        public NoteViewHolder(View itemView) {
            super(itemView);

            mNoteTextView=itemView.findViewById(R.id.noteTextView);
            mselectAll=itemView.findViewById(R.id.selectAll);
            mselectAll.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {


        }


    }

    /**
     * The viewholder for the products items
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        /**
         * Views of one product row, looked up once in the constructor and reused on every bind.
         */
        TextView mTitle,mDesigner,mQuantity,mSubTotal,mTotal,mAddons;
        WrapContentDraweeView mProductImage;
        LinearLayout mLineItemAddonLL,mVariantLL;
        ImageView mSyneraCertifiedImageView;
        RippleView mProductRippleView;
        RelativeLayout mreturnReasonLayout;
        CheckBox mSelectProductRadioButton;


        public ProductViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.txtTitle);
            mDesigner = (TextView) view.findViewById(R.id.txtDesigner);
            mQuantity = (TextView) view.findViewById(R.id.txtQuantity);
            mSubTotal = (TextView) view.findViewById(R.id.currentPriceTextView);
            mTotal = (TextView) view.findViewById(R.id.txtTotal);
            mProductImage = (WrapContentDraweeView) view.findViewById(R.id.imgProduct);
            mLineItemAddonLL = (LinearLayout) view.findViewById(R.id.lineItemAddonsLL);
            mAddons = (TextView) view.findViewById(R.id.txtAddons);
            mVariantLL = (LinearLayout) view.findViewById(R.id.variantsLL);
            mSyneraCertifiedImageView=view.findViewById(R.id.syneraCertifiedImageView);
            mreturnReasonLayout=view.findViewById(R.id.returnReasonLayout);
            mSelectProductRadioButton=view.findViewById(R.id.selectProductRadioButton);
            mProductRippleView = (RippleView) view.findViewById(R.id.productRippleView);
            // The layout may have no ripple view, so the listener is only attached when it is
            // found.
            if (mProductRippleView != null) {
                mProductRippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Passes the adapter position, which includes the header offset, unlike the line-item
            // index sent by onProductSelected.
            sProductSelectionListener.onProductClicked(getPosition());
        }


    }

    /**
     * Row type codes returned by getItemViewType and matched in onCreateViewHolder's switch.
     */
    private static class VIEW_TYPES {

        /**
         * The note header view
         */
        static int HEADER = 0;

        /**
         * The normal product view
         */
        static int NORMAL = 1;
    }

    /**
     * Callbacks to the screen hosting the list: a row tap gives an adapter position, and a
     * checkbox change gives a line-item index and whether it was removed.
     */
    public interface ProductSelectionListener {
        void onProductClicked(Integer position);
        void onProductSelected(int position,Boolean delete);
    }



}
