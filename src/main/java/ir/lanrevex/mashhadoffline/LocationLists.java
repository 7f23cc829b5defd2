/*
 * Shows the saved location logs from Application.db in a list whose adapter is filtered by a
 * search field in the action bar. A row click is dispatched on the clicked view's id. Depending on
 * that id, it copies the coordinates, opens an image view, edits, deletes after confirmation,
 * sends by SMS, shares a map link, or returns to the caller. Both exit paths set RESULT_OK with an
 * id extra: -1 on back or up, or the chosen log's id plus zoom from show-on-map. The static
 * edited, pos and id fields let onResume refresh one row after an edit.
 */
package ir.lanrevex.mashhadoffline;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Constantss;
import ir.lanrevex.mashhadoffline.app.DatabaseAdapter;
import ir.lanrevex.mashhadoffline.app.Logobject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;

public class LocationLists extends AppCompatActivity{

	ListView lst;
	DatabaseAdapter dbAdapter;
	List<Logobject> logs;
	CustomAdapter adapter;
	EditText search;
	/**
	 * Assigned this activity in onCreate, so it can be reached statically while the screen exists.
	 */
	public static Activity ac;
	public static MainActivity m;
	/**
	 * Cleared in onCreate; when onResume finds it true, it replaces the row at pos with a fresh
	 * database read of id and clears it again.
	 */
	public static boolean edited = false;
	/**
	 * Index and log id of the row last opened for editing, set just before AddLocationActivity
	 * starts.
	 */
	public static int pos = 0;
	public static long id =0;
	Timer timer;

	/**
	 * Row of the last click, read later by the show_on_map confirmation callback.
	 */
	int position_ = 0;
	long id_ = -1;

	@Override
	protected void onPause() {
		super.onPause();
		// Runs updateAllClicked each time the screen leaves the foreground, through a new
		// DatabaseAdapter rather than Application.db.
		DatabaseAdapter db = new DatabaseAdapter(this);
		db.updateAllClicked();
	}

	boolean jobfinished, downloaded;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer may never have been assigned, so it is cancelled only when present.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {

			// The up arrow goes through onBackPressed, so the caller gets the same -1 result as
			// the back key.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				bResult = super.onOptionsItemSelected(item);
				break;
		}
		return bResult;
	}



	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1 )
	private void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			// Despite the method name, this sets a left-to-right layout direction, and only on API
			// 17 and above.
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forceRTLIfSupported();
		setContentView(R.layout.activity_location_lists);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar. setBackgroundColor(Color.parseColor("#303f9f"));
		toolbar. setTitleTextColor(Color.parseColor("#ffffff"));
		setSupportActionBar(toolbar);

		// Replaces the title with the search field; it becomes visible once DISPLAY_SHOW_CUSTOM is
		// set below.
		getSupportActionBar().setCustomView(R.layout.searchfield);
		search = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.edtsearchfield); 
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable mEdit) {
				// Re-filters on the full text after every edit; adapter is assigned later in
				// onCreate, before any typing can happen.
				adapter.filter(search.getText().toString()); 
			}
		});
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {


			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the keyboard action to its default handling.
				return false;
			}
		});
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		ac = this;
		edited = false;
		lst = (ListView) findViewById(R.id.lst);

		// Delete and post-edit refresh change this list by index and then call
		// notifyDataSetChanged.
		logs = Application.db.getLogs();

		adapter = new CustomAdapter(logs, this);
		lst.setAdapter(adapter);

		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
					position_ = position;
				// Any view id not matched below falls through to show_on_map.
				if(view.getId() == R.id.iv_showonmap){
					show_on_map();
				}else if(view.getId() == R.id.iv_show){
					String lat = getResources().getString(R.string.latitude);
					String lon = getResources().getString(R.string.londitude);
					android.text.ClipboardManager  clipboardManager= (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);


					// Up to six decimals with trailing zeros dropped, rounded toward positive
					// infinity: 36.2972145 becomes "36.297215" and 59.6 stays "59.6".
					DecimalFormat df = new DecimalFormat("#.######");
					df.setRoundingMode(RoundingMode.CEILING);
					String realLat = df.format(logs.get(position).lat);
					String realLon = df.format(logs.get(position).lon);


					// Longitude is written before latitude; the comments label and description are
					// appended only when the description is non-empty.
					if(logs.get(position).description.length() >0){
						clipboardManager.setText(lon + ": " + realLon + "\n" + lat + ": " + realLat+"\n"+getResources().getString(R.string.comments)+"\n"+logs.get(position).description);
					}else{
						clipboardManager.setText(lon + ": " + realLon + "\n" + lat + ": " + realLat);
					}
					Toast.makeText(LocationLists.this, getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
				}else if(view.getId() == R.id.iv){
					Intent intent = new Intent(LocationLists.this, TouchimageViewActivity.class);
					// The coordinates go through TouchimageViewActivity's static fields, while the
					// log id travels as an extra.
					TouchimageViewActivity.lat = logs.get(position).lat;
					TouchimageViewActivity.lon = logs.get(position).lon;
					intent.putExtra("id", logs.get(position).id);
					startActivity(intent);
				}else if(view.getId() == R.id.iv_edit){
					Intent intent = new Intent(LocationLists.this, AddLocationActivity.class);
					// Recorded statically so onResume can swap in the edited row once this screen
					// is shown again.
					id = logs.get(position).id;
					pos = position;
					intent.putExtra("id", id);
					intent.putExtra("edit", true);
					startActivity(intent);
				}else if(view.getId() == R.id.iv_trash){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:

									DatabaseAdapter db = new DatabaseAdapter(LocationLists.this);
									// Deletes the row from the database first, then removes the
									// same index from the list and redraws.
									db.delete_ById(logs.get(position).id);
									logs.remove(position);
									adapter.notifyDataSetChanged();
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									//No button clicked
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(LocationLists.this);
					// Both buttons share one listener; only the positive one acts.
					builder.setMessage(getResources().getString(R.string.trash)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
							.setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
				}else if(view.getId() == R.id.iv_sms){
					Intent intent = new Intent(LocationLists.this, longsms.class);
					intent.putExtra("modeFromList", true);
					intent.putExtra("id", logs.get(position).id);
					startActivity(intent);
				}else if(view.getId() == R.id.iv_shareeloc){
					// Builds a map query from latitude then longitude and sends it as the subject
					// of a text/html share, through a chooser.
					String mapLink = "http://maps.google.com/?q="+logs.get(position).lat+","+logs.get(position).lon;
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mapLink);
					startActivity(Intent.createChooser(intent, "iranOffline"));
				}else{
					show_on_map();
				}
			}
		});
	}

	/**
	 * Asks for confirmation. On yes, it clears MainActivity.scrollToLocation and returns the id of
	 * the row at position_ with zoom set to true, then finishes.
	 */
	private void show_on_map() {
		new MaterialDialog.Builder(this)
				.title(R.string.onmaptitle)
				.titleGravity(Constantss.AppGravity)
				.itemsGravity(Constantss.AppGravity)
				.contentGravity(Constantss.AppGravity)
				.content(R.string.onmapdes)
				.positiveText(R.string.yes)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						MainActivity.scrollToLocation = false;
						Intent returnIntent = new Intent();
						returnIntent.putExtra("id", logs.get(position_).id);
						returnIntent.putExtra("zoom", true);
						setResult(Activity.RESULT_OK,returnIntent);
						finish();
					}
				})
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(edited) {
			edited = false;
			//update the item
			DatabaseAdapter db = new DatabaseAdapter(Application.getInstance());
			Logobject log = db.getLogById(id);
			// Removing then inserting at pos keeps the order; for example, with pos 3 only the
			// fourth row is replaced.
			logs.remove(pos);
			logs.add(pos, log);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// An id of -1 with no zoom extra tells the caller that no location was chosen.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("id", -1);
		setResult(Activity.RESULT_OK,returnIntent);        
		finish();

		super.onBackPressed();
	}

	/**
	 * Takes a View so it can serve as a click handler; it acts like the back key.
	 */
	public void back(View v){
		onBackPressed();
	}

	/**
	 * Replaces the first log whose id matches with a fresh database read and stops there; if no id
	 * matches, the list is left unchanged.
	 */
	private void updateforId(long id) {
		for (int i=0;i<logs.size();i++) {

			if(logs.get(i).id ==id){
				DatabaseAdapter db = new DatabaseAdapter(this);
				Logobject ob = db.getLogById(id);
				logs.remove(i);
				logs.add(i, ob);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
