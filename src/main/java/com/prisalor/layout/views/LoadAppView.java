/*
 * Lets the user type an app code, then starts MainView with it and closes this screen. The load
 * button, or the Enter key in the field, runs loadDemo, and the clear button empties the field.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prisalor.layout.R;
import com.prisalor.utils.ViewUtils;

public class LoadAppView extends CommonView {
    private EditText demoCodeView;
    private Button loadDemoButton;
    private Button clearTextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.preview_changer_layout;
    }

    /**
     * Opts out of the tab menu here and out of the title bar below.
     */
    @Override
    protected boolean shouldShowTabMenu() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        demoCodeView = (EditText) findViewById(R.id.demo_code_edittext);
        loadDemoButton = (Button) findViewById(R.id.load_demo_button);
        clearTextButton = (Button) findViewById(R.id.reset_demo_button);

        loadDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDemo();
            }
        });

        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearText();
            }
        });

        // Enter in the code field goes through performClick, so it takes exactly the button's
        // path, validation included.
        demoCodeView.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
            @Override
            public void run() {
                loadDemoButton.performClick();
            }
        }));
    }

    private void loadDemo() {
        String demoCode = demoCodeView.getText().toString();
        // Blank or whitespace-only input only shows a hint toast. A valid code is passed on
        // untrimmed.
        if (demoCode == null || demoCode.trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.load_demo_notification, Toast.LENGTH_SHORT).show();
        } else {
            Intent myIntent = new Intent().setClass(this, MainView.class);
            // MainView reads this APPCODE extra in its init to choose which app to load.
            myIntent.putExtra("APPCODE", demoCode);
            startActivity(myIntent);
            // finish removes this screen from the back stack, so Back from MainView does not
            // return to the code entry.
            finish();
        }
    }

    private void clearText() {
        demoCodeView.setText("");
    }
}
