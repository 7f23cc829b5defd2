package ir.lanrevex.mashhadoffline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Helper;
import ir.lanrevex.mashhadoffline.app.Logobject;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Sends a saved place by SMS: its coordinates and notes, to the number typed in.
 */
public class longsms extends Activity {

	TextView tv_text;
	EditText ed_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longsms);
		tv_text = (TextView) findViewById(R.id.tv_text);
		ed_number = (EditText) findViewById(R.id.ed_number);
		if (getIntent().getBooleanExtra("modeFromList", false)) {
			Logobject log = Application.db.getLogById(getIntent().getLongExtra("id", -1));
			// Six decimals rounded up, longitude first, as the list copies it.
			DecimalFormat df = new DecimalFormat("#.######");
			df.setRoundingMode(RoundingMode.CEILING);
			String text = getString(R.string.londitude) + ": " + df.format(log.lon) + "\n" + getString(R.string.latitude) + ": " + df.format(log.lat);
			if (log.description != null && log.description.length() > 0)
				text += "\n" + getString(R.string.comments) + "\n" + log.description;
			tv_text.setText(text);
		}
	}

	public void send(View v) {
		Helper.viasms(this, tv_text.getText().toString(), Application.NormalizePhoneNumber(ed_number.getText().toString()));
	}
}
