/*
 * A mapsforge PointOfInterest subtype built from an id, coordinates, name and category, all passed
 * unchanged to the superclass constructor.
 */
package ir.lanrevex.mashhadoffline.Extra;

import org.mapsforge.poi.storage.PoiCategory;
import org.mapsforge.poi.storage.PointOfInterest;

public class LocationSearchObject extends PointOfInterest
{

	public LocationSearchObject(long id, double latitude, double longitude, String name, PoiCategory category)
	{
		super( id, latitude, longitude, name, category );
	}

}
