/*
 * Wires the new-price EditText of an order-edit list row to EventBus. Every text change posts the
 * full current text with the row's adapter position, and gaining focus posts only the position.
 * Subscribers can therefore track which row is active and its latest price without holding view
 * references.
 */
package com.prinonix.merchant.ordermanage.detail;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseViewHolder;
import com.prinonix.merchant.R;
import com.prinonix.merchant.model.EditOrderFocusEvent;
import com.prinonix.merchant.model.EditOrderPriceChangedEvent;
import com.prinonix.merchant.utils.PriceInputFilter;

import org.greenrobot.eventbus.EventBus;

public class EditOrderViewHolder extends BaseViewHolder {

    private TextWatcher textWatcher;

    public EditOrderViewHolder(View view) {
        super(view);
        EditText editText = view.findViewById(R.id.et_new_price);
        // setFilters replaces the whole filter array, so any length limit declared on this field
        // in the layout XML is dropped in favour of PriceInputFilter.
        editText.setFilters(new InputFilter[]{new PriceInputFilter()});
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is looked up when the event fires, not captured at construction,
                // because the holder is reused for different rows. It can be
                // RecyclerView.NO_POSITION (-1) while the holder is unbound.
                int position = getAdapterPosition();
                String price = s.toString();

                // Also fires for programmatic setText calls, not only for typing.
                EventBus.getDefault().post(new EditOrderPriceChangedEvent(price, position));
            }
        };

        editText.addTextChangedListener(textWatcher);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int position = getAdapterPosition();
                    EventBus.getDefault().post(new EditOrderFocusEvent(position));
                }
            }
        });
    }

}
