package com.torvarix.payments.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A transaction's status icon: the currency's code on a disc in the status's colour. */
public class PaymentsIconView extends AppCompatTextView {
    /**
     * Only the constructor used for inflation exists, so the view is made from layouts.
     */
    public PaymentsIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
