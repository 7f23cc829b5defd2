package ir.lanrevex.mashhadoffline.app;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads images scaled down to a target size. rotationInDegrees is instance state written during
 * each file load, so one instance should not serve two loads at the same time.
 */
public class LoadBitmapEffeciently {

    /**
     * Reset to -1 at the start of each file or Uri load, then replaced by the EXIF rotation in
     * degrees when that can be read. -1 is never applied as a rotation.
     */
    int rotationInDegrees  = -1;

    /**
     * Resource images get no EXIF rotation or JPEG re-encoding, unlike the file and Uri loaders.
     */
    public Bitmap getBitmap_FromResource( int resource_id , int ideal_size){

        // Read from resource image For First Time and determine The image Size For increase performance and Avoid OOM
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in. No pixel memory is
        // allocated and the call returns null.
        options.inJustDecodeBounds = true; // 1- is Used For PASS Convert and Only Read Image From Physical Strorage
        BitmapFactory.decodeResource(Application.getInstance().getResources(), resource_id, options);
        // End Read

        // get image original height and width
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Calc Required ( new ) Image Width And Height based on Display Witdth */*******************
        List< Integer> current_dimensions = new ArrayList<Integer>();
        current_dimensions.add(imageWidth);
        current_dimensions.add(imageHeight);
        List<Integer> required_dimensions = calc_required_Width_and_Height(current_dimensions , ideal_size);
        // ***********************End Calculate Required (new) Image Width And Height ***********************************



        // Convert and Return Bitmap
        return decodeSampledBitmapFromResource(resource_id , required_dimensions  );
    }


    /**
     * Only the three pure rotations are mapped. Normal, flipped and transposed orientations all
     * return 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }




    /**
     * Steps run in this order: EXIF rotation, bounds-only decode, sampled decode, rotation, then a
     * JPEG round trip at quality 70. The returned bitmap is a new one and carries the JPEG quality
     * loss. Returns null when the file cannot be decoded.
     */
    public Bitmap getBitmap_FromFilePath( String path , int ideal_size){

        boolean rt = true;
        rotationInDegrees = -1;
        if ( rt ) {
            try
            {
                File  myFile = new File(path);
                ExifInterface   exif = new ExifInterface(myFile.getAbsolutePath());

                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                rotationInDegrees = exifToDegrees(rotation);

            }catch (Exception ex ){}
        }

        // Read From Cash Card Image For First Time and determine The image Size For increase performance and Avoid OOM
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 1- is Used For PASS Convert and Only Read Image From Physical Strorage
        BitmapFactory.decodeFile(path, options);
        // End Read

        // get image original height and width
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Calc Required ( new ) Image Width And Height based on Display Witdth */*******************
        List< Integer> current_dimensions = new ArrayList<Integer>();
        current_dimensions.add(imageWidth);
        current_dimensions.add(imageHeight);
        List<Integer> required_dimensions = calc_required_Width_and_Height(current_dimensions , ideal_size);
        // ***********************End Calculate Required (new) Image Width And Height ***********************************


        // Convert and Return Bitmap
        Bitmap bmp_result = decodeSampledBitmapFromPath(path, required_dimensions );
        if (bmp_result == null)
            return null;


        // Apply the EXIF rotation
        if ( rt ) {


            Matrix matrix = new Matrix();

            if (rotationInDegrees != 0f) {
                matrix.preRotate(rotationInDegrees);
            }

            Log.i("rrtt", "from uri " + ideal_size + " " + rotationInDegrees);

            if ( rotationInDegrees <= 0){

            }else {
                Log.e("rrtt", "from uri " + ideal_size + " " + rotationInDegrees);

                try {
                    // With filter set to true the rotated pixels are smoothed. For 90 and 270
                    // degrees, width and height swap.
                    bmp_result = Bitmap.createBitmap(bmp_result, 0, 0, bmp_result.getWidth(), bmp_result.getHeight(), matrix, true);
                }catch (Exception ex){

                }
            }
        }

        // Re-encode as JPEG at quality 70
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp_result.compress(Bitmap.CompressFormat.JPEG, 70, out);
        Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        // The compressed bitmap is recycled once the decoded copy exists, so only the returned
        // bitmap is valid afterwards.
        bmp_result.recycle();


        return decoded;
    }


    /**
     * Same pipeline as getBitmap_FromFilePath, with the Uri first resolved to a file path. That
     * lookup runs once for the bounds and EXIF, and again for the decode.
     */
    public Bitmap getBitmap_FromFileUri( Uri path , int ideal_size){


        boolean rt = true;
        rotationInDegrees = -1;

        // Read From Cash Card Image For First Time and determine The image Size For increase performance and Avoid OOM
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 1- is Used For PASS Convert and Only Read Image From Physical Strorage
        String fpath = getRealPathFromURI(path);
        BitmapFactory.decodeFile(fpath, options);
        // End Read

        if ( rt ) {
            try
            {

                File  myFile = new File(fpath);
                ExifInterface   exif = new ExifInterface(myFile.getAbsolutePath());

                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                rotationInDegrees = exifToDegrees(rotation);

            }catch (Exception ex ){}
        }

        // get image original height and width
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Calc Required ( new ) Image Width And Height based on Display Witdth */*******************
        List< Integer> current_dimensions = new ArrayList<Integer>();
        current_dimensions.add(imageWidth);
        current_dimensions.add(imageHeight);
        List<Integer> required_dimensions = calc_required_Width_and_Height(current_dimensions , ideal_size);
        // ***********************End Calculate Required (new) Image Width And Height ***********************************


        // Convert and Return Bitmap
        Bitmap bmp_result = decodeSampledBitmapFromPath(getRealPathFromURI(path), required_dimensions );
        if (bmp_result == null)
            return null;


        // Apply the EXIF rotation
        if ( rt ) {


            Matrix matrix = new Matrix();

            if (rotationInDegrees != 0f) {
                matrix.preRotate(rotationInDegrees);
            }

            Log.i("rrtt", "from uri " + ideal_size + " " + rotationInDegrees);

            if ( rotationInDegrees <= 0){

            }else {
                Log.e("rrtt", "from uri " + ideal_size + " " + rotationInDegrees);

                try {
                    bmp_result = Bitmap.createBitmap(bmp_result, 0, 0, bmp_result.getWidth(), bmp_result.getHeight(), matrix, true);
                }catch (Exception ex){

                }
            }
        }

        // Re-encode as JPEG at quality 70
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp_result.compress(Bitmap.CompressFormat.JPEG, 70, out);
        Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        bmp_result.recycle();


        return decoded;

    }

    /**
     *      Resolve a content Uri to a file path
     * @param contentURI the Uri to resolve
     * @return the file path, or the Uri's own path when there is no cursor, no row or no data column
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = Application.getInstance().getContentResolver().query(contentURI, null, null, null, null);
        // With no cursor, the Uri's own path is used as the file path.
        if (cursor == null) { // Source is Dropbox or other similar local file path
            return contentURI.getPath();
        } else {
            boolean found = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String     result =  found && idx >= 0 ? cursor.getString(idx) : contentURI.getPath();
            cursor.close();
            return result;
        }
    }



    private Bitmap decodeSampledBitmapFromPath( String path , List<Integer> req_width_and_height){

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        //Calculate inSampleSize   based on RequiredWidth and RequiredHeight
        options.inSampleSize =  calculateInSampleSize(options , req_width_and_height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // The decode itself is done by decodeFile, which picks its own power-of-two scale from the
        // required width and height.
        return  decodeFile(new File(path) , req_width_and_height.get(0), req_width_and_height.get(1));

    }

    /**
     * Doubles scale while halving once more still leaves both sides at or above the requested
     * size, so neither side drops below it when the source is larger. Example: 4000 × 3000 with
     * 1000 × 750 gives scale 2 (2000 × 1500), then 4 (1000 × 750), and stops because 500 < 1000;
     * the result is 1000 × 750. Returns null when the file is not found or cannot be read.
     */
    public static   Bitmap decodeFile(File f,int WIDTH,int HIGHT){
        Bitmap b = null;
        try (FileInputStream bounds = new FileInputStream(f); FileInputStream pixels = new FileInputStream(f)) {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(bounds, null, o);

            int scale = 1;
            while(true){
                if(o.outWidth/scale/2>=WIDTH && o.outHeight/scale/2>=HIGHT){
                    scale*=2;
                }
                else {
                    break;
                }
            }

            //decode with current scale values
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            b = BitmapFactory.decodeStream(pixels, null, o2);


        } catch (IOException e) {}
        return b;
    }



    /**
     *  Calculate The NEW Width And Height For File or Resource
     * @param width_and_height : is A list with two argument : the first item the first 0 is width and the second 1 is height of image
     * @param Max_Width_Or_Height : it is The Ideal Max Width Or Height of Image (But Calculate Same With View Image On Display Width)!
     * @return A List With 2 Member That the First is Width and the Second is The Height
     */
    private List<Integer> calc_required_Width_and_Height( List < Integer> width_and_height , Integer Max_Width_Or_Height  ){
        int width , height , new_height , new_width;
        List<Integer> result_width_and_height = new ArrayList<>();

        // Calc The Image Width And Height
        width = width_and_height.get(0);  // get IMage Width
        height = width_and_height.get(1); // get Image Height
        // *************************

        // Calc New Width And Height based on Witdth s Display ********************************************
        if (height >= width ) // If The Image Height (=>) The Image Width
        {
            new_width = Max_Width_Or_Height;
            new_height = (height * new_width)/width;

            if (width > new_width ){
                result_width_and_height.add(new_width);
                result_width_and_height.add(new_height);
            }else {
                result_width_and_height.add(width);
                result_width_and_height.add(height);
            }
        }
        else{
            new_height = Max_Width_Or_Height;
            new_width = ( width * new_height )/height;

            if (width > new_width){
                result_width_and_height.add(new_width);
                result_width_and_height.add(new_height);
            }else {
                result_width_and_height.add(width);
                result_width_and_height.add(height);
            }
        }
        // ********************************************************************************************
        return result_width_and_height;
    }


    private Bitmap decodeSampledBitmapFromResource( int res , List<Integer> req_width_and_height){

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(Application.getInstance().getResources(), res , options);

        //Calculate inSampleSize   based on RequiredWidth and RequiredHeight
        options.inSampleSize =  calculateInSampleSize(options , req_width_and_height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(Application.getInstance().getResources(), res , options);

    }

    /**
     * Finds the largest power of two that keeps both halved sides strictly above the request. This
     * is stricter than decodeFile: 4000 × 3000 with 1000 × 750 gives 2 here (2000 × 1500) but 4
     * there.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, List<Integer> req_width_and_height) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No sampling is applied when the image already fits within the requested size on both
        // axes.
        if (height > req_width_and_height.get(1) || width > req_width_and_height.get(0)) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > req_width_and_height.get(1)
                    && (halfWidth / inSampleSize) > req_width_and_height.get(0)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
