/*
 * Stores a boxed id fixed at construction, with no setter; it may be null, since the constructor
 * does not check it.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

/**
 * Base of the SDK's own pojos identified by an id. Each subclass gives its own order.
 */
public abstract class SdkPojo implements Serializable, Comparable<SdkPojo> {

	private static final long serialVersionUID = 4178205943519067745L;

	private Long id;

	public SdkPojo(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
