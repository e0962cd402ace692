/*
 * Asks why a penalty is being cancelled. The launching intent supplies the item's id, the user
 * picks a reason in a radio group, and OK passes the id as an integer and the chosen button's text
 * to JwmCore.CancelGamjeom before closing. Cancel closes without any change.
 */
package com.mimebex.drivingtest2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mimebex.drivingtest2.core.JwmCore;

public class PopupCancel extends Activity implements
		android.view.View.OnClickListener {

	String ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_cancel);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		// The id extra is required here, and it is parsed as an integer only when OK is pressed,
		// so a non-numeric id fails at that point.
		ID = intent.getExtras().get("id").toString();

		findViewById(R.id.ButtonPopupCancel).setOnClickListener(this);
		findViewById(R.id.ButtonPopupOK).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonPopupCancel:
			finish();
			break;
		case R.id.ButtonPopupOK: {
			RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
			// This relies on a button being checked: with none checked, the group returns -1 and
			// no view is found.
			RadioButton rb = (RadioButton) findViewById(rg
					.getCheckedRadioButtonId());
			JwmCore.getInstance().CancelGamjeom(Integer.valueOf(ID), rb.getText().toString());
			finish();
			break;
		}
		default:
			break;
		}
	}
}
