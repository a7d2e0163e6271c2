/*
 * Lists the stored accounts passed in the intent by name and turns a tap into the activity's
 * result. The list position indexes straight into the copied account array. The log-in and
 * register buttons leave their handling to the subclass.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.wenda.R;

/**
 * The account library's chooser of the stored accounts (extra "accounts"). A chosen account is
 * returned with result code 1 as "selected_account"; the two buttons lead to log-in and register.
 */
public abstract class SelectAccountActivity extends Activity {

    /**
     * Starts empty so a missing extra shows an empty list instead of failing.
     */
    private QihooAccount[] mAccounts = new QihooAccount[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihoo_accounts_select);
        Parcelable[] extra = getIntent().getParcelableArrayExtra("accounts");
        if (extra != null) {
            mAccounts = new QihooAccount[extra.length];
            // Copies the Parcelable[] into a QihooAccount[]; an element of another type makes
            // arraycopy throw ArrayStoreException.
            System.arraycopy(extra, 0, mAccounts, 0, extra.length);
        }
        // Names are built in array order, so a tapped list position is also the index into
        // mAccounts.
        String[] names = new String[mAccounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mAccounts[i].getAccount();
        }
        ListView list = (ListView) findViewById(R.id.qihoo_accounts_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleAccountSelected(mAccounts[position]);
            }
        });
        findViewById(R.id.qihoo_accounts_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle2Login();
            }
        });
        findViewById(R.id.qihoo_accounts_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle2register();
            }
        });
    }

    protected void handleAccountSelected(QihooAccount account) {
        setResult(1, new Intent().putExtra("selected_account", account));
        // The screen closes right after the selection is set as its result.
        finish();
    }

    public abstract void handle2register();

    public abstract void handle2Login();
}
