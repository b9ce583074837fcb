package cn.renletix.android.model;

/**
 * A seller's place on the map; lon and lat are in millionths of a degree.
 */
public class SellerInfo {

	public int lon;
	public int lat;
	public String name;
	public String address;

	/**
	 * Longitude comes first, e.g. 114058500 for 114.0585 degrees.
	 */
	public SellerInfo(int lon, int lat, String name, String address) {
		this.lon = lon;
		this.lat = lat;
		this.name = name;
		this.address = address;
	}

}
