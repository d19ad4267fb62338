/*
 * Reads the amount, the number of people and the tip percent when calculate is pressed, then
 * writes each person's share with two decimals. Empty, unparsable or zero-people input shows a
 * toast instead.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.layout.R;
import com.prisalor.utils.StringUtils;

import java.text.DecimalFormat;

/**
 * What each person pays: the amount plus the tip percent of it, split between the people.
 */
public class TipCalculatorActivity extends CommonView {

    private EditText amountEditText;
    private EditText peopleEditText;
    private EditText tipPercentEditText;
    private TextView eachPersonTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        amountEditText = (EditText) findViewById(R.id.amount_text);
        peopleEditText = (EditText) findViewById(R.id.people_text);
        tipPercentEditText = (EditText) findViewById(R.id.tip_percent_text);
        eachPersonTextView = (TextView) findViewById(R.id.each_person_text);

        Button calculateButton = (Button) findViewById(R.id.calculate_button);
        setButtonStyle(calculateButton);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculate();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tip_calculator_layout;
    }

    private void calculate() {
        String amount = amountEditText.getText().toString();
        String people = peopleEditText.getText().toString();
        String tipPercent = tipPercentEditText.getText().toString();

        // All three fields must be filled before any parsing; an empty one gets its own message
        // rather than the format error.
        if (StringUtils.checkTextFieldsOnEmpty(amount, people, tipPercent)) {
            Toast.makeText(getApplicationContext(), R.string.field_not_filled_message, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            double amountValue = Double.parseDouble(amount);
            // People must be a whole number: trimming lets " 3 " parse, while "2.5" throws and
            // ends in the format message. Double.parseDouble ignores surrounding whitespace on its
            // own.
            int peopleValue = Integer.parseInt(people.trim());
            double tipValue = Double.parseDouble(tipPercent);
            // Dividing by zero would give Infinity or NaN rather than throw, since the arithmetic
            // is in double, so zero people is rejected here with the format message.
            if (peopleValue == 0) {
                Toast.makeText(getApplicationContext(), R.string.number_incorrect_format_message, Toast.LENGTH_LONG).show();
            } else {
                // e.g. 100 with a 15 percent tip between 2 people gives 57.50 each
                double eachPerson = amountValue * (1 + tipValue / 100) / peopleValue;
                // The "0.00" pattern always prints two decimals and at least one integer digit, so
                // 0.5 shows as 0.50.
                eachPersonTextView.setText(new DecimalFormat("0.00").format(eachPerson));
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), R.string.number_incorrect_format_message, Toast.LENGTH_LONG).show();
        }
    }
}
