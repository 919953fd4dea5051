/*
 * Shows the text from the "EXCEPTION" extra of the starting intent in one text view. If the extra
 * is missing, getStringExtra returns null and the view shows no text.
 */
package com.belverel.preschool.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belverel.preschool.R;

public class UncaughtExDisplayActivity extends Activity {
		
	private TextView textException;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uncaught_ex_display);		
		initialComponent();		
	}

	private void initialComponent() {
		textException = findViewById(R.id.textViewException);
		String exceptionContent = this.getIntent().getStringExtra("EXCEPTION");// key等於第一個Activity的關鍵字
		textException.setText(exceptionContent);		
	}
}
