/*
 * Collects the device's account names that match the email address pattern, drops duplicates, and
 * shows them in a single-choice dialog. Pressing OK finishes the activity and, if there was at
 * least one name, returns the checked one as the "EMAIL" extra with RESULT_OK. onCreate must store
 * the application context in sContext before getAccountNames runs, because the AccountManager
 * lookup uses it.
 */
package com.melvirex.myreef.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class EmailSelectorActivity extends Activity {

	private String[] names;
	private boolean debug = false;
	/**
	 * Index of the checked dialog item: taps update it and the OK handler reads it.
	 */
	private int emailIndex = 0;
	public ArrayList<String> eAcc = new ArrayList<String>();
	/**
	 * Next write position in names. It starts at 0 and only grows, so the copy loop fills names
	 * correctly only on the first call per instance.
	 */
	private int eCnt = 0;
	public String possibleEmail;
	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = getApplicationContext();

		setContentView(R.layout.activity_email_selector);

		getAccountNames();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.email_selector, menu);
		return true;
	}

	private void getAccountNames() {

		try {
			Account[] accounts;
			AccountManager mAccountManager = AccountManager.get(sContext);
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			accounts = mAccountManager.getAccounts();
			// Each matching name is added once, so two accounts sharing one address give a single
			// list entry.
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					if (eAcc!=null) {
						if (!eAcc.contains(account.name)) {
							eAcc.add(account.name);
						}
					}
					else {
						eAcc.add(account.name);
					}
				}
			}
		} catch (Exception e) {
			// A failed lookup is only logged; the dialog still shows whatever names were gathered,
			// possibly none.
			Log.i("myapp", e.toString());
		}

		// Array copy of eAcc, since the single-choice list takes a String array.
		names = new String[eAcc.size()];
		for (String e : eAcc) {
			names[eCnt] = e;
			eCnt++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The item at emailIndex is checked at first, so pressing OK without tapping an item
		// returns the name shown checked. With an empty list OK returns no email.
		builder.setTitle("SELECT EMAIL...")
				.setSingleChoiceItems(names, emailIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						emailIndex = which;
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {

						if (names.length > 0) {
							Intent resultData = new Intent();
							resultData.putExtra("EMAIL", names[emailIndex]);
							setResult(RESULT_OK, resultData);
						}

						if (debug) {
							Log.i("myApp", "EMAIL NAME: " + names[emailIndex]);	
						}

						finish();

					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							// Cancel closes the chooser with no result set.
							public void onClick(
									DialogInterface dialog,
									int id) {
								finish();
							}
						});
		builder.show();
	}
}
