/*
 * Static helpers for the map and UI code: a great-circle distance between GeoPoints, a Mercator
 * scale that fits a bounding box into a view, marker and logo lookups that match a place name
 * against string resources, a confirm-then-send SMS dialog, keyboard hiding and a pixel-to-dp
 * conversion. The methods share no state of their own. The logo lookups and the SMS launch read
 * the static Application.applicationContext, so it must be set before they run.
 */
package ir.lanrevex.mashhadoffline.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.mashhadoffline.R;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;

public class Helper {


    /**
     * Uses the haversine formula on a sphere. Degrees become radians by multiplying by π/180. For
     * example, two equator points 1° of longitude apart give dLon ≈ 0.017453, a ≈ 0.0000762 and c
     * ≈ 0.017453, so the result is about 111195 m.
     */
    public static   double distance_in_meter(GeoPoint latlong1 , GeoPoint latlong2){

        // This is the mean Earth radius in meters, and the result uses the same unit. Changing it
        // rescales every distance returned.
        double R=6371000;
        double dLat = (latlong1.getLatitude() - latlong2.getLatitude())* Math.PI / 180;
        double dLon = (latlong1.getLongitude() - latlong2.getLongitude())* Math.PI / 180;
        // a is the squared half-chord between the points. The two latitude cosines shrink the
        // longitude term toward the poles, where a degree of longitude covers less ground.
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(latlong1.getLatitude()* Math.PI / 180) * Math.cos(latlong2.getLatitude()* Math.PI / 180) * Math.sin(dLon/2) * Math.sin(dLon/2);
        // c is the central angle in radians between the two points, so R × c is the arc length
        // in meters.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return R * c;

    }

    /**
     * Shows a confirm dialog, and only the positive button launches a messaging app with the
     * number and body filled in. Any exception thrown while the dialog is built or shown is
     * swallowed. In that case no dialog appears and the caller gets no error.
     */
    public static void viasms(Context context, final String body, final String number ){
        try {
            new MaterialDialog.Builder(context)
                    .title(R.string.send_titele)
                    .content(R.string.send_desc)
                    .titleGravity(GravityEnum.END)
                    .contentGravity(GravityEnum.END)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // ACTION_SENDTO with an smsto: URI targets apps that send messages.
                            // The number is appended exactly as given.
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                            smsIntent.putExtra("sms_body", body);
                            // NEW_TASK is required because the next line starts the activity from
                            // the application context rather than from an Activity.
                            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Application.applicationContext.startActivity(smsIntent);
                        }
                    })
                    .show();
        }catch (Exception ex){}
    }

    /**
     * Returns a scale factor, where 1 means the whole world spans Tile.SIZE pixels, at which the
     * box fits inside width × height. dx and dy are the box extents in projected x/y units, so
     * Tile.SIZE × dx is the box width in pixels at scale 1. For example, if dx is 1/1024 of the
     * world, zx is width × 1024 / Tile.SIZE. Taking the smaller of zx and zy lets the tighter axis
     * decide, so both sides fit. A box with zero extent divides by zero and gives Infinity.
     */
    public static double scaleForBounds(final BoundingBox bbox, final int width, int height) {
        // get x,y extents
        double minx = MercatorProjection.longitudeToX(bbox.getMinLongitude());
        // The northern edge supplies miny because Mercator y grows southward. The abs() calls
        // below keep both extents positive either way.
        double miny = MercatorProjection.latitudeToY(bbox.getMaxLatitude());
        double dx = Math.abs(MercatorProjection.longitudeToX(bbox.getMaxLongitude()) - minx);
        double dy = Math.abs(MercatorProjection.latitudeToY(bbox.getMinLatitude()) - miny);

        double zx = width / (Tile.SIZE * dx );
        double zy = height / (Tile.SIZE * dy );

        return Math.min(zx, zy);
    }

    /**
     * Returns the CNG marker when the lower-cased name contains the cngen string, and the fuel
     * marker otherwise. Because this is a substring test on a lower-cased name, the resource text
     * has to be lower case to ever match. A null name throws NullPointerException.
     */
    public static int getFuelLogo(String name){
        return name.toLowerCase().contains(Application.applicationContext.getString(R.string.cngen)) ? R.drawable.layer_marker_cng : R.drawable.layer_marker_fuel;
    }

    /**
     * Checks banks in a fixed order and the first hit wins. For each bank, the lower-cased name is
     * tested against the English string, then the unchanged name against the Persian string. A
     * name that contains two banks' strings gets the earlier bank's logo. The English resource
     * strings must be lower case for their tests to match.
     */
    public static int getBankLogo(String name){
        int result = -1;

        if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankshahren))){
            result = R.drawable.bank_shahr;
        }else if( name.contains(Application.applicationContext.getString(R.string.bankshahrfa))){
            result = R.drawable.bank_shahr;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksinaen))){
            result = R.drawable.bank_sina;
        }else if (name.contains(Application.applicationContext.getString(R.string.banksinafa))){
            result =R.drawable.bank_sina;
        }else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktejaraten))){
            result = R.drawable.bank_tejarat;
        }else if(name.contains(Application.applicationContext.getString(R.string.banktejaratfa))){
            result = R.drawable.bank_tejarat;
        }else if ( name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktoseen))){
            result = R.drawable.bank_tose;
        }else if(name.contains(Application.applicationContext.getString(R.string.banktosefa))){
            result = R.drawable.bank_tose;
        }else if ( name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksaderaten))){
            result = R.drawable.bank_saderat;
        }else if( name.contains(Application.applicationContext.getString(R.string.banksaderatfa))){
            result = R.drawable.bank_saderat;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksamanen))){
            result = R.drawable.bank_saman;
        }else if( name.contains(Application.applicationContext.getString(R.string.banksamanfa))){
            result = R.drawable.bank_saman;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksarmayeen))){
            result = R.drawable.bank_sarmaye;
        }else if(name.contains(Application.applicationContext.getString(R.string.banksarmayefa))){
            result = R.drawable.bank_sarmaye;
        }else if( name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankpasargaden))){
            result = R.drawable.bank_pasargad;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankpasargadfa))){
            result = R.drawable.bank_pasargad;
        }else if( name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankrefahen))){
            result = R.drawable.bank_refah;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankrefahfa))){
            result = R.drawable.bank_refah;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankresalaten))){
            result = R.drawable.bank_resalat;
        }else if( name.contains(Application.applicationContext.getString(R.string.bankresalatfa))){
            result = R.drawable.bank_resalat;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmaskanen))){
            result = R.drawable.bank_maskan;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankmaskanfa))){
            result = R.drawable.bank_maskan;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmellaten))){
            result = R.drawable.bank_mellat;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankmellatfa))){
            result = R.drawable.bank_mellat;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankparsianen))){
            result = R.drawable.bank_parsian;
        }else if( name.contains(Application.applicationContext.getString(R.string.bankparsianfa))){
            result = R.drawable.bank_parsian;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankiranzaminen))){
            result = R.drawable.bank_iranzamin;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankiranzaminfa))){
            result = R.drawable.bank_iranzamin;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankkarafarinen))){
            result = R.drawable.bank_karafarin;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankkarafarinfa))){
            result = R.drawable.bank_karafarin;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankkeshavarzien))){
            result = R.drawable.bank_keshavarzi;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankkeshavarzifa))){
            result = R.drawable.bank_keshavarzi;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankeghtesaden))){
            result = R.drawable.bank_eghtesad;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankeghtesadfa))){
            result = R.drawable.bank_eghtesad;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankgardeshen))){
            result = R.drawable.bank_gardeshgari;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankgardeshfa))){
            result = R.drawable.bank_gardeshgari;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankghavaminen))){
            result = R.drawable.bank_ghavamin;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankghavaminfa))){
            result = R.drawable.bank_ghavamin;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankansaren))){
            result = R.drawable.bank_ansar;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankansarfa))){
            result = R.drawable.bank_ansar;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankayandeen))){
            result = R.drawable.bank_ayande;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankayandefa))){
            result = R.drawable.bank_ayande;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankdayen))){
            result = R.drawable.bank_day;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankdayfa))){
            result = R.drawable.bank_day;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksepahen))){
            result = R.drawable.bank_sepah;
        }else if(name.contains(Application.applicationContext.getString(R.string.banksepahfa))){
            result = R.drawable.bank_sepah;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankposten))){
            result = R.drawable.bank_post;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankpostfa))){
            result = R.drawable.bank_post;
        }else if(name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmellien))){
            result = R.drawable.bank_melli;
        }else if(name.contains(Application.applicationContext.getString(R.string.bankmellifa))){
            result = R.drawable.bank_melli;
        }
        // Stays -1 when no string matched, so callers must check for -1 before using the value as
        // a drawable id.
        return result;
    }

    /**
     * A null view is ignored. Otherwise the keyboard is hidden from the window the view is
     * attached to, but only when the input method manager reports it is active. Flags 0 requests
     * the hide with no extra conditions.
     */
    public static void hideKeyboard(View view){
        if(view != null) {
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * Divides pixels by densityDpi / 160 (DENSITY_DEFAULT). For example, 300 px on a 480 dpi
     * screen is 300 / 3 = 100 dp. The float cast matters: with integer division, a 240 dpi ratio
     * of 1.5 would become 1.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
