/*
 * Shows the user service terms. The text of the terms.txt asset is placed in a text view when the
 * screen is created, and the back button closes the screen.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.util.CommonUtils;

public class UserServiceTermActivity extends Activity
{
    private Button btnBack;
    private TextView txtContent;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the back button is wired to this listener, so it is the only case handled.
            switch(v.getId())
            {
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };

    private void findView()
    {
        btnBack = (Button) findViewById(R.id.btn_back);
        txtContent = (TextView) findViewById(R.id.txt_content);

        btnBack.setOnClickListener(onClickListener);

        // The asset is read while the views are bound in onCreate, so the text is in place before
        // the screen first draws.
        txtContent.setText(CommonUtils.readAssetFile(this, "terms.txt"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_service_term);
        findView();
    }
}
