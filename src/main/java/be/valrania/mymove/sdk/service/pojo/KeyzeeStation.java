/*
 * Immutable station pojo that takes its id from KeyzeePojo, so stations compare, sort and hash by
 * id. The constructor fixes name, address, phone, position, radius, time zone, UTC label and the
 * buffer between reservations.
 */
package be.valrania.mymove.sdk.service.pojo;

/**
 * A station where the cars are picked up and put back.
 */
public final class KeyzeeStation extends KeyzeePojo {

	private static final long serialVersionUID = -5437792187044523810L;

	private String name;
	private String address;
	/**
	 * The call center's number for this station.
	 */
	private String phoneNumber;
	/**
	 * Boxed fields filled from primitive constructor arguments, so a station built here never
	 * returns null coordinates.
	 */
	private Double longitude;
	private Double latitude;
	private double radius;
	private String timeZone;
	private String utcLabel;
	private int bufferBetweenReservation;

	/**
	 * Note the order: longitude before latitude.
	 */
	public KeyzeeStation(Long id, String name, String address, String phoneNumber, double longitude, double latitude, double radius, String timeZone,
			String utcLabel, int bufferBetweenReservation) {
		super(id);
		this.name = name;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.longitude = longitude;
		this.latitude = latitude;
		this.radius = radius;
		this.timeZone = timeZone;
		this.utcLabel = utcLabel;
		this.bufferBetweenReservation = bufferBetweenReservation;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}
}
