/*
 * Dialog that lets the user pick a number in a range. The value goes to the caller's listener only
 * when the positive button is pressed. The picker reports every change to this dialog, which keeps
 * the last old value. On the positive click, the caller's onValueChange gets that kept value and
 * the picker's current value. The range and current value are saved to and restored from the
 * instance-state bundle, so they survive when the dialog is recreated.
 */
package com.dalralio.music1.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.dalralio.music1.R;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {
    private final NumberPicker mNumberPicker;
    private final OnValueChangeListener mCallback;
    /**
     * These three strings are the keys for the range and current value in the saved-state bundle.
     */
    private final String maxValue="最大值";
    private final String minValue="最小值";
    private final String currentValue="当前值";
    private int oldVal;
    private int newVal;
    public NumberPickerDialog(Context context, OnValueChangeListener callback, int maxValue, int minValue, int currValue) {
        super(context, 0);

        mCallback = callback;

        this.setIcon(0);
        this.setTitle("设置时长");
        final Context themeContext = getContext();
        // Both buttons go to onClick. Only the positive one forwards a value; the dialog still
        // closes the usual way after either click.
        this.setButton(DialogInterface.BUTTON_POSITIVE,"设置", this);
        this.setButton(DialogInterface.BUTTON_NEGATIVE,"取消", this);

        final LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent because setView takes over the view.
        final View view = inflater.inflate(R.layout.view_number_picker_dialog, null);
        setView(view);

        mNumberPicker = view.findViewById(R.id.numberPicker);
        mNumberPicker.setMaxValue(maxValue);
        mNumberPicker.setMinValue(minValue);
        mNumberPicker.setValue(currValue);
        mNumberPicker.setOnValueChangedListener(this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        state.putInt(maxValue, mNumberPicker.getMaxValue());
        state.putInt(minValue, mNumberPicker.getMinValue());
        state.putInt(currentValue, mNumberPicker.getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A key that is missing from the bundle reads as 0.
        final int maxValue = savedInstanceState.getInt(this.maxValue);
        final int minValue = savedInstanceState.getInt(this.minValue);
        final int currentValue = savedInstanceState.getInt(this.currentValue);


        mNumberPicker.setMaxValue(maxValue);
        mNumberPicker.setMinValue(minValue);
        mNumberPicker.setValue(currentValue);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The caller's listener is not told about every change; it only receives the value on the
        // positive click.
        this.oldVal=oldVal;
        this.newVal=newVal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the picker was never moved, oldVal is still 0, not the starting value.
        if(which==DialogInterface.BUTTON_POSITIVE) mCallback.onValueChange(mNumberPicker,oldVal, mNumberPicker.getValue());
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public NumberPickerDialog setCurrentValue(int time) {
        mNumberPicker.setValue(time);
        return this;
    }
}
