/*
 * Shows the line items of one return in a RecyclerView: the constructor fixes which return to use,
 * getItemCount counts the line items of that return's first designer order, and onBindViewHolder
 * fills one row per line item. Binding first resolves the currency symbol into the shared
 * strSymbol field, then fills the title, quantity, price, image and total. Two helpers add one
 * generated TextView per add-on or variant option to the row's layouts. setLineItemAddons reads
 * strSymbol, so it must run after the symbol is resolved in the same bind. A finished ripple on a
 * row reports that row's position to the supplied listener.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.LineItemAddon;
import com.synera.android.models.OrderReturns.OptionTypeValue;
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

/**
 * Every lookup uses returns[intDesignerOrderPosition].designerOrders[0], so only the first
 * designer order of the chosen return is ever shown.
 */
public class OrderDetailsReturnsAdapter extends RecyclerView.Adapter<OrderDetailsReturnsAdapter.OrderDetailsReturnsViewHolder> {

    OrderReturns mOrderReturns;
    /**
     * Overwritten on each bind and read only when a bind fails, where it is serialized into the
     * crash log.
     */
    DesignerOrder mDesignerOrder;
    String TAG = OrderDetailsReturnsAdapter.class.getSimpleName();
    int intDesignerOrderPosition;
    /**
     * Recomputed on each bind and shared with setLineItemAddons, so add-on prices use the symbol
     * of the row currently being bound.
     */
    String strSymbol;
    private ReturnOrderProductClickListener mReturnOrderProductClickListener;

    /**
     * Only references are kept here, and nothing is read until getItemCount runs. That call has no
     * guard, so the index must be valid for the returns list and the chosen return must have at
     * least one designer order.
     */
    public OrderDetailsReturnsAdapter(OrderReturns orderReturns, int intDesignerOrderPosition, ReturnOrderProductClickListener returnOrderProductClickListener) {
        mOrderReturns = orderReturns;
        this.intDesignerOrderPosition = intDesignerOrderPosition;
        mReturnOrderProductClickListener=returnOrderProductClickListener;
    }


    /**
     * The parent is passed only so the inflated row gets layout params; false keeps RecyclerView
     * in charge of attaching it.
     */
    @Override
    public OrderDetailsReturnsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_track_orders, parent, false);

        return new OrderDetailsReturnsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderDetailsReturnsViewHolder holder, int position) {
        try {
            // This is assigned before any other step so the catch block below can log the designer
            // order even when a later step fails.
            mDesignerOrder = mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0);
            try{
                // The hex text is parsed in base 16, narrowed to a char and turned into a
                // one-character string, e.g. "24" gives 36, which is "$". A null or non-hex value
                // throws and falls through to the catch.
                strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mOrderReturns.getReturns().get(intDesignerOrderPosition).getHexSymbol(), 16)));
            }catch (Exception e){
                // Fallback order: a non-empty string symbol first, otherwise the currency symbol
                // as it is.
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG+" Currency issue\n"+e.toString()));
                String stringSymbol= mOrderReturns.getReturns().get(intDesignerOrderPosition).getStringSymbol();
                if(stringSymbol!=null&&!TextUtils.isEmpty(stringSymbol)){
                    strSymbol=stringSymbol;
                }
                else{
                    strSymbol = mOrderReturns.getReturns().get(intDesignerOrderPosition).getCurrencySymbol();

                }
            }
            // Empty defaults let the equalsIgnoreCase("") checks below hide a view when its value
            // is missing.
            String strTitle = "", strDesignerName = "", strQuantity = "", strSubTotal = "", strTotal = "";
            if (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getTitle() != null)
                strTitle = mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getTitle();
            if (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getDesignerName() != null)
                strDesignerName = mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getDesignerName();
            // String.valueOf never returns null, so quantity, price and total always replace their
            // empty defaults.
            if (String.valueOf(mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getQuantity()) != null)
                strQuantity = String.valueOf(mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getQuantity());
            if (String.valueOf(mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getPrice()) != null)
                strSubTotal = String.valueOf(mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getPrice());
            if (String.valueOf(mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getTotal()) != null)
                strTotal = String.valueOf(mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getTotal());
            holder.mProductImage.getContext();
            // A null sizes object throws here into the outer catch, which leaves the rest of this
            // row unbound.
            String strUrl = mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getSizes().getSmallM();
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(strUrl));
            Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(strUrl));

            holder.mProductImage.setCallingClass(TAG);
            holder.mProductImage.setImageURI(imageUri);

            // Each view is made visible first, and these branches hide it when its value is empty.
            holder.mTitle.setVisibility(View.VISIBLE);
            holder.mQuantity.setVisibility(View.VISIBLE);
            holder.mSubTotal.setVisibility(View.VISIBLE);
            holder.mTotal.setVisibility(View.VISIBLE);
            holder.mVariantLL.setVisibility(View.VISIBLE);
            // Holders are recycled, so the VISIBLE reset above lets a row that hid a view for
            // empty text show it again when rebound with data.
            if (!strTitle.equalsIgnoreCase(""))
                holder.mTitle.setText(strTitle);
            else
                holder.mTitle.setVisibility(View.GONE);

            // Designer name textview is always hidden
            holder.mDesigner.setVisibility(View.GONE);

            if (!strQuantity.equalsIgnoreCase(""))
                holder.mQuantity.setText("Quantity: " + strQuantity);
            else
                holder.mQuantity.setVisibility(View.GONE);
            if (!strSubTotal.equalsIgnoreCase(""))
                holder.mSubTotal.setText("Price: " + strSymbol + " " + strSubTotal);
            else
                holder.mSubTotal.setVisibility(View.GONE);

            // Add-ons are built before the total is set, and they need strSymbol to be resolved
            // already. If the add-on list is null, this throws into the outer catch and the total
            // and variants are skipped.
            setLineItemAddons(holder, position);

            if (!strTotal.equalsIgnoreCase(""))
                holder.mTotal.setText("Amount: " + strSymbol + " " + strTotal);
            else
                holder.mTotal.setVisibility(View.GONE);
            // A null variant hides the variant layout; otherwise the helper fills it, or hides it
            // when the option list is empty or fails.
            if (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getVariant() != null)
                setLineItemVariants(holder,position);
            else
                holder.mVariantLL.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Gson gson = new Gson();
            CrashReportManager.logException(1, TAG, gson.toJson(mDesignerOrder).toString(), e);
            Crashlytics.logException(new Throwable(TAG + " " + gson.toJson(mDesignerOrder)+"\n"+e.toString()));

        }
    }

    /**
     * Adds one "OptionType: PName" TextView per option value to the variant layout. Any exception,
     * such as a null option list, hides the layout and is logged instead of reaching
     * onBindViewHolder.
     */
    private void setLineItemVariants(OrderDetailsReturnsViewHolder holder, int position){
        try{
            List<OptionTypeValue> optionTypeValueList=mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getVariant().getOptionTypeValues();
            int intSize=optionTypeValueList.size();
            if(intSize>0){
                LinearLayout linearLayout=holder.mVariantLL;
                String strPName,strOptionType;
                // Clearing first stops a recycled row from keeping the entries of its previous
                // line item.
                linearLayout.removeAllViews();
                for(int i=0; i<intSize; i++){
                    strPName=optionTypeValueList.get(i).getPName();
                    strOptionType=optionTypeValueList.get(i).getOptionType();
                    TextView textView=new TextView(linearLayout.getContext());
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // Only a top margin is set, so entries stack vertically with a gap above each
                    // one.
                    layoutParams.setMargins(0, DensityUtils.getPxFromDp(5.0F),0,0);
                    textView.setLayoutParams(layoutParams);
                    textView.setText(strOptionType+": "+strPName);
                    linearLayout.addView(textView);
                }
            }else{
                holder.mVariantLL.setVisibility(View.GONE);
            }
        }catch (Exception e){
            holder.mVariantLL.setVisibility(View.GONE);
            Crashlytics.logException(new Throwable(TAG+" Variant issue\n"+e.toString()));
        }
    }

    /**
     * Builds one TextView per add-on and shows both the "Addons" label and the list, or hides both
     * when the list is empty. Unlike the variant helper, it has no catch of its own.
     */
    private void setLineItemAddons(OrderDetailsReturnsViewHolder holder, int position) {
        List<LineItemAddon> lineItemAddonList=mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position).getLineItemAddons();
        int intSize=lineItemAddonList.size();
        if(intSize>0){
            holder.mAddons.setVisibility(View.VISIBLE);
            holder.mLineItemAddonLL.setVisibility(View.VISIBLE);
            LinearLayout linearLayout=holder.mLineItemAddonLL;
            String strName,strPrice;
            linearLayout.removeAllViews();
            for(int i=0; i<intSize; i++){
                strName=lineItemAddonList.get(i).getName();
                strPrice=lineItemAddonList.get(i).getSnapshotPrice();
                TextView textView=new TextView(linearLayout.getContext());
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0,DensityUtils.getPxFromDp(5.0F),0,0);
                textView.setLayoutParams(layoutParams);
                // The text is split over two lines, e.g. name "Gift wrap", symbol "$" and price
                // "50" give "Gift wrap: " and then "$ 50".
                textView.setText(strName+": \n"+strSymbol+" "+strPrice);
                linearLayout.addView(textView);
            }
        }else{
            holder.mAddons.setVisibility(View.GONE);
            holder.mLineItemAddonLL.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // This uses the same lookup path as binding, so positions passed to onBindViewHolder index
        // this line-item list.
        return mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().size();
    }


    /**
     * Looks up every row view once per holder and becomes the ripple listener, so a tap reports
     * the row only after the ripple animation completes.
     */
    public class OrderDetailsReturnsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener{
        TextView mTitle, mDesigner, mQuantity, mSubTotal, mTotal, mAddons;
        WrapContentDraweeView mProductImage;
        LinearLayout mLineItemAddonLL,mVariantLL;
        RippleView mProductRippleView;
        ImageView mSyneraCertifiedImageView;

        public OrderDetailsReturnsViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mDesigner = (TextView) itemView.findViewById(R.id.txtDesigner);
            mQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            mSubTotal = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            mProductImage = (WrapContentDraweeView) itemView.findViewById(R.id.imgProduct);
            mLineItemAddonLL = (LinearLayout) itemView.findViewById(R.id.lineItemAddonsLL);
            mAddons = (TextView) itemView.findViewById(R.id.txtAddons);
            mVariantLL = (LinearLayout) itemView.findViewById(R.id.variantsLL);
            mProductRippleView=(RippleView) itemView.findViewById(R.id.productRippleView);
            mSyneraCertifiedImageView=(ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            // The ripple view is optional, so a layout without productRippleView still binds;
            // those rows just never report clicks.
            if(mProductRippleView!=null)
                mProductRippleView.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The position is the line-item index within the selected return's first designer
            // order.
            mReturnOrderProductClickListener.setOnReturnProductClicked(getPosition());
        }
    }
    /**
     * Receives the position of a tapped line item as a boxed Integer.
     */
    public interface ReturnOrderProductClickListener{
        void setOnReturnProductClicked(Integer position);
    }
}
