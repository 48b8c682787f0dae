/*
 * Damage record for a vehicle, located by area, zone, part and severity ids, with an optional
 * photo, a stage and a version. It can travel as Serializable or as an Android Parcelable;
 * writeToParcel lays fields out in a fixed order that the private Parcel constructor, reached
 * through CREATOR, reads back in the same order. Equality and hashing use only uuid, while isLike
 * compares the four location ids.
 */
package be.valrania.mymove.sdk.service.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import be.valrania.mymove.sdk.enums.KeyzeeDamageStage;

import java.io.Serializable;

public final class KeyzeeDamage implements Serializable, Parcelable {

	private static final long serialVersionUID = 1247454896636858876L;


	private String uuid;

	private Long areaId;

	private Long zoneId;

	private Long partId;

	private Long severityId;

	private KeyzeeDamageStage stage;

	private long version;

	private Bitmap image;

	public KeyzeeDamage() {
	}

	public KeyzeeDamage(String uuid, Long areaId, Long zoneId, Long partId, Long severityId, long version) {
		this.uuid = uuid;
		this.areaId = areaId;
		this.zoneId = zoneId;
		this.partId = partId;
		this.severityId = severityId;
		this.version = version;
	}

	public KeyzeeDamage(Long areaId, Long zoneId, Long partId, Long severityId, Bitmap image) {
		this.areaId = areaId;
		this.zoneId = zoneId;
		this.partId = partId;
		this.severityId = severityId;
		this.image = image;
	}

	public KeyzeeDamage(Long areaId, Long zoneId, Long partId, Long severityId) {
		this.areaId = areaId;
		this.zoneId = zoneId;
		this.partId = partId;
		this.severityId = severityId;
	}

	/**
	 * Must read in exactly the writeToParcel order; a trailing byte of 1 means bitmap data
	 * follows, and any other value means there is no image.
	 */
	private KeyzeeDamage(Parcel source) {
		uuid=source.readString();
		// Reads primitive longs, so the ids always come back non-null.
		areaId=source.readLong();
		zoneId=source.readLong();
		partId=source.readLong();
		severityId=source.readLong();
		version=source.readLong();
		stage=(KeyzeeDamageStage)source.readSerializable();
		if(source.readByte()==(byte)1){
			image=Bitmap.CREATOR.createFromParcel(source);
		}
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public Long getPartId() {
		return partId;
	}

	public void setPartId(Long partId) {
		this.partId = partId;
	}

	public Long getSeverityId() {
		return severityId;
	}

	public void setSeverityId(Long severityId) {
		this.severityId = severityId;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public KeyzeeDamageStage getStage() {
		return stage;
	}

	public void setStage(KeyzeeDamageStage stage) {
		this.stage = stage;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@Override
	public int hashCode() {
		// Uuid-only hash, consistent with equals; a null uuid yields 31.
		return ((this.uuid == null) ? 0 : this.uuid.hashCode()) + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyzeeDamage other = (KeyzeeDamage) obj;
		// Two damages with a null uuid are equal, for example two fresh ones built from ids alone.
		if (this.uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!this.uuid.equals(other.uuid))
			return false;
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		// Each Long id is unboxed, so a null area, zone, part or severity id throws
		// NullPointerException here; all four must be set before parcelling.
		dest.writeLong(areaId);
		dest.writeLong(zoneId);
		dest.writeLong(partId);
		dest.writeLong(severityId);
		dest.writeLong(version);
		dest.writeSerializable(stage);
		// Writes the flag byte, then the bitmap payload, matching the conditional read in the
		// Parcel constructor.
		if(image !=null){
			dest.writeByte((byte)1);
			image.writeToParcel(dest,0);
		}else{
			dest.writeByte((byte)0);
		}
	}

	/**
	 * Tell if the given damage is like this damage
	 */
	public boolean isLike(KeyzeeDamage damage) {
		// All four ids must be non-null on both sides and pairwise equal. For example, area 1,
		// zone 2, part 3, severity 4 matches another damage with the same ids whatever its uuid,
		// image or stage, while a null severity on either side gives false.
		return damage != null &&
				this.areaId != null &&
				damage.areaId != null &&
				damage.areaId.equals(this.areaId) &&
				this.partId != null &&
				damage.partId != null &&
				damage.partId.equals(this.partId) &&
				this.zoneId != null &&
				damage.zoneId != null &&
				damage.zoneId.equals(this.zoneId) &&
				this.severityId != null &&
				damage.severityId != null &&
				damage.severityId.equals(this.severityId);
	}

	/**
	 * Required by the Parcelable contract; createFromParcel delegates to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<KeyzeeDamage> CREATOR = new Parcelable.Creator<KeyzeeDamage>() {
		public KeyzeeDamage createFromParcel(Parcel source) {
			return new KeyzeeDamage(source);
		}

		public KeyzeeDamage[] newArray(int size) {
			return new KeyzeeDamage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
