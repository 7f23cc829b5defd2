/*
 * Lets the user create a new saved location or edit an existing one, with a description and an
 * optional photo. onCreate reads the launching intent: in add mode the coordinates come from
 * extras and a fresh Logobject gets id -1, while in edit mode the record is loaded from
 * Application.db by id. Pictures come from the gallery or the camera through onActivityResult, are
 * re-encoded as JPEG, and their bytes sit in obj.image until add writes the record with insertLog
 * or updateById. obj is the shared state, so init must create it before onCreate fills it.
 */
package ir.lanrevex.mashhadoffline;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.LoadBitmapEffeciently;
import ir.lanrevex.mashhadoffline.app.Logobject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class AddLocationActivity extends Activity implements EasyPermissions.PermissionCallbacks {

	/**
	 * Set to the current instance in onCreate so other classes can reach this activity statically;
	 * it keeps pointing at the last instance created.
	 */
	public static Activity ac;
	ImageView iv_pic;
    TextView ed_lat, ed_lon,tv1,tv2,tv3,tv4,tv_add,tv_cancel;
	EditText ed_desc;
	Logobject obj;
	/**
	 * True when launched with the extra "edit" set; it selects between the insert path and the
	 * update path in add and onBackPressed.
	 */
	boolean edit;

    String perms[] = { Manifest.permission.CAMERA };

    private Uri mImageCaptureUri;
    private String path;

    private final int RC_CAMERA = 10;

    /**
     * Last re-encoded picture shown in iv_pic, kept so delpic can recycle it.
     */
    Bitmap decoded = null;
    /**
     * The defaults of 1 are replaced by the extras in add mode; edit mode reads its coordinates
     * from obj instead.
     */
    double lat = 1, lon = 1;
    String img_path = "";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    int fromGallary = 10, fromCamera = 11;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= 17)
        {
            // The decor view is set to left-to-right on API 17 and later; older versions keep
            // their default direction.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        forceRTLIfSupported();

		setContentView(R.layout.activity_add_location);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Switches the JVM default locale and the base context's resource configuration to "uk",
        // which later getString calls and the DecimalFormat below pick up.
        Locale locale = new Locale("uk");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources()
                .getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());

		ac = this;

        // init must run before the extras are read, because it creates obj and binds the views
        // written below.
        init();

        // The launching intent must carry extras, or getExtras returns null and this line throws.
        edit = getIntent().getExtras().getBoolean("edit");

        if (!edit) {
            lat = getIntent().getExtras().getDouble("lat");
            lon = getIntent().getExtras().getDouble("lon");
            obj.lat = lat;
            obj.lon = lon;
            // id -1 marks an unsaved record; showit checks id >= 0 to decide whether the image
            // viewer can open.
            obj.id = -1L;
            tv_add.setText(getResources().getString(R.string.add));
            if (getIntent().hasExtra("address")) {
                String address = getIntent().getExtras().getString("address");
                ed_desc.setText(address);
            }

        } else {
            long id = getIntent().getExtras().getLong("id");
            // Replaces the blank Logobject from init with the stored record, so its id,
            // coordinates and image bytes are kept for updateById.
            obj = Application.db.getLogById(id);
            if (obj.description != null)
                ed_desc.setText(obj.description);

            if (obj.image != null)
                iv_pic.setImageBitmap(getImage(obj.image));

            tv_add.setText(getResources().getString(R.string.edit));
        }

        // Coordinates show up to six decimals, rounded toward positive infinity: 36.1234561
        // becomes 36.123457 and -59.1234569 becomes -59.123456, while 36.5 stays "36.5".
        DecimalFormat df = new DecimalFormat("#.######");
        df.setRoundingMode(RoundingMode.CEILING);
        String ss = df.format(obj.lat);
        // A locale with a comma separator would give "36,5"; the replacement keeps a dot so
        // Double.parseDouble in add can read it back.
        ss = ss.replace(',', '.');
        ed_lat.setText(ss);
        ss = df.format(obj.lon).replace(',', '.');
        ed_lon.setText(ss);
	}

    public void showit(View v)
    {
        // Only saved records open the viewer; a new record has id -1 and the tap does nothing.
        if (obj.id>=0) {
            Intent i = new Intent(this, TouchimageViewActivity.class);
            i.putExtra("id", obj.id);

            // Coordinates reach the viewer through its static fields, which must be set before
            // startActivity.
            TouchimageViewActivity.lat = obj.lat;
            TouchimageViewActivity.lon = obj.lon;

            startActivity(i);
        }
    }

	public void add(View v) {
		// Add mode saves the coordinates received from the intent, not the text fields; edit mode
		// parses the fields back.
		if (!edit) {
			obj.description = ed_desc.getText().toString();
			obj.date = System.currentTimeMillis();
            obj.clicked = 1;
            obj.url = "";
            obj.uri = "";
            obj.is_pars = 0;

			// insertLog receives obj with its current image bytes; delpic below clears the form
			// only after the row is written.
			long id = Application.db.insertLog(obj);

            delpic(null);
			ed_lat.setText("");
			ed_lon.setText("");
			ed_desc.setText("");

			// Activity finished ok, return the data
			Intent returnIntent = new Intent();
			returnIntent.putExtra("add", true);
            returnIntent.putExtra("id", id);
			// The caller receives add=true and the new row id as its result.
			setResult(RESULT_OK, returnIntent);
			finish();

            Application.toast_short(getResources().getString(R.string.location_added));
		} else {
			try {
				obj.description = ed_desc.getText().toString();
                String ss = ed_lat.getText().toString().replace(',', '.');
				// Text that does not parse, such as an empty field, throws NumberFormatException;
				// the catch shows an error toast and the activity stays open with nothing updated.
				obj.lat = Double.parseDouble(ss);
                ss = ed_lon.getText().toString().replace(',', '.');
				obj.lon = Double.parseDouble(ss);
                obj.clicked = 1;
				Application.db.updateById(obj);
				// Static flag on LocationLists, set only after the update succeeds.
				LocationLists.edited = true;
				finish();
                Application.toast_short(getResources().getString(R.string.edited));
			}
			catch (Exception e) {
				Application.toast_short("Error");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In add mode the result add=false tells the caller nothing was inserted.
		if (!edit) {
			// Activity finished ok, return the data
			Intent returnIntent = new Intent();
			returnIntent.putExtra("add", false);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.onBackPressed();
	}

	public void cancel(View v) {
        // Clears any chosen picture and recycles its bitmap before leaving.
        delpic(null);
		onBackPressed();
	}

    private String getImagePath(){
        File root = Environment.getExternalStorageDirectory();

        String pa = root.getAbsolutePath() + File.separator + "mashhadOffline" + File.separator;

        // Builds the capture file path in the mashhadOffline folder of external storage; onPause
        // deletes the file at this location.
        return pa + File.separator + "tmp.jpg";
    }

    // for delete image
    public void delpic(View v){
        obj.image = null;
        iv_pic.setImageBitmap(null);
        iv_pic.setBackgroundColor(Color.parseColor("#eeeeee"));
        // Recycled only after iv_pic no longer shows it; decoded itself is not reset to null here.
        if (decoded != null)
            decoded.recycle();
    }

    public void takepic(View v){
        // Opens an image picker over the media store; the chooser has an empty title and its
        // result returns under fromGallary.
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, ""), fromGallary);
    }

    /**
     * Called from onPermissionsGranted once a permission grant arrives.
     */
    private void takePicFromCamera(){
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isSDPresent)
        {
            path=getImagePath();
            img_path = path;
            mImageCaptureUri = Uri.fromFile(new File(path));
        }
        else
        {
            // Without mounted storage the intent is still sent, with whatever mImageCaptureUri
            // held before, possibly null.
            Toast.makeText(getApplicationContext(), "SD Card Not Mounted", Toast.LENGTH_LONG).show();
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                mImageCaptureUri);

        // ActivityNotFoundException, raised when no app handles image capture, is only logged.
        try {
            cameraIntent.putExtra("return-data", true);
            startActivityForResult(cameraIntent, fromCamera);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

	public void back(View v) {
		onBackPressed();
	}

    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        // When the cursor has a row with a DATA column, that column is taken as the file path.
        if (cursor == null) { // no content provider row, use the plain URI path
            return contentURI.getPath();
        } else {
            boolean found = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String uri =  found && idx >= 0 ? cursor.getString(idx) : contentURI.getPath();
            // The cursor is closed before returning on both the found and the fallback paths.
            cursor.close();
            return uri;
        }
    }

    /**
     * Maps EXIF orientation constants to rotation degrees; any other value, including normal and
     * mirrored orientations, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the temporary capture file each time the activity pauses.
        File root = Environment.getExternalStorageDirectory();
        String pa = root.getAbsolutePath() + File.separator + "mashhadOffline" + File.separator + "tmp.jpg";

        File tmp = new File(pa);
        if (tmp.exists())
            tmp.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks are ignored and leave the current picture unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == fromGallary){
                Uri selectedImageUri = data.getData();

                try {
                    // The URI is resolved to a file path because the loader reads from a path
                    // rather than a stream.
                    File myFile = new File(getRealPathFromURI(selectedImageUri));

                    LoadBitmapEffeciently loader = new LoadBitmapEffeciently();
                    Bitmap bmp = loader.getBitmap_FromFilePath(myFile.getAbsolutePath(), 700);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The picture is compressed to JPEG at quality 60 and decoded again, so the
                    // preview matches the stored quality; getBytes then compresses decoded once
                    // more for obj.image.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

                    // The source bitmap is freed once its JPEG copy exists; only decoded stays in
                    // use.
                    bmp.recycle();

                    iv_pic.setImageBitmap(decoded);
                    obj.image = getBytes(decoded);

                }catch (Exception ex){
                    Application.toast_short("Error");
                }

            }
            else if (requestCode == fromCamera)
            {
                try{
                	// Reads the file the camera was told to write at mImageCaptureUri; if nothing
                	// was saved there, a toast reports it.
                	File myFile = new File(mImageCaptureUri.getPath());

                	if (myFile.exists()) {
	                    LoadBitmapEffeciently loader = new LoadBitmapEffeciently();
	                    Bitmap bmp = loader.getBitmap_FromFilePath(myFile.getAbsolutePath(), 700);
	
	                    ByteArrayOutputStream out = new ByteArrayOutputStream();
	                    bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
	                    decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	
	                    bmp.recycle();
	
	                    iv_pic.setImageBitmap(decoded);
	                    obj.image = getBytes(decoded);
                	}
                	else {
                		Application.toast_short("File Not Exists");
                	}
	
	           }catch (Exception ex){
	               // Any failure here, including a null mImageCaptureUri, is only logged.
	               ex.printStackTrace();
	           }
            }

        }
    }

    private void init() {

        // Fresh record that add mode fills in; edit mode later replaces it with the stored one.
        obj = new Logobject();
		ed_desc = (EditText) findViewById(R.id.ed_desc);
		ed_lat = (TextView) findViewById(R.id.ed_lat);
		ed_lon = (TextView) findViewById(R.id.ed_lon);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/robotoreg.ttf");
        ed_lat.setTypeface(typeface);
        ed_lon.setTypeface(typeface);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        // Starts with an empty grey placeholder, the same state delpic restores.
        iv_pic.setImageBitmap(null);
        iv_pic.setBackgroundColor(Color.parseColor("#eeeeee"));
    }

    /**
     * Encodes as JPEG at quality 60; this is the form stored in obj.image and read back by
     * getImage.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        return stream.toByteArray();
    }

    public static Bitmap getImage(byte[] image) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    	// Any grant callback starts camera capture, whatever its requestCode.
    	takePicFromCamera();
    }

    /**
     * A denial does nothing, so no picture is taken.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
