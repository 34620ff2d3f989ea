/*
 * Shows an account-picking list with a header row at position 0, which triggers an add-account
 * callback, followed by account rows with radio buttons. Each account row's button carries its
 * account index, the adapter position minus one, as a tag. Clicking a checked button unchecks the
 * previously checked one and reports the new index. The last checked button and its index are held
 * on the adapter and shared by all rows.
 */
package com.synera.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.synera.android.R;

public class SelectAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held per adapter, so each adapter's holders call the listener it was constructed with.
     */
    SelectAccountListener mSelectAccountListener;
    /**
     * The most recently checked button, or null after a click leaves a button unchecked; used to
     * clear the old choice when another one is picked.
     */
    RadioButton mLastChecked;
    /**
     * Account index of that button, not its adapter position.
     */
    int mLastCheckPosition;

    /**
     * The header is type 0 and every other row is type 1, matching the case labels in
     * onCreateViewHolder.
     */
    static class VIEW_TYPES {
        public static int HEADER = 0;
        public static int NORMAL = 1;
    }

    public interface SelectAccountListener {
        void onAccountSelected(int position);

        void onAddNewAccountButtonClicked();
    }

    public SelectAccountAdapter(SelectAccountListener selectAccountListener) {
        mSelectAccountListener = selectAccountListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Cases 0 and 1 mirror VIEW_TYPES; any other type falls back to an account row.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_accounts_header, parent, false);
                viewHolder = new HeaderAccountsViewHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_accounts, parent, false);
                viewHolder = new AccountsViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_accounts, parent, false);
                viewHolder = new AccountsViewHolder(view);
                break;

        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPES.HEADER : VIEW_TYPES.NORMAL;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header binds nothing, because its tap is wired through the ripple listener set when
        // it is created.
        if(position == 0) {
            return;
        }

        // Shifts by one for the header, so adapter position 3 becomes account index 2.
        setCheckboxListener(holder, position-1);

    }

    private void setCheckboxListener(final RecyclerView.ViewHolder holder, int position) {
        final AccountsViewHolder accountsViewHolder = (AccountsViewHolder) holder;
        // The tag is rewritten on every bind, so a recycled button reports the index it now shows.
        accountsViewHolder.mSelectAccountRadioButton.setTag(new Integer(position));
        accountsViewHolder.mSelectAccountRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton cb = (RadioButton) v;
                int clickedPosition = (Integer) ((AccountsViewHolder) holder).mSelectAccountRadioButton.getTag();

                if (cb.isChecked()) {
                    // A different previously checked button is unchecked first; clicking the same
                    // index again simply reports it again.
                    if (mLastChecked != null && mLastCheckPosition != clickedPosition) {
                        mLastChecked.setChecked(false);
                    }

                    mLastChecked = cb;
                    mLastCheckPosition = clickedPosition;
                    mSelectAccountListener.onAccountSelected(mLastCheckPosition);

                } else {
                    mLastChecked = null;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A fixed count: one header plus three account rows with indexes 0 to 2.
        return 4;
    }


    class AccountsViewHolder extends RecyclerView.ViewHolder {

        public TextView mAccountNumberTextView, mNameTextView, mIfscCodeTextView, mBankNameTextView;
        public RadioButton mSelectAccountRadioButton;

        public AccountsViewHolder(View itemView) {
            super(itemView);
            mAccountNumberTextView = (TextView) itemView.findViewById(R.id.accountNumberTextView);
            mNameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            mBankNameTextView = (TextView) itemView.findViewById(R.id.bankNameTextView);
            mIfscCodeTextView = (TextView) itemView.findViewById(R.id.ifscCodeTextView);
            mSelectAccountRadioButton = (RadioButton) itemView.findViewById(R.id.selectAccountRadioButton);
        }
    }

    class HeaderAccountsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public RippleView mSelectAccountAddAccountRippleView;

        public HeaderAccountsViewHolder(View itemView) {
            super(itemView);
            mSelectAccountAddAccountRippleView = (RippleView) itemView.findViewById(R.id.selectAccountAddAccountRippleView);
            // Header taps are reported only after the ripple animation completes.
            mSelectAccountAddAccountRippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mSelectAccountListener.onAddNewAccountButtonClicked();
        }
    }

}
