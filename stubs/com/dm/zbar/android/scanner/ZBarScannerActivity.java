/*
 * Stand-in for the ZBar camera barcode scanner screen, which needs a camera device. The code
 * typed into the field is returned as if it had been scanned: OK gives RESULT_OK with the String
 * extra "SCAN_RESULT"; back gives RESULT_CANCELED. Its views are built in code, so it needs no
 * resources.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ZBarScannerActivity extends Activity {

	private static final String SCAN_RESULT = "SCAN_RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		final EditText codeField = new EditText(this);
		codeField.setSingleLine(true);
		codeField.setHint("Barcode");

		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(SCAN_RESULT, codeField.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(codeField);
		layout.addView(okButton);
		setContentView(layout);
	}
}
