/*
 * Binds point-of-interest search results to RecyclerView rows. Each row shows the point's "fa"
 * name, a category label looked up in Application.categoryHashMap, and an other-names link that
 * opens a dialog listing its tag values. filterStreets rebuilds the shown list from a copy taken
 * at construction, optionally dropping two ranges of category ids. Tapping a row passes the point
 * to MainActivity.gotoArea, at once in routing mode or after a confirmation dialog otherwise, and
 * then closes the search fragment if one is open.
 */
package ir.lanrevex.mashhadoffline;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Constantss;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.mapsforge.core.model.Tag;
import org.mapsforge.poi.storage.PointOfInterest;

public class CustomAdapter_search extends RecyclerView.Adapter<CustomAdapter_search.ViewHolder> {

	private static final String TAG = "CustomAdapter";

	/**
	 * The caller's list itself, not a copy; filterStreets clears and refills it in place.
	 */
	private List<PointOfInterest> mDataSet;
	private int search_mode;
	private int routingStatus;
	/**
	 * Copy made once in the constructor; filterStreets refills mDataSet from it in both branches,
	 * so repeated filtering never loses entries.
	 */
	private List<PointOfInterest> originalData;

	public CustomAdapter_search(List<PointOfInterest> dataSet, int mode, int routing_Status) {
		this.search_mode = mode;
		this.routingStatus = routing_Status;
		this.mDataSet = dataSet;
		inflateOriginalData();
	}

	private void inflateOriginalData() {
		originalData = new ArrayList<PointOfInterest>();
		originalData.addAll(mDataSet);
	}


	/**
	 * With filter true, points whose category id is 146–150 or 217–220 are left out by the empty
	 * branch; with false every point from originalData comes back in its original order.
	 */
	public void filterStreets(boolean filter) {
		mDataSet.clear();
		if (filter) {
			for (int i = 0; i < originalData.size(); i++) {
				PointOfInterest poi = originalData.get(i);
				int id = poi.getCategory().getID();
				if ((id >= 146 && id <= 150) || (id >= 217 && id <= 220)) {

				} else {
					mDataSet.add(poi);
				}
			}
		}else {
			for (int i = 0; i < originalData.size(); i++) {
				PointOfInterest poi = originalData.get(i);
				mDataSet.add(poi);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Create a new view, which defines the UI of the list item
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.text_row_item, viewGroup, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		Log.d(TAG, "Element " + position + " set.");
		// Rows are recycled, so every branch below sets visibility explicitly instead of relying
		// on what the previous row left behind.
		viewHolder.getTextView().setText(mDataSet.get(position).getName("fa"));
		int catId = mDataSet.get(position).getCategory().getID();
		String catString = Application.categoryHashMap.get(catId);
		// A category id missing from the map, or one mapped to an empty string, hides the label.
		if (TextUtils.isEmpty(catString)) {
			viewHolder.getTextViewCat().setVisibility(View.GONE);
		} else {
			viewHolder.getTextViewCat().setVisibility(View.VISIBLE);
			viewHolder.getTextViewCat().setText(Application.applicationContext.getString(R.string.cat)+" "+catString);
		}

		// The 146–150 range and category 225 never show the other-names link; other points show it
		// only when they carry more than one tag.
		if (catId >= 146 && catId <= 150) {// street
			viewHolder.getTextViewOthers().setVisibility(View.GONE);
		} else if (catId == 225) {
			viewHolder.getTextViewOthers().setVisibility(View.GONE);
		} else {
			Set<Tag> tags = mDataSet.get(position).getTags();
			if (tags.size() > 1) {
				viewHolder.getTextViewOthers().setVisibility(View.VISIBLE);
				viewHolder.getTextViewOthers().setText(Application.applicationContext.getString(R.string.other_names));
			} else {
				viewHolder.getTextViewOthers().setVisibility(View.GONE);
			}
		}



		viewHolder.getParentLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show_on_map(position);
			}
		});
		viewHolder.getTextViewOthers().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set<Tag> tags = mDataSet.get(position).getTags();
				MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.instance())
						.customView(R.layout.more_layout, true)
						.positiveText(R.string.close)
						.show();
				TextView text = (TextView) dialog.getCustomView().findViewById(R.id.textView);
				String all = "";
				// Lists each tag value on its own line, skipping values that equal, ignoring case,
				// the category's text, "yes" or "no"; tags name=Central Library and amenity=yes
				// give just "Central Library".
				for (Tag tag : tags) {
					if (!tag.value.equalsIgnoreCase(mDataSet.get(position).getCategory().toString())&&
							!tag.value.equalsIgnoreCase("yes")&&
							!tag.value.equalsIgnoreCase("no")) {
						all += tag.value + "\n";
					}
				}
				text.setText(all);
			}
		});
	}

	private void show_on_map(final int position) {
		// The routing mode jumps to the POI at once. Other modes ask for confirmation first, and the
		// final argument to gotoArea differs between the two paths (true vs false).
		if (search_mode == Constantss.SEARCH_MODE_ROUTING) {
			MainActivity.scrollToLocation = false;
			MainActivity.instance().gotoArea(mDataSet.get(position), 256 * 1024, true);
			// The search fragment is closed only when its instance() is non-null.
			if (recyclerViewSearchFragment.instance() != null) {
				recyclerViewSearchFragment.instance().back();
			}
		} else {

			new MaterialDialog.Builder(MainActivity.instance())
					.title(R.string.onmaptitle)
					.titleGravity(Constantss.AppGravity)
					.itemsGravity(Constantss.AppGravity)
					.contentGravity(Constantss.AppGravity)
					.content(R.string.onmapdes2)
					.positiveText(R.string.yes)
					.negativeText(R.string.cancel)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							MainActivity.scrollToLocation = false;
							MainActivity.instance().gotoArea(mDataSet.get(position), 256 * 1024, false);
							if (recyclerViewSearchFragment.instance() != null) {
								recyclerViewSearchFragment.instance().back();
							}
						}
					})
					.show();
		}
	}

	@Override
	public int getItemCount() {
		return mDataSet.size();
	}

	/**
	 * Keeps the four views looked up in text_row_item so binding does not search the layout again;
	 * getTextViewOthers returns the tv_other_names view.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView textView;
		private final TextView textViewCat;
		private final TextView textViewNames;
		private final LinearLayout parentLayout;


		public ViewHolder(View v) {
			super(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			textView = (TextView) v.findViewById(R.id.textView);
			textViewCat = (TextView) v.findViewById(R.id.tv_cat);
			textViewNames = (TextView) v.findViewById(R.id.tv_other_names);
			parentLayout = (LinearLayout) v.findViewById(R.id.parentLayout);
		}

		public TextView getTextView() {
			return textView;
		}

		public TextView getTextViewCat() {
			return textViewCat;
		}

		public TextView getTextViewOthers() {
			return textViewNames;
		}

		public LinearLayout getParentLayout() {
			return parentLayout;
		}
	}
}
