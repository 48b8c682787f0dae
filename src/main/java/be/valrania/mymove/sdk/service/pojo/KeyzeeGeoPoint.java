/*
 * Mutable position in degrees with GPS fix details. The two-argument constructor sets only the
 * coordinates and leaves age, satellite count and quality at zero.
 */
package be.valrania.mymove.sdk.service.pojo;

/**
 * A position in degrees, read from the car's GPS or taken from a station.
 */
public final class KeyzeeGeoPoint {

	/**
	 * Primitive doubles, so an unset coordinate reads 0.0 rather than null, unlike
	 * RsVehicleLocation.
	 */
	private double latitude;
	private double longitude;
	private long ageOfGps;
	private int nbrSatelite;
	private int quality;

	/**
	 * Every field stays zero until the setters run.
	 */
	public KeyzeeGeoPoint() {
	}

	public KeyzeeGeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAgeOfGps(long ageOfGps) {
		this.ageOfGps = ageOfGps;
	}

	public void setNbrSatelite(int nbrSatelite) {
		this.nbrSatelite = nbrSatelite;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
