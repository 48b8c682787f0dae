/*
 * Immutable account value holding a name and a call-center number on top of the id kept by
 * KeyzeePojo.
 */
package be.valrania.mymove.sdk.service.pojo;

public final class KeyzeeAccount extends KeyzeePojo {

	private static final long serialVersionUID = -406014716806286665L;


	private String name;

	private String callCenterNumber;

	/**
	 * The id goes to KeyzeePojo; no field is validated, so any of them may be null.
	 */
	public KeyzeeAccount(Long id, String name, String callCenterNumber) {
		super(id);
		this.name = name;
		this.callCenterNumber = callCenterNumber;
	}

	public String getName() {
		return name;
	}

	public String getCallCenterNumber() {
		return callCenterNumber;
	}

}
