package ir.lanrevex.mashhadoffline;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanrevex.mashhadoffline.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter for the category layers. mDataSet holds the rows shown and is rebuilt by
 * filterLayers from originalData, a copy taken at construction, so the application's list is
 * never changed.
 */
public class CustomAdapter_layer extends RecyclerView.Adapter<CustomAdapter_layer.ViewHolder> {

	private final List<Application.ordered_categories> mDataSet;
	private final List<Application.ordered_categories> originalData;

	public CustomAdapter_layer(List<Application.ordered_categories> dataSet) {
		this.mDataSet = new ArrayList<>(dataSet);
		this.originalData = new ArrayList<>(dataSet);
	}

	/**
	 * Keeps the categories whose name holds the text, case-insensitively. An empty text restores
	 * all.
	 */
	public void filterLayers(String text) {
		mDataSet.clear();
		String s = text.toLowerCase(Locale.getDefault());
		for (Application.ordered_categories category : originalData) {
			if (TextUtils.isEmpty(s) || category.getCatName().toLowerCase(Locale.getDefault()).contains(s))
				mDataSet.add(category);
		}
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layer_row_item, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		final Application.ordered_categories category = mDataSet.get(position);
		viewHolder.textView.setText(category.getCatName());
		// Categories without an entry in categoryIconHashMap show no icon.
		Integer icon = Application.categoryIconHashMap.get(category.getCatId());
		if (icon == null)
			viewHolder.imageView.setImageDrawable(null);
		else
			viewHolder.imageView.setImageResource(icon);
		viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance().showLayer(category.getCatId());
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDataSet.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView textView;
		private final ImageView imageView;
		private final LinearLayout parentLayout;

		public ViewHolder(View v) {
			super(v);
			textView = (TextView) v.findViewById(R.id.textView);
			imageView = (ImageView) v.findViewById(R.id.iv_layer);
			parentLayout = (LinearLayout) v.findViewById(R.id.parentLayout);
		}
	}
}
