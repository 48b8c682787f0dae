/*
 * Holds one transaction's numeric id, three file strings, a sync flag and a list of images to
 * upload, all mutable through setters. Both constructors start with an empty image list. The copy
 * constructor takes the id, file strings and flag from another transaction but not its images.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents ronde sheet info from the car.
 */
public class SdkTransaction implements Serializable {
	private static final long serialVersionUID = -7367940357581634535L;
	
	/**
	 * A primitive long, so it is 0 until set.
	 */
	private long transactionId;
	
	private String fileRead;
	private String fileClean;
	private String fileWrite;
	
	private List<String> imageToUpload;
	
	private boolean isSynch;
	
	public SdkTransaction() {
		this.imageToUpload = new ArrayList<>();
	}

	/**
	 * The argument must be non-null, since its fields are read directly. The copy gets a new empty
	 * list, so images queued on the source are not carried over and later additions to either list
	 * stay separate.
	 */
	public SdkTransaction(SdkTransaction transaction) {
		this.transactionId = transaction.transactionId;
		this.fileRead = transaction.fileRead;
		this.fileClean = transaction.fileClean;
		this.fileWrite = transaction.fileWrite;
		this.isSynch = transaction.isSynch;
	
		this.imageToUpload = new ArrayList<>();
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	public String getFileRead() {
		return fileRead;
	}

	public void setFileRead(String fileRead) {
		this.fileRead = fileRead;
	}

	public String getFileWrite() {
		return fileWrite;
	}

	public void setFileWrite(String fileWrite) {
		this.fileWrite = fileWrite;
	}

	public List<String> getImageToUpload() {
		return imageToUpload;
	}

	/**
	 * Stores the given list reference itself, so later changes made by the caller show here; null
	 * is accepted.
	 */
	public void setImageToUpload(List<String> imageToUpload) {
		this.imageToUpload = imageToUpload;
	}

	public boolean isSynch() {
		return isSynch;
	}

	public void setSynch(boolean isSynch) {
		this.isSynch = isSynch;
	}

	public String getFileClean() {
		return fileClean;
	}

	public void setFileClean(String fileClean) {
		this.fileClean = fileClean;
	}
}
