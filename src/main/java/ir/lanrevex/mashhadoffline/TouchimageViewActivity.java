package ir.lanrevex.mashhadoffline;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Logobject;

/**
 * Shows the stored picture of the saved place whose id is the "id" extra. Callers set lat and lon
 * before starting it.
 */
public class TouchimageViewActivity extends Activity {

	public static Double lat, lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touchimage_view);
		((TextView) findViewById(R.id.tv_coordinates)).setText(lat + ", " + lon);
		Logobject log = Application.db.getLogById(getIntent().getLongExtra("id", -1));
		if (log != null && log.image != null)
			((ImageView) findViewById(R.id.iv_pic)).setImageBitmap(AddLocationActivity.getImage(log.image));
	}
}
