package be.valrania.mymove.sdk.utils;

import android.content.Context;
import android.util.Log;

import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Utils {
	
	private final static  DateTimeFormatter dtSecurities = DateTimeFormat.forPattern("yyyyMMddHHmm");
	
	public static boolean contains(String result,String toSearch){
		// False when either argument is null. Otherwise a case-insensitive substring test.
		return result != null && toSearch != null ? result.toLowerCase().contains(toSearch.toLowerCase()) : false; 
	}
	
	public static boolean check(String string){
		// True means the string is absent, either null or empty.
		return string == null || string.length() == 0;
	}
	
	/**
	 * a java replace that replace String instead of char
	 * @param String str
	 * @param String search
	 * @param String replace
	 * @return
	 */
	public static String replace(String str, String search, String replace) {
	    // Replaces non-overlapping matches from left to right: ("aaa", "aa", "b") gives "ba".
	    // search must be non-empty, because an empty search makes indexOf return the same position
	    // forever.
	    StringBuffer sb = new StringBuffer();
	    int searchStringPos = str.indexOf(search);
	    int startPos = 0;
	    int searchStringLength = search.length();
	    while (searchStringPos != -1) {
	        sb.append(str.substring(startPos, searchStringPos)).append(replace);
	        startPos = searchStringPos + searchStringLength;
	        searchStringPos = str.indexOf(search, startPos);
	    }
	    sb.append(str.substring(startPos,str.length()));
	    return sb.toString();
	}
	
	public static String getDelayString(int pulse) {
		// Always at least two characters: 5 gives "05", 12 gives "12", and 0 or any negative gives
		// "01".
		return pulse > 9 ? String.valueOf(pulse) : pulse <= 0 ? "01" : "0" + String.valueOf(pulse);
	}
	
	public static DateTime convertToDate(String dateS){
		DateTime date = null;
		// Expects 12 digits with minute precision in the default time zone. Null returns null,
		// while malformed text makes Joda throw IllegalArgumentException.
		if(dateS != null) date = dtSecurities.parseDateTime(dateS);
		return date;
	}
	
	/**
	 * delete the files inside a folder whose path contains fileNameToRemove
	 * @param Context context
	 * @param String pathFolder
	 * @param boolean recursif
	 * @param String fileNameToRemove
	 */
	public static void removeFolderContent(Context context, String pathFolder, boolean recursif, String fileNameToRemove){
		File folder = new File(pathFolder);
		if(folder != null && folder.exists() && folder.isDirectory()){
			for(File file:folder.listFiles()){
				// The test runs on the absolute path, not just the file name. If fileNameToRemove
				// occurs in pathFolder itself, every file in the folder is deleted.
				if(file.getAbsolutePath().contains(fileNameToRemove))file.delete();
			}
		}
	}
	
	/**
	 * delete all content and remove the folder
	 * recursif is not used, subfolders are not emptied
	 * @param Context context
	 * @param String pathFolder
	 * @param boolean recursif
	 */
	public static void removeFolderContent(Context context, String pathFolder, boolean recursif){
		File folder = new File(pathFolder);
		if(folder != null && folder.exists() && folder.isDirectory()){
			for(File file:folder.listFiles()){
				file.delete();
			}
			// Only succeeds when the folder is empty; a non-empty subfolder keeps it, and the
			// false return is ignored.
			folder.delete();
		}
	}
	
	/**
	 * delete a file using the app context
	 * @param Context context
	 * @param String fileName
	 */
	public static void removeFile(final Context context, final String fileName){
		context.deleteFile(fileName);
	}
	
	
	/**
	 * create a binary file
	 * @param Context context
	 * @param String fileName
	 * @param Object object
	 * @throws KeyzeeException 
	 */
	public static void writeObjectFile(Context context, String fileName, Object object) throws KeyzeeException{
		try (FileOutputStream fos = new FileOutputStream(context.getFilesDir().getAbsolutePath() + File.separator + fileName);
		    ObjectOutputStream os = new ObjectOutputStream(fos)) {
		    os.writeObject(object);
		} catch (Exception e) {
			// Every failure, including an object that is not serializable, is reported with this
			// same State.
			throw new KeyzeeException(new State(ErrorCode.ERROR_WRITE_DATA_ON_PHONE));
		}
	}
	
	/**
	 * load an object from a binary file
	 * @param Context context
	 * @param String fileName
	 * @return Object
	 */
	public static Object readObjectFile(Context context, String fileName){
		// Null comes back both for a missing or unreadable file and for a stored null, so callers
		// cannot tell these apart.
		Object object = null;
		try (FileInputStream fis = new FileInputStream(context.getFilesDir().getAbsolutePath() + File.separator + fileName);
		    ObjectInputStream is = new ObjectInputStream(fis)) {
		    object = is.readObject();
	    	} catch (Exception e) {
			LogUtils.addException(e);
	    	}
		return object;
	}
	
	/**
	 * the file is in the from val1#val2#val3...
	 * @param Context context
	 * @param String fileName
	 * @param String[] values
	 */
	public static void writeFile(Context context, String fileName, String...values){
		try {
			FileOutputStream fos; 
			fos = new FileOutputStream(context.getFilesDir().getAbsolutePath()+File.separator+fileName);
			StringBuffer content = new StringBuffer();
			for(String val:values){
				content.append(val+"#");
			}
			// Drops the trailing '#', so ("a", "b") is written as "a#b". With no values the start
			// index is -1, so this throws, and the catch below logs it after the file was already
			// opened.
			content.delete(content.length()-1, content.length());
			fos.write(content.toString().getBytes());
			fos.close(); 
		} catch (Exception e) {
			LogUtils.addException(e);
		}
	}
	
	/**
	 * create an inputStream from a String 
	 * @param String contentFile
	 * @return InputStream
	 */
	public static InputStream createInPutStreamFromString(String contentFile){
		if(contentFile != null){
			try {
				// Null input or an encoding failure returns null.
				return new ByteArrayInputStream(contentFile.getBytes("UTF-8"));
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * Instance method, unlike the rest of this class. Each byte becomes one char, so multi-byte
	 * UTF-8 text is split into separate chars. A missing file yields "".
	 */
	public String readFile(Context context, String fileName){
		Log.d("File", "Read "+fileName);
		FileInputStream fis; 
		String contentFile = ""; 
		try {
		       fis = new FileInputStream(context.getFilesDir().getAbsolutePath()+File.separator+fileName);
		       StringBuffer sB = new StringBuffer();
			    while(true) { 
			    	int ch = fis.read(); 
			       if (ch!=-1) {
			    	   sB.append((char) ch); 
			       } else break; 
			    } 
			    contentFile = sB.toString();
			    fis.close(); 
			 } catch (FileNotFoundException e) { 
				 Log.d("Exception", e.getMessage()); 
			 } catch (IOException e) { 
				 Log.d("Exception", e.getMessage()); 
		} 
		
		return contentFile;
	}
	
}
