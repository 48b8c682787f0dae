package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

/**
 * This class represents the id of the transaction 
 * to update for the virtual key
 */
public final class SdkVirtualKeyModificationTransaction implements Serializable {
	private static final long serialVersionUID = -2492096340967926197L;
	
	private String lastUploadedTransaction;
	
	/**
	 * The last uploaded transaction is kept as a String, unlike the long transactionId in
	 * SdkTransaction.
	 */
	public SdkVirtualKeyModificationTransaction(String lastUploadedTransaction){
		this.lastUploadedTransaction = lastUploadedTransaction;
	}

	public String getLastUploadedTransaction() {
		return lastUploadedTransaction;
	}
}
