/*
 * Sets up process-wide state when the app process starts and offers static helpers that other code
 * calls through the class. onCreate fills the shared static fields: the database handle, contexts,
 * storage paths and the three category tables. It also sets up push notifications, the default
 * fonts and a crash hook that dumps the device log to a file before the previous handler ends the
 * process. The static helpers use applicationContext or getInstance(), both set in onCreate, so
 * they only work after the platform has created this Application. They show toasts, normalize
 * phone numbers to a leading plus form and open external apps or links.
 */
package ir.lanrevex.mashhadoffline.app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import com.onesignal.OneSignal;

import ir.lanrevex.mashhadoffline.NotificationOpenedHandler;
import ir.lanrevex.mashhadoffline.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mapsforge.poi.storage.PointOfInterest;

public class Application extends MultiDexApplication {
    /**
     * Set once in onCreate from DatabaseAdapter.getInstance(this), so it is null until the
     * Application exists.
     */
    public static DatabaseAdapter db;
    /**
     * Not assigned anywhere in this class; whoever fills it owns its contents.
     */
    public static ArrayList<PointOfInterest> searchedPOI;
    /**
     * Category id to localized display name, filled in onCreate by set_categories_hashMap; ids not
     * put there give null from get.
     */
    public static Map<Integer, String> categoryHashMap = new HashMap<>();
    /**
     * Category id to drawable resource id for map markers; it holds fewer ids than
     * categoryOrganized, so get returns null for organized ids with no icon entry, such as 157.
     */
    public static Map<Integer, Integer> categoryIconHashMap = new HashMap<>();
    /**
     * Ordered list of categories; an ArrayList keeps insertion order, so the order of the add
     * calls in set_category_orgnized_hashMap is the order a reader iterating it gets.
     */
    public static ArrayList<ordered_categories> categoryOrganized = new ArrayList<>();
    /**
     * Digits without a plus; NormalizePhoneNumber strips a leading "+" from this field itself if
     * one is ever set.
     */
    public static String CountryCode = "98";
    public static Typeface font;

    /**
     * Not read or written in this class.
     */
    public static boolean appLaunched = false;
    /**
     * Volatile so a value written during onCreate on the main thread is seen by other threads that
     * read it through the static helpers.
     */
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
    /**
     * Both paths are under the shared external storage root and are set at the end of onCreate;
     * they stay null before that.
     */
    public static String appPath;
    public static String backupPath;
    /**
     * Holds the live Application so the static toast helpers can get a Context; written first in
     * onCreate.
     */
    private static Application mInstance = null;

    @Override
    public void onCreate() {
        // super.onCreate must run before resources and getString are used by the table builders
        // below.
        super.onCreate();
        // Set before anything else so that code reached from the calls below can already use
        // getInstance().
        mInstance = this;
        applicationContext = getApplicationContext();
        // Bound to the main looper, so work posted here from any thread runs on the UI thread.
        applicationHandler = new Handler(getApplicationContext().getMainLooper());
        // Passes this Application, which lives for the whole process, so the adapter is not tied
        // to any Activity's lifetime.
        db = DatabaseAdapter.getInstance(this);
          // Builder chain: notifications that arrive while the app is in front are shown as
          // notifications, and taps on them go to NotificationOpenedHandler; init() must be the
          // last call.
          OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();
        // Points each of the four default typeface slots at the same asset font, so widgets that
        // ask for any of those families render with it.
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/koodak.TTF");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/koodak.TTF");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/koodak.TTF");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/koodak.TTF");

        // This wraps the process-wide default handler, so an uncaught exception on any thread
        // goes through handleUncaughtException and then to the previous handler, which ends the
        // process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Runs on the crashing thread, before the previous handler gets the throwable, so
                // the log is written while the process is still alive.
                handleUncaughtException(thread, e);
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, e);
            }
        });
        // The name table is filled first, then the ordered list, then the icons; the three are
        // independent, and each only needs resources to be ready.
        set_categories_hashMap();
        set_category_orgnized_hashMap();
        set_categories_Icon_hashMap();
        // On newer Android versions, access to this root can be limited by storage permissions;
        // these lines only build paths and create no directories.
        String path = Environment.getExternalStorageDirectory().toString();
        // The second argument starts with "/", which File treats as a child path under path,
        // giving root/Android/data/<package>.
        File dir = new File(path, "/Android/data/" + applicationContext.getPackageName());
        File dir2 = new File(path, "/mashhadOffline" );
        appPath = dir.getAbsolutePath();
        backupPath = dir2.getAbsolutePath();

    }


    /**
     * Each entry pairs a category id with its localized name; ids and names repeat those in
     * categoryHashMap, except 1000, which has no entry there, so categoryHashMap.get(1000) is
     * null.
     */
    private void set_category_orgnized_hashMap() {
        categoryOrganized.add(new ordered_categories(30, getString(R.string.Banks)));
        categoryOrganized.add(new ordered_categories(29, getString(R.string.ATMs_and_cash_points)));
        // 1000 also has an icon entry, so of the three tables only the name map lacks it.
        categoryOrganized.add(new ordered_categories(1000, getString(R.string.RestaurantsAndFastFood)));
        categoryOrganized.add(new ordered_categories(33, getString(R.string.Pharmacies)));
        categoryOrganized.add(new ordered_categories(7, getString(R.string.Cafes)));
        categoryOrganized.add(new ordered_categories(9, getString(R.string.Ice_cream_shops)));
        categoryOrganized.add(new ordered_categories(20, getString(R.string.Bus_stations)));

        categoryOrganized.add(new ordered_categories(25, getString(R.string.Car_parks)));
        categoryOrganized.add(new ordered_categories(24, getString(R.string.Fuel_stations)));


        categoryOrganized.add(new ordered_categories(67, getString(R.string.Public_toilets)));
        categoryOrganized.add(new ordered_categories(230, getString(R.string.Bakeries)));
        categoryOrganized.add(new ordered_categories(12, getString(R.string.School_grounds)));
        categoryOrganized.add(new ordered_categories(174, getString(R.string.Parks)));
        categoryOrganized.add(new ordered_categories(14, getString(R.string.Public_libraries)));
        categoryOrganized.add(new ordered_categories(15, getString(R.string.University_campus_or_buildings)));

        categoryOrganized.add(new ordered_categories(58, getString(R.string.temples)));
        categoryOrganized.add(new ordered_categories(11, getString(R.string.Kindergartens)));
        categoryOrganized.add(new ordered_categories(42, getString(R.string.Cinemas)));
        categoryOrganized.add(new ordered_categories(23, getString(R.string.Car_washing_stations)));
        categoryOrganized.add(new ordered_categories(26, getString(R.string.Taxi_stands)));
        categoryOrganized.add(new ordered_categories(31, getString(R.string.Currency_exchange_places)));
        categoryOrganized.add(new ordered_categories(34, getString(R.string.Hospitals)));
        categoryOrganized.add(new ordered_categories(301, getString(R.string.Supermarkets)));
        categoryOrganized.add(new ordered_categories(36, getString(R.string.Dentists)));
        categoryOrganized.add(new ordered_categories(37, getString(R.string.Doctor_practices)));
        categoryOrganized.add(new ordered_categories(53, getString(R.string.Embassies)));
        categoryOrganized.add(new ordered_categories(54, getString(R.string.Fire_stations)));
        categoryOrganized.add(new ordered_categories(59, getString(R.string.Police_stations)));
        categoryOrganized.add(new ordered_categories(61, getString(R.string.Post_offices)));
        categoryOrganized.add(new ordered_categories(71, getString(R.string.Airports)));



        categoryOrganized.add(new ordered_categories(43, getString(R.string.Community_centers)));
        categoryOrganized.add(new ordered_categories(49, getString(R.string.Public_benches)));



        categoryOrganized.add(new ordered_categories(91, getString(R.string.Confectioneries)));
        categoryOrganized.add(new ordered_categories(270, getString(R.string.Green_grocers)));

        categoryOrganized.add(new ordered_categories(168, getString(R.string.Gardens)));
        categoryOrganized.add(new ordered_categories(178, getString(R.string.Sports_centres)));

        categoryOrganized.add(new ordered_categories(180, getString(R.string.Swimming_pools)));
        categoryOrganized.add(new ordered_categories(358, getString(R.string.Soccer)));

        categoryOrganized.add(new ordered_categories(236, getString(R.string.Books)));
        categoryOrganized.add(new ordered_categories(238, getString(R.string.Butchers)));
        categoryOrganized.add(new ordered_categories(239, getString(R.string.Cars)));
        categoryOrganized.add(new ordered_categories(245, getString(R.string.Clothes)));
        categoryOrganized.add(new ordered_categories(246, getString(R.string.Computers)));


        categoryOrganized.add(new ordered_categories(252, getString(R.string.Department_stores)));
        categoryOrganized.add(new ordered_categories(271, getString(R.string.Hairdressers)));
        categoryOrganized.add(new ordered_categories(284, getString(R.string.Mobile_phones)));
        categoryOrganized.add(new ordered_categories(298, getString(R.string.Shoes)));

        categoryOrganized.add(new ordered_categories(375, getString(R.string.Guest_houses)));
        categoryOrganized.add(new ordered_categories(377, getString(R.string.Hotels)));
        categoryOrganized.add(new ordered_categories(379, getString(R.string.Motels)));

        categoryOrganized.add(new ordered_categories(369, getString(R.string.Attractions)));
        categoryOrganized.add(new ordered_categories(380, getString(R.string.Museums)));

        categoryOrganized.add(new ordered_categories(264, getString(R.string.Furniture)));
        categoryOrganized.add(new ordered_categories(256, getString(R.string.Electronics)));
        categoryOrganized.add(new ordered_categories(248, getString(R.string.Convenience)));

        categoryOrganized.add(new ordered_categories(157, getString(R.string.Memorials)));

        categoryOrganized.add(new ordered_categories(65, getString(R.string.Bad_weather_shelters)));
        categoryOrganized.add(new ordered_categories(68, getString(R.string.Town_halls)));
        categoryOrganized.add(new ordered_categories(240, getString(R.string.Car_repairs)));
        categoryOrganized.add(new ordered_categories(241, getString(R.string.Car_parts)));
        categoryOrganized.add(new ordered_categories(47, getString(R.string.Theatres_and_operas)));


        categoryOrganized.add(new ordered_categories(38, getString(R.string.Nursing_homes)));
        categoryOrganized.add(new ordered_categories(39, getString(R.string.Veterinary_clinics)));
        categoryOrganized.add(new ordered_categories(154, getString(R.string.Castles)));
        categoryOrganized.add(new ordered_categories(158, getString(R.string.Monuments)));
        categoryOrganized.add(new ordered_categories(199, getString(R.string.Works)));
        categoryOrganized.add(new ordered_categories(208, getString(R.string.Peak)));
        categoryOrganized.add(new ordered_categories(211, getString(R.string.Spring)));
        categoryOrganized.add(new ordered_categories(371, getString(R.string.Camp_sites)));

    }

    /**
     * Keys are the same category ids used by the other two tables; values are R.drawable ids meant
     * for map markers.
     */
    private void set_categories_Icon_hashMap() {
        categoryIconHashMap.put(30, R.drawable.bank_general);
        categoryIconHashMap.put(29, R.drawable.layer_marker_atm);
        categoryIconHashMap.put(1000, R.drawable.layer_marker_restaurant);

        categoryIconHashMap.put(33, R.drawable.layer_marker_pharmacy);
        categoryIconHashMap.put(7, R.drawable.layer_marker_coffee);
        categoryIconHashMap.put(9, R.drawable.layer_marker_icecream);
        categoryIconHashMap.put(20, R.drawable.layer_marker_busstop);

        categoryIconHashMap.put(25, R.drawable.layer_marker_parking);
        categoryIconHashMap.put(24, R.drawable.layer_marker_fuel);


        categoryIconHashMap.put(67, R.drawable.layer_marker_wc);
        categoryIconHashMap.put(230, R.drawable.layer_marker_bakerye);

        categoryIconHashMap.put(12, R.drawable.layer_marker_school);
        categoryIconHashMap.put(174, R.drawable.layer_marker_park);

        categoryIconHashMap.put(14, R.drawable.layer_marker_library);
        categoryIconHashMap.put(15, R.drawable.layer_marker_university);
        categoryIconHashMap.put(58, R.drawable.layer_marker_mosque);
        categoryIconHashMap.put(11, R.drawable.layer_marker_kindergarden);
        categoryIconHashMap.put(42, R.drawable.layer_marker_cinema);
        categoryIconHashMap.put(23, R.drawable.layer_marker_carwash);
        categoryIconHashMap.put(26, R.drawable.layer_marker_taxi);
        categoryIconHashMap.put(31, R.drawable.layer_marker_sarafi);
        categoryIconHashMap.put(34, R.drawable.layer_marker_hospital);
        categoryIconHashMap.put(301, R.drawable.layer_marker_supermarket);
        categoryIconHashMap.put(36, R.drawable.layer_marker_dentist);
        categoryIconHashMap.put(37, R.drawable.layer_marker_doctor);
        categoryIconHashMap.put(53, R.drawable.layer_marker_embassy);
        categoryIconHashMap.put(54, R.drawable.layer_marker_firefighting);
        categoryIconHashMap.put(59, R.drawable.layer_marker_police);
        categoryIconHashMap.put(61, R.drawable.layer_marker_post);
        categoryIconHashMap.put(71, R.drawable.layer_marker_airport);



        categoryIconHashMap.put(43, R.drawable.layer_marker_conference);
        categoryIconHashMap.put(49, R.drawable.layer_marker_bench);

        categoryIconHashMap.put(91, R.drawable.layer_marker_confectionary);
        categoryIconHashMap.put(270, R.drawable.layer_marker_fruit);
        categoryIconHashMap.put(168, R.drawable.layer_marker_garden);
        categoryIconHashMap.put(178, R.drawable.layer_marker_sport);
        categoryIconHashMap.put(180, R.drawable.layer_marker_swim);
        categoryIconHashMap.put(358, R.drawable.layer_marker_soccer);

        categoryIconHashMap.put(236, R.drawable.layer_marker_book);
        categoryIconHashMap.put(238, R.drawable.layer_marker_butcher);
        categoryIconHashMap.put(239, R.drawable.layer_marker_car);
        categoryIconHashMap.put(245, R.drawable.layer_marker_cloth);
        categoryIconHashMap.put(246, R.drawable.layer_marker_computer);
        // 252 reuses the supermarket marker that 301 also uses, so two categories share one icon.
        categoryIconHashMap.put(252, R.drawable.layer_marker_supermarket);
        categoryIconHashMap.put(271, R.drawable.layer_marker_hair);
        categoryIconHashMap.put(284, R.drawable.layer_marker_mobile);
        categoryIconHashMap.put(298, R.drawable.layer_marker_shoe);

        // 375, 377 and 379 all map to the same hotel drawable.
        categoryIconHashMap.put(375, R.drawable.layer_marker_hotel);
        categoryIconHashMap.put(377, R.drawable.layer_marker_hotel);
        categoryIconHashMap.put(379, R.drawable.layer_marker_hotel);
    }

    /**
     * Each id maps to the string resource named beside it; some ids here, such as 146 to 150 or
     * 217 to 220, appear in neither the ordered list nor the icon map.
     */
    private void set_categories_hashMap() {
        // getString resolves in the current locale at the moment onCreate runs, so the stored
        // names do not follow a later locale change.
        categoryHashMap.put(0, getString(R.string.Restaurants));
        categoryHashMap.put(1, getString(R.string.Food_counter_areas));
        categoryHashMap.put(2, getString(R.string.Fast_food_restaurants));
        categoryHashMap.put(3, getString(R.string.Drinking_water_sources));
        categoryHashMap.put(4, getString(R.string.Public_grills));
        categoryHashMap.put(7, getString(R.string.Cafes));
        categoryHashMap.put(9, getString(R.string.Ice_cream_shops));
        categoryHashMap.put(11, getString(R.string.Kindergartens));
        categoryHashMap.put(12, getString(R.string.School_grounds));
        categoryHashMap.put(14, getString(R.string.Public_libraries));
        categoryHashMap.put(15, getString(R.string.University_campus_or_buildings));
        categoryHashMap.put(20, getString(R.string.Bus_stations));
        categoryHashMap.put(21, getString(R.string.Car_rental_stations));
        categoryHashMap.put(23, getString(R.string.Car_washing_stations));
        categoryHashMap.put(24, getString(R.string.Fuel_stations));
        categoryHashMap.put(25, getString(R.string.Car_parks));
        categoryHashMap.put(26, getString(R.string.Taxi_stands));
        categoryHashMap.put(29, getString(R.string.ATMs_and_cash_points));
        categoryHashMap.put(30, getString(R.string.Banks));
        categoryHashMap.put(31, getString(R.string.Currency_exchange_places));
        categoryHashMap.put(33, getString(R.string.Pharmacies));
        categoryHashMap.put(34, getString(R.string.Hospitals));
        categoryHashMap.put(36, getString(R.string.Dentists));
        categoryHashMap.put(37, getString(R.string.Doctor_practices));
        categoryHashMap.put(38, getString(R.string.Nursing_homes));
        categoryHashMap.put(39, getString(R.string.Veterinary_clinics));
        categoryHashMap.put(41, getString(R.string.Arts_centers));
        categoryHashMap.put(42, getString(R.string.Cinemas));
        categoryHashMap.put(43, getString(R.string.Community_centers));
        categoryHashMap.put(44, getString(R.string.Fountains));
        categoryHashMap.put(47, getString(R.string.Theatres_and_operas));
        categoryHashMap.put(49, getString(R.string.Public_benches));
        categoryHashMap.put(53, getString(R.string.Embassies));
        categoryHashMap.put(54, getString(R.string.Fire_stations));
        categoryHashMap.put(58, getString(R.string.temples));
        categoryHashMap.put(59, getString(R.string.Police_stations));
        categoryHashMap.put(61, getString(R.string.Post_offices));
        categoryHashMap.put(65, getString(R.string.Bad_weather_shelters));
        categoryHashMap.put(67, getString(R.string.Public_toilets));
        categoryHashMap.put(68, getString(R.string.Town_halls));
        categoryHashMap.put(71, getString(R.string.Airports));
        categoryHashMap.put(91, getString(R.string.Confectioneries));
        categoryHashMap.put(92, getString(R.string.Dressmakers));

        categoryHashMap.put(142, getString(R.string.Bus_stops));
        categoryHashMap.put(146, getString(R.string.Living_street));
        categoryHashMap.put(147, getString(R.string.Residential_way));
        categoryHashMap.put(148, getString(R.string.Road));
        categoryHashMap.put(149, getString(R.string.Trunk_way));
        categoryHashMap.put(150, getString(R.string.Highway));
        categoryHashMap.put(154, getString(R.string.Castles));
        categoryHashMap.put(157, getString(R.string.Memorials));
        categoryHashMap.put(158, getString(R.string.Monuments));
        categoryHashMap.put(168, getString(R.string.Gardens));
        categoryHashMap.put(174, getString(R.string.Parks));
        categoryHashMap.put(175, getString(R.string.Pitches));
        categoryHashMap.put(178, getString(R.string.Sports_centres));
        categoryHashMap.put(179, getString(R.string.Stadiums));
        categoryHashMap.put(180, getString(R.string.Swimming_pools));
        categoryHashMap.put(187, getString(R.string.Lighthouses));
        categoryHashMap.put(199, getString(R.string.Works));
        categoryHashMap.put(208, getString(R.string.Peak));
        categoryHashMap.put(211, getString(R.string.Spring));
        categoryHashMap.put(214, getString(R.string.Government));
        categoryHashMap.put(217, getString(R.string.Cities));
        categoryHashMap.put(218, getString(R.string.Towns));
        categoryHashMap.put(219, getString(R.string.Villages));
        categoryHashMap.put(220, getString(R.string.Hamlets));
        categoryHashMap.put(224, getString(R.string.Stations));
        categoryHashMap.put(225, getString(R.string.Stop_positions));
        categoryHashMap.put(230, getString(R.string.Bakeries));
        categoryHashMap.put(236, getString(R.string.Books));
        categoryHashMap.put(238, getString(R.string.Butchers));
        categoryHashMap.put(239, getString(R.string.Cars));
        categoryHashMap.put(240, getString(R.string.Car_repairs));
        categoryHashMap.put(241, getString(R.string.Car_parts));
        categoryHashMap.put(245, getString(R.string.Clothes));
        categoryHashMap.put(246, getString(R.string.Computers));
        categoryHashMap.put(247, getString(R.string.Confectionery_shops));
        categoryHashMap.put(248, getString(R.string.Convenience));
        categoryHashMap.put(252, getString(R.string.Department_stores));
        categoryHashMap.put(256, getString(R.string.Electronics));
        categoryHashMap.put(264, getString(R.string.Furniture));
        categoryHashMap.put(270, getString(R.string.Green_grocers));
        categoryHashMap.put(271, getString(R.string.Hairdressers));
        categoryHashMap.put(279, getString(R.string.Kiosks));
        categoryHashMap.put(282, getString(R.string.Malls));
        categoryHashMap.put(284, getString(R.string.Mobile_phones));
        categoryHashMap.put(291, getString(R.string.Outdoor));
        categoryHashMap.put(298, getString(R.string.Shoes));
        categoryHashMap.put(301, getString(R.string.Supermarkets));
        categoryHashMap.put(345, getString(R.string.Multi));
        categoryHashMap.put(358, getString(R.string.Soccer));
        categoryHashMap.put(369, getString(R.string.Attractions));
        categoryHashMap.put(360, getString(R.string.Swimming));
        categoryHashMap.put(371, getString(R.string.Camp_sites));

        categoryHashMap.put(375, getString(R.string.Guest_houses));
        categoryHashMap.put(377, getString(R.string.Hotels));

        categoryHashMap.put(378, getString(R.string.Information));
        categoryHashMap.put(379, getString(R.string.Motels));
        categoryHashMap.put(380, getString(R.string.Museums));
        categoryHashMap.put(383, getString(R.string.Viewpoints));
    }

    /**
     * Called from the default uncaught handler set in onCreate; it prints the trace to standard
     * error and then writes the log file, ignoring the returned path.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        // Returns null when writing fails; a failure here still lets the previous handler run,
        // since IOExceptions are caught inside.
        extractLogToFile();
    }

    /**
     * Null until the platform has run onCreate.
     */
    public static Application getInstance() {
        return mInstance;
    }

    /**
     * Uses the Application as the Toast context; Toast.makeText needs a thread with a Looper, so
     * off the main thread post through applicationHandler first.
     */
    public static void toast_short(String msg) {
        Toast.makeText(getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast_long(String msg) {
        Toast.makeText(getInstance(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Turns user-typed phone text into a "+" prefixed digit string or returns "" when it cannot.
     * Examples: "0915 123 4567" becomes "+989151234567", "0044 20" becomes "+4420", "989151234567"
     * becomes "+989151234567", and "12ab" becomes "".
     */
    public static String NormalizePhoneNumber(String numberGet) {

        String resultNumber = "";
        try {
            // TextUtils.isEmpty is true for null and "", so both skip all rules and return "".
            if (!TextUtils.isEmpty(numberGet)) {

                // Input already in plus form keeps only digits and plus signs: "+98 (915) 123"
                // becomes "+98915123", with no country-code logic applied.
                if (numberGet.startsWith("+")) {
                    resultNumber = numberGet.replaceAll("[^0-9\\+]", "");
                } else {
                    // Only space, dash, underscore and both parentheses are removed; any other
                    // character, such as a dot or a letter, makes the digits-only test below fail.
                    resultNumber = numberGet.replace(" ", "");
                    resultNumber = resultNumber.replace("-", "");
                    resultNumber = resultNumber.replace("_", "");
                    resultNumber = resultNumber.replace("(", "");
                    resultNumber = resultNumber.replace(")", "");
                    // After stripping, the text must be all digits; "0915.123" keeps its dot,
                    // fails here and yields "".
                    if (TextUtils.isDigitsOnly(resultNumber)) {
                        String filterNumber = resultNumber.replaceAll("[^0-9\\+]", "");
                        // Writes back to the static CountryCode, so a "+98" setting is changed to
                        // "98" for every later call.
                        if (CountryCode.startsWith("+")) {
                            CountryCode = CountryCode.substring(1);
                        }
                        // The order of these tests matters: "00" must be checked before "0", or
                        // "0044" would become "+98044" rather than "+44".
                        if (filterNumber.startsWith("00")) {
                            resultNumber = "+" + filterNumber.substring(2);
                        } else if (filterNumber.startsWith("0")) {
                            // One leading zero is swapped for the country code: "09151234567"
                            // becomes "+98" plus "9151234567".
                            resultNumber = "+" + CountryCode + filterNumber.substring(1);
                        } else if (filterNumber.startsWith(CountryCode)) {
                            // already carries the country code
                            resultNumber = "+" + filterNumber;
                        } else {
                            // Numbers with no prefix get the country code added: "9151234567"
                            // becomes "+989151234567".
                            resultNumber = "+" + CountryCode + filterNumber;
                        }
                    } else {
                        // Reached for any non-digit left after stripping, such as letters.
                        resultNumber = "";
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime exception in the steps above also ends with "".
            resultNumber = "";
        }
        return resultNumber;

    }

    /**
     * Non-static inner class, so each instance holds a reference to the enclosing Application; it
     * can only be built from an instance context, as set_category_orgnized_hashMap does.
     */
    public class ordered_categories {
        private int catId;
        private String catName;
        private int icon = -1;

        public int getCatId() {
            return catId;
        }

        public String getCatName() {
            return catName;
        }

        public int getIcon() {
            return icon;
        }

        /**
         * Package-private, so code outside this package can read entries but cannot create them.
         */
        ordered_categories(int cat, String name) {
            catId = cat;
            catName = name;
        }

    }


    /**
     * Dumps the current logcat buffer to a text file under the external mashhadOffline/LOGS
     * folder, after a short header with the SDK level, device and app version code. Returns the
     * full file path, or null on an IOException.
     */
    private String extractLogToFile() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Asking for this app's own package should find it; if it throws anyway, info stays
            // null and the header shows "(null)".
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
        }
        // Adds the manufacturer in front only when the model text does not already start with it:
        // MODEL "Pixel 3" from "Google" gives "Google Pixel 3". The test is case-sensitive.
        String model = Build.MODEL;
        if (!model.startsWith(Build.MANUFACTURER))
            model = Build.MANUFACTURER + " " + model;

        // The epoch-millisecond string is kept as the name only if building the calendar-based
        // name below throws.
        String fn = System.currentTimeMillis() + "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            // Joins year, month, date, hour, minute and second with underscores, so two crashes in
            // the same second produce the same name and the later one overwrites the file.
            fn = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH) + "_" + calendar.get(Calendar.DATE) + "__" + calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.MINUTE) + "_" + calendar.get(Calendar.SECOND);
        } catch (Exception x) {
            x.printStackTrace();
        }
        fn += ".jpg";
        // Hard-coded folder matching the directory that onCreate stores in backupPath.
        String path = Environment.getExternalStorageDirectory() + "/mashhadOffline/LOGS/";
        String fullName = path + "CrashedOn = " + fn + "_.txt";
        File dir = new File(path);
        // If mkdirs fails, the FileWriter below throws an IOException and the method returns null.
        if (!dir.exists()) dir.mkdirs();
        File file = new File(fullName);

        InputStreamReader reader = null;
        FileWriter writer = null;
        try {
            // "-d" makes logcat dump what is buffered and exit, so the read loop below ends; up to
            // SDK 15 the dump is limited to the listed tags, and "*:s" silences every other tag.
            String cmd = (Build.VERSION.SDK_INT <= 15) ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s" : "logcat -d -v time";
            // Runs a separate logcat process; only its standard output is read, and neither its
            // exit code nor its stderr is checked.
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(process.getInputStream());

            // write output stream
            writer = new FileWriter(file);
            // The header goes in before the log text, so each file starts with three lines of
            // device data.
            writer.write("Android version: " + Build.VERSION.SDK_INT + "\n");
            writer.write("Device: " + model + "\n");
            writer.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");

            // Copies in chunks of up to 10000 chars; read may return fewer, so only n chars are
            // written each pass.
            char[] buffer = new char[10000];
            do {
                int n = reader.read(buffer, 0, buffer.length);
                // -1 means logcat closed its output, which happens once the dump is done.
                if (n == -1)
                    break;
                writer.write(buffer, 0, n);
            } while (true);

            // The reader and writer are closed here only on the success path; the catch below
            // closes whichever was opened when an IOException stops the copy.
            reader.close();
            writer.close();
        } catch (IOException e) {
            // Close failures are ignored, so one failed close cannot stop the other from closing.
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e1) {
                }

            // Callers get null for any IO failure, including a missing directory or a failed exec.
            return null;
        }

        // Path of the file just written, or of the one it overwrote.
        return fullName;
    }


    /**
     * Tries the Instagram app first and falls back to any handler of the plain web profile URL
     * when that app is not installed.
     */
    public static void openInstagram(String username) {
        // The "/_u/" form of the URL is the one passed to the Instagram app through setPackage
        // below.
        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that package cannot handle it, which triggers the
        // fallback.
        instagramIntent.setPackage("com.instagram.android");
        instagramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            applicationContext.startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback has no package set, so the system picks a browser or chooser; if
            // nothing handles it, this second startActivity throws out of the method.
            applicationContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + username)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Starts whatever handles the URL; an ActivityNotFoundException is not caught here and reaches
     * the caller.
     */
    public static void openLink(String urlText) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
        // Needed because applicationContext is not an Activity, and starting an Activity from it
        // without a new task throws.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(browserIntent);
    }

    /**
     * Same as openLink but pinned to one package; if that browser is absent or disabled,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openLinkChrome(String urlText) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setPackage("com.android.chrome");
        applicationContext.startActivity(browserIntent);
    }

    /**
     * Opens a link in a Telegram client if one is installed; if no match is found, or any
     * exception occurs, the call silently does nothing.
     */
    public static void openTelegram(String urlText) {
        try {
            boolean telegramFound = false;
            Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));

            // Lists every activity that can VIEW this URI; the categories and component are added
            // only after this query, so they do not narrow the list.
            List<ResolveInfo> resInfos = applicationContext.getPackageManager().queryIntentActivities(shareIntent, 0);
            for (ResolveInfo info : resInfos) {
                // First pass matches on the activity class name; the break means only the first
                // match in query order is started.
                if (info.activityInfo.name.contains("telegram")) {
                    telegramFound = true;
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                    // shareIntent is changed in place, which is harmless here because each loop
                    // starts at most one activity and then breaks.
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    shareIntent.setComponent(name);
                    applicationContext.startActivity(shareIntent);
                    break;
                }
            }

            // Second pass runs only when no activity name contained "telegram", and matches the
            // listed third-party clients by package name.
            if (!telegramFound) {
                for (ResolveInfo info : resInfos) {
                    // Substring tests on the package name, so any package containing one of these
                    // strings counts as a match.
                    if (info.activityInfo.packageName.contains("mobogram") || info.activityInfo.packageName.contains("felegram") ||
                            info.activityInfo.packageName.contains("persianfox") || info.activityInfo.packageName.contains("telegram.plus")) {
                        ActivityInfo activity = info.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        shareIntent.setComponent(name);
                        applicationContext.startActivity(shareIntent);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens an SMS composer addressed to phone with the body filled in; throws
     * ActivityNotFoundException to the caller when no app handles "smsto:".
     */
    public static void openSMS(String body, String phone) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with an smsto: URI limits the choice to messaging apps, unlike a general SEND
        // intent.
        smsIntent.setData(Uri.parse("smsto:" + phone));
        // "sms_body" is the extra messaging apps read to prefill the message text.
        smsIntent.putExtra("sms_body", body);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(smsIntent);
    }
}
