/*
 * Monthly repayment calculator that also fetches its own screen styling. On creation it finds its
 * views, wires up its listeners and loads data. If no background drawable is cached, a background
 * task fetches loan settings, decodes the background image and caches it, and stores the custom
 * button either as structured button data or as a Base64-decoded drawable; setBackgrounds then
 * applies them on the UI thread. Pressing the button, or Enter in the rate field, runs calculate,
 * which validates the three inputs and shows the annuity payment to two decimals.
 */
package com.prisalor.layout.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.Base64;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.model.Mortgage;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.MemoryUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class MortgageCalculatorActivity extends CommonView {

    private EditText amountEditText;
    private EditText termEditText;
    private EditText rateEditText;
    private TextView monthRepaymentTextView;
    private Button calculateButton;
    /**
     * Set by loadData and used to choose between fetching the data and applying the cached
     * backgrounds directly.
     */
    private boolean isMorgageBgStored;
    private AsyncTask<Void, Void, Void> loadDataTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initListeners();

        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mortgage_calculator_layout;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A cancelled task skips onPostExecute, so the progress bar is stopped here instead.
        if (loadDataTask != null
                && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
                && !loadDataTask.isCancelled()) {
            loadDataTask.cancel(true);
            stopProgressBar();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A load cancelled in onStop starts over when the screen is shown again.
        if (loadDataTask != null && loadDataTask.isCancelled()) {
            loadData();
        }
    }

	private void loadData() {

		// The cached drawable reference may exist but hold nothing, and that case counts as not
		// stored.
		isMorgageBgStored = (cacher().getMortgageBackgroundRef() != null)
				&& (cacher().getMortgageBackgroundRef().get() != null);
		
		if (!isMorgageBgStored) {

			showProgressBar();
			loadDataTask = new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... arg0) {

					String jsonData = AppHttpUtils.executeGetSyncRequest("https://www.mobilehost.example/iphone/loan.php?app_code=" + cacher().getAppCode());
					Mortgage mortgage = JsonParserUtils.parseMortgage(jsonData);
					// The drawable is cached only when it is non-null, so a failed decode leads to
					// another fetch on the next load.
					Drawable background = MemoryUtils.getBitmapByData(mortgage.getImage(), mortgage.isUseInMemoryImage());
					if (background != null) {
						cacher().setMortgageBackgroundRef(new WeakReference<Drawable>(background));
					}
					if (mortgage.getCustomButton() != null) {
						// When the custom button value cannot be parsed into button data, it is
						// treated as Base64 image bytes and decoded into a drawable.
						ImageUtils.ButtonData data = ImageUtils.defineDrawableStructure(mortgage.getCustomButton());
						if (data != null) {
							CachingManager.instance().setButtonData(data);
						} else {
							byte[] decodedString = Base64.decode(mortgage.getCustomButton(), 0);
							Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(decodedString), "src");
							cacher().setMortgageButtonBgRef(new WeakReference<Drawable>(drawable));
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					stopProgressBar();
					// onPostExecute runs on the UI thread, so the views can be changed here.
					setBackgrounds();
				}
			};
			loadDataTask.execute();
		} else {
			setBackgrounds();
		}
	}

    private void setBackgrounds() 
    {
        LinearLayout view = (LinearLayout)   findViewById(R.id.mortgage_layout);
        // Reads the cache again instead of the field, so a drawable stored by the task just
        // completed is picked up.
        boolean isMortgageBgStored = (cacher().getMortgageBackgroundRef() != null)
                && (cacher().getMortgageBackgroundRef().get() != null);

        if (isMortgageBgStored) {
        	view.setBackgroundDrawable(cacher().getMortgageBackgroundRef().get());
        } else {
        	// With no cached background the layout falls back to plain white.
        	view.setBackgroundColor(Color.WHITE);
        }

        boolean isButtonBgStored = (cacher().getMortgageButtonBgRef() != null)
                && (cacher().getMortgageButtonBgRef().get() != null);
        
        if (isButtonBgStored) {
        	calculateButton.setBackgroundDrawable(cacher().getMortgageButtonBgRef().get());
        } else {
        	// With no cached button drawable the button gets the shared default style.
        	setButtonStyle(calculateButton);
        }
    }

    private void initViews() {
        amountEditText = (EditText) findViewById(R.id.amount_text);
        termEditText = (EditText) findViewById(R.id.term_text);
        rateEditText = (EditText) findViewById(R.id.rate_text);
        monthRepaymentTextView = (TextView) findViewById(R.id.each_month_text);
        calculateButton = (Button) findViewById(R.id.calculate_button);
    }

    private void initListeners() {
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculate();
            }
        });

        // Pressing Enter in the rate field simulates a button click, so both paths run the same
        // calculate logic.
        rateEditText.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
            @Override
            public void run() {
                calculateButton.performClick();
            }
        }));
    }



    private void calculate() {
        String priceAmount = amountEditText.getText().toString();
        String term = termEditText.getText().toString();
        String rate = rateEditText.getText().toString();

        // Check that all fields are filled
        if(StringUtils.checkTextFieldsOnEmpty(priceAmount, term, rate)) {
            Toast.makeText(getApplicationContext(),  R.string.field_not_filled_message, Toast.LENGTH_LONG).show();
        }
        else {
            try {
                // Unparsable text throws NumberFormatException, which is caught below and shown as
                // a format message.
                double amountValue = Double.parseDouble(priceAmount);
                double termValue = Double.parseDouble(term);
                double rateValue = Double.parseDouble(rate);

                // The range check runs on the percent value, before it is turned into a fraction.
                if (!checkOnCorrectness(amountValue, termValue, rateValue)) {
                    Toast.makeText(getApplicationContext(), R.string.number_incorrect_format_message, Toast.LENGTH_LONG).show();
                }
                else {
                    // The percentage becomes a fraction, so 12 turns into 0.12.
                    rateValue /= 100;
                    // Monthly payment = (P*i) / (1 - (1+i)^-n), with a monthly rate i = r/12 and n = years*12
                    // payments. Example: P=120000, r=0.12, 1 year gives 1200 / 0.11255 = 10661.85.
                    double payment = ((amountValue * rateValue) / 12) * (1 / (1 - Math.pow(1 / (1 + rateValue / 12), termValue * 12)));
                    // The pattern always shows two decimals but may leave no integer digit, so 0.5
                    // prints as ".50" and 10661.854 prints as "10661.85".
                    DecimalFormat df = new DecimalFormat("##.00");

                    monthRepaymentTextView.setText(df.format(payment));
                }

            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), R.string.number_incorrect_format_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when the amount is 1 to 99999999, the rate is 0.001 to 1000 percent and
     * the term is 1 to 50 years. For example, a term of 60 returns false and triggers the format
     * message.
     */
    private boolean checkOnCorrectness(double amountValue, double termValue, double rateValue) {
        return !((amountValue == 0)
                || (rateValue == 0)
                || (termValue == 0)
                || (amountValue < 1)
                || (amountValue > 99999999)
                || (rateValue < 0.001)
                || (rateValue > 1000)
                || (termValue < 1)
                || (termValue > 50));
    }
}
