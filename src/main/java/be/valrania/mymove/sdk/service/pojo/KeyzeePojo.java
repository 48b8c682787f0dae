/*
 * Abstract base whose only state is the server id. compareTo, equals and hashCode all work from
 * that id alone, so subclasses that add fields still compare and hash by id.
 */
package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;

/**
 * Base of the pojos the server identifies by an id. Two pojos of the same class with the same id
 * are equal, and lists sort by id, a null id first.
 */
public abstract class KeyzeePojo implements Serializable, Comparable<KeyzeePojo> {

	private static final long serialVersionUID = -2853129718934660713L;

	private Long id;

	protected KeyzeePojo(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	@Override
	public int compareTo(KeyzeePojo o) {
		if (id == null) {
			return o.id == null ? 0 : -1;
		}
		return o.id == null ? 1 : id.compareTo(o.id);
	}

	@Override
	public int hashCode() {
		// Equal ids give equal hashes: a null id hashes to 31 and id 5 to 36.
		return 31 + ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so two different subclasses with the same id are not
		// equal, even though compareTo returns 0 for them.
		if (getClass() != obj.getClass())
			return false;
		KeyzeePojo other = (KeyzeePojo) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
}
