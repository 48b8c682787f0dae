/*
 * Each damage record is fixed by its constructor and only read back through getters. Its uuid is
 * the identity SdkKey matches when merging, so two records with the same uuid stand for the same
 * damage. transactionUuid ties a record to the check that reported it, and operation with stage
 * says what the SDK does with it next.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import be.valrania.mymove.sdk.enums.KeyzeeDamageStage;
import be.valrania.mymove.sdk.enums.internal.SdkDamageOperation;

import java.io.Serializable;

/**
 * A damage of the car as the SDK keeps it: where it was learned (server, module or a new check)
 * and what is to be done with it.
 */
public final class SdkDamage implements Serializable {
	private static final long serialVersionUID = 2748843357219012936L;

	/**
	 * For damages SdkKey builds itself, this is copied from KeyzeeDamage.getVersion.
	 */
	private long version;
	private String uuid;
	private String transactionUuid;
	private SdkDamageOperation operation;
	private KeyzeeDamageStage stage;
	/**
	 * The four ids are boxed and may be null; the constructor stores whatever it is given without
	 * checking.
	 */
	private Long areaId;
	private Long zoneId;
	private Long partId;
	private Long severityId;

	public SdkDamage(long version, String uuid, String transactionUuid, SdkDamageOperation operation, KeyzeeDamageStage stage, Long areaId,
			Long zoneId, Long partId, Long severityId) {
		this.version = version;
		this.uuid = uuid;
		this.transactionUuid = transactionUuid;
		this.operation = operation;
		this.stage = stage;
		this.areaId = areaId;
		this.zoneId = zoneId;
		this.partId = partId;
		this.severityId = severityId;
	}

	public long getVersion() {
		return version;
	}

	public String getUuid() {
		return uuid;
	}

	public String getTransactionUuid() {
		return transactionUuid;
	}

	public SdkDamageOperation getOperation() {
		return operation;
	}

	public Long getAreaId() {
		return areaId;
	}

	public Long getZoneId() {
		return zoneId;
	}

	public Long getPartId() {
		return partId;
	}

	public Long getSeverityId() {
		return severityId;
	}
}
