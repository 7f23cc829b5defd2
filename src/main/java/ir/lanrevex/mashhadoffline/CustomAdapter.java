/*
 * Backs a ListView of saved location entries: getView fills a recycled row from each Logobject,
 * showing the description, longitude and latitude and an optional picture, and it forwards taps on
 * the row's icons to the ListView's item-click handling. Pictures are decoded from the entry's
 * byte array and shrunk by calcNewWidth_Height. On API 12 or later they are kept in an LruCache
 * keyed by entry id, so scrolling back does not decode them again. filter narrows the shown list
 * by description text, rebuilding it from a copy taken in the constructor, and then asks the list
 * to redraw.
 */
package ir.lanrevex.mashhadoffline;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Logobject;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomAdapter extends BaseAdapter {
	public static int x = 1;
	/**
	 * The same list object the caller passed in, not a copy: filter clears and refills it in
	 * place, so the caller's list changes too.
	 */
	private List<Logobject> _data;
	Context _c;
	/**
	 * Snapshot of the entries at construction; filter rebuilds _data from it in both branches, so
	 * entries added to _data later never appear in a search.
	 */
	private final ArrayList<Logobject> _originaldata;
	private final LruCache<String, Bitmap> cache;

	/**
	 * Marked for API 12 because it builds an android.util.LruCache, which that level introduced.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	CustomAdapter(List<Logobject> data, Context c) {
		_data = data;
		_originaldata = new ArrayList<>();
		_originaldata.addAll(data);
		_c = c;
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Limit and sizeOf are both in kilobytes; with a 64 MB heap the limit is 65536 / 8 = 8192
		// KB.
		cache = new LruCache<String, Bitmap>(cacheSize) {
			// Counts a bitmap by its pixel bytes: an 80 by 160 bitmap at 4 bytes per pixel has 320
			// row bytes, so 320 * 160 / 1024 = 50 KB.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so after filter the same id can refer to a different entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolderItem viewHolder;

		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_message, null);

			// well set up the ViewHolder
			viewHolder = new ViewHolderItem();
			viewHolder.lnRoot = (LinearLayout) convertView.findViewById(R.id.list_item_linear_layout);
			viewHolder.lniv = (LinearLayout) convertView.findViewById(R.id.lniv);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			viewHolder.iv_sms = (ImageView) convertView.findViewById(R.id.iv_sms);
			viewHolder.iv_shareeloc = (ImageView) convertView.findViewById(R.id.iv_shareeloc);
			viewHolder.iv_trash = (ImageView) convertView.findViewById(R.id.iv_trash);
			viewHolder.iv_show = (ImageView) convertView.findViewById(R.id.iv_show);
			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			viewHolder.tv_lon = (TextView) convertView.findViewById(R.id.tv_lon);
			viewHolder.tv_lat = (TextView) convertView.findViewById(R.id.tv_lat);
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			// store the holder with the view.
			convertView.setTag(viewHolder);
		} else {
			// we've just avoided calling findViewById() on resource
			// everytime just use the viewHolder
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// object item based on the position
		Logobject lo = _data.get(position);

		// Rows are recycled, so each branch sets visibility explicitly; a null or empty
		// description hides both the label and the text.
		if (lo.description != null) {
			if (lo.description.length() > 0) {
				viewHolder.tv3.setVisibility(View.VISIBLE);
				viewHolder.tv_desc.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv3.setVisibility(View.GONE);
				viewHolder.tv_desc.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tv3.setVisibility(View.GONE);
			viewHolder.tv_desc.setVisibility(View.GONE);
		}
		if (lo.image == null) {
			viewHolder.lniv.setVisibility(View.GONE);
		} else {
			viewHolder.lniv.setVisibility(View.VISIBLE);
			// The cached path needs API 12 for LruCache; below that the picture is decoded and
			// scaled on every bind.
			if (Build.VERSION.SDK_INT >= 12) {
				Bitmap bmp = getBitmapFromMemCache(String.valueOf(lo.id));
				// On a miss the full-size bitmap is decoded, scaled, recycled once the small copy
				// exists, and the copy is stored under the entry id.
				if (bmp == null) {
					Bitmap bmpp = getImage(lo.image);
					List<Integer> size = new ArrayList<>();
					size.add(0, bmpp.getWidth());
					size.add(1, bmpp.getHeight());
					List<Integer> scaled = calcNewWidth_Height(size);
					bmp = Bitmap.createScaledBitmap(bmpp, scaled.get(0), scaled.get(1), true);
					bmpp.recycle();
					addBitmapToMemoryCache(String.valueOf(lo.id), bmp);
				}
				viewHolder.iv.setImageBitmap(bmp);
			} else {
				Bitmap bmp = getImage(lo.image);
				List<Integer> size = new ArrayList<>();
				size.add(0, bmp.getWidth());
				size.add(1, bmp.getHeight());
				List<Integer> scaled = calcNewWidth_Height(size);
				viewHolder.iv.setImageBitmap(Bitmap.createScaledBitmap(bmp, scaled.get(0), scaled.get(1), true));
				bmp.recycle();
			}
		}
		if (lo.lon != null) {
			// Prints at most six decimal places, rounding toward positive infinity: 59.1234561
			// becomes 59.123457 and -1.2345671 becomes -1.234567.
			DecimalFormat df = new DecimalFormat("#.######");
			df.setRoundingMode(RoundingMode.CEILING);
			viewHolder.tv_lon.setText(df.format(lo.lon));
		}
		if (lo.lat != null) {
			DecimalFormat df = new DecimalFormat("#.######");
			df.setRoundingMode(RoundingMode.CEILING);
			viewHolder.tv_lat.setText(df.format(lo.lat));
		}
		if (lo.description != null) {
			viewHolder.tv_desc.setText(lo.description + "");
		}

		// Each icon forwards its click to the ListView as an item click at this row's position
		// with id 0, passing the tapped icon as the view argument.
		viewHolder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});
		viewHolder.iv_trash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});
		viewHolder.iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});
		viewHolder.iv_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});
		viewHolder.iv_shareeloc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});
		viewHolder.iv_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ListView) parent).performItemClick(view, position, 0);
			}
		});


		// Even positions use textColor and odd positions textColorAlternate, giving a striped
		// list.
		if (position % 2 == 0) {
			viewHolder.lnRoot.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.textColor));
		} else {
			viewHolder.lnRoot.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.textColorAlternate));
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById; it travels with the row as
	 * its tag.
	 */
	static class ViewHolderItem {
		LinearLayout lnRoot;
		LinearLayout ln_new;
		LinearLayout lniv;
		ImageView iv;
		ImageView iv_edit;
		ImageView iv_sms;
		ImageView iv_shareeloc;
		ImageView iv_trash;
		ImageView iv_show;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv_lon;
		TextView tv_lat;
		TextView tv_date;
		TextView tv_desc;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Stores only when the key is absent, so the first bitmap cached for an id stays until the
		// LruCache evicts it.
		if (getBitmapFromMemCache(key) == null) {
			cache.put(key, bitmap);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public Bitmap getBitmapFromMemCache(String key) {
		return cache.get(key);
	}

	/**
	 * Decodes the whole array with BitmapFactory, which returns null when the bytes are not a
	 * decodable image.
	 */
	public static Bitmap getImage(byte[] image) {
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * Runs the same decode, scale and cache steps as getView, but in the background for the entry
	 * at the given position; onPostExecute then sets the result on the ImageView if that view
	 * still exists, or sets a placeholder when the task was cancelled or produced no bitmap.
	 */
	class ImageDownloaderTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * Held weakly so a pending task does not keep a row's ImageView alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}


		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bmpp = getImage(_data.get(params[0]).image);
			List<Integer> size = new ArrayList<>();
			size.add(0, bmpp.getWidth());
			size.add(1, bmpp.getHeight());
			List<Integer> scaled = calcNewWidth_Height(size);
			Bitmap bmp = Bitmap.createScaledBitmap(bmpp, scaled.get(0), scaled.get(1), true);
			bmpp.recycle();
			if (Build.VERSION.SDK_INT >= 12) {
				addBitmapToMemoryCache(String.valueOf(_data.get(params[0]).id), bmp);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();

				if (imageView != null) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						Drawable placeholder = imageView.getContext().getResources().getDrawable(R.drawable.placeholder);
						imageView.setImageDrawable(placeholder);
					}
				}
			}
		}
	}

	/**
	 * A null or empty query restores every entry. Otherwise the query and each description are
	 * lowercased with the default locale, and an entry is kept when its description contains the
	 * query, e.g. "Park" matches "city park gate".
	 */
	public void filter(String srch) {
		_data.clear();
		if (TextUtils.isEmpty(srch)) {
			_data.addAll(_originaldata);
		} else {
			String s = srch.toLowerCase(Locale.getDefault());
			for (Logobject c : _originaldata) {
				// An entry whose description cannot be lowercased, such as a null one, throws here
				// and is left out of the results.
				try {
					if (c.description.toLowerCase(Locale.getDefault()).contains(s))
						_data.add(c);
				} catch (Exception e) {

				}
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Takes [width, height] and returns [width, height], bringing the shorter side to 80 when that
	 * shrinks the image and keeping the original size otherwise.
	 */
	private List<Integer> calcNewWidth_Height(List<Integer> a) {
		List<Integer> res = new ArrayList<>();
		int imageMax = 80;
		int new_height;
		int new_width;
		int height = a.get(1);
		int width = a.get(0);
		// Portrait or square: 200 by 400 gives a new height of 400 * 80 / 200 = 160, and since 200
		// > 80 the result is 80 by 160; a 60 by 120 image stays as it is.
		if (height >= width) {
			new_width = imageMax;
			new_height = (height * imageMax) / width;
			if (width > new_width) {
				res.add(new_width);
				res.add(new_height);
			} else {
				res.add(width);
				res.add(height);
			}
		} else {
			// Landscape: 400 by 200 gives a new width of 400 * 80 / 200 = 160, and since 400 > 160
			// the result is 160 by 80; 100 by 50 gives 160, which is not below 100, so it stays
			// 100 by 50.
			new_height = imageMax;
			new_width = (width * imageMax) / height;
			if (width > new_width) {
				res.add(new_width);
				res.add(new_height);
			} else {
				res.add(width);
				res.add(height);
			}
		}
		return res;
	}
}
