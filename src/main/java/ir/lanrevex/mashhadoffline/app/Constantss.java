/*
 * Shared static settings: preference and file names, search-mode codes, animation speeds, a
 * routing download address, required free-space figures and the dialog gravity, plus a helper that
 * shows a short toast.
 */
package ir.lanrevex.mashhadoffline.app;

import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;

public class Constantss
{

	public static String KEY_APP_PREFERENCES_NAME = "mashhadOfflineUserInfo";
	public static String GOOGLE_DRIVE_MAP_FILE_NAME = "mashhad_offline.db";

	public static final String POI_FILE_NAME = "iran.poi";

	/**
	 * Search-mode codes 0 to 3, with SEARCH_MODE_SHOW_CATEGORY and SEARCH_MODE_ROUTING below,
	 * meant to be passed under the SEARCH_MODE key.
	 */
	public static final int SEARCH_MODE_DEFAULT = 0;
	public static final int SEARCH_MODE_NEARBY = 1;

	public static final double free_space_needed_for_map = 200000000;
	public static final double free_space_needed_for_routing = 450000000;

	/**
	 * Not final, unlike most neighbours, so any code can change the gravity every later reader
	 * sees.
	 */
	public static GravityEnum AppGravity = GravityEnum.END;

	public static final String ROUTING_STATUS = "ROUTING_STATUS";


	public static final int animateToSpeed = 300;
	public static final int animateToSpeedforRouting = 800;


	public static final String routingFilePath = "http://dl.mapfiles.example/routingData/iran-gh.zip";

	public static final String MAP_FILE_DIR = "mashhadOffline";
	public static final String MAP_FILE_NAME = "meshad";
	public static final String ROUT_FOLDER_NAME = "iran-gh";

	public static void logUser(String message)
	{
		// Uses the app-wide context in Application.applicationContext rather than a caller's
		// context; Android toasts must be shown from a thread with a Looper, normally the main
		// thread.
		Toast.makeText( Application.applicationContext, message, Toast.LENGTH_SHORT ).show();
	}


	public static final String SEARCH_MODE = "mode";
	public static final int SEARCH_MODE_SHOW_CATEGORY = 2;
	public static final int SEARCH_MODE_ROUTING = 3;
}
