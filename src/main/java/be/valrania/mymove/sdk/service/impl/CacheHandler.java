/*
 * Keeps one shared cache for the SDK: in-memory copies of the current user, account, FAQ list,
 * damage definitions and key map, plus serialized copies of each in a per-environment folder under
 * the app's files directory. Each disk file gets the SHA-512-based name that SecurityUtils builds
 * from an identifier, SdkParameter.apiKey and a per-kind suffix. A load therefore finds only what
 * a save wrote with the same user, account, language or credential. Setters never write to disk
 * and loads never fill the fields, so callers move data between the two. Bitmaps are stored
 * separately, under flattened names at the files-directory root.
 */
package be.valrania.mymove.sdk.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;
import be.valrania.mymove.sdk.service.pojo.internal.SdkAccount;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.SecurityUtils;
import be.valrania.mymove.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

final class CacheHandler {


    /** Name of the user file. */
    private static final String SDK_USER = SdkParameter.ENV + "_user.myove";
    /** Name of the Account File. */
    private static final String SDK_ACCOUNT = SdkParameter.ENV + "_account.myove";
    /** Name of the list of FAQ for an account. */
    private static final String SDK_FAQ = SdkParameter.ENV + "_faq.myove";
    /** Name of the damage definition file. */
    private static final String SDK_DAMAGE_DEFINITION = SdkParameter.ENV + "_damage_definition.myove";
    /** Name for the keys. */
    private static final String SDK_KEYS = SdkParameter.ENV + "_keys.myove";

    /** Name of the SDK storage folder. */
    private static final String SDK_STORAGE_NAME_FOLDER = SdkParameter.ENV + "_keyzeeSdk";

    /** Relative path of the SDK storage folder. */
    private static final String SDK_STORAGE_FOLDER = SDK_STORAGE_NAME_FOLDER + File.separator;

    /**
     * In-memory current user, read by getSdkUser and by the no-argument saveSdkKeys; only
     * setSdkUser sets it and clear resets it.
     */
    private SdkUser sdkUser;
    /** Singleton instance. */
    private static CacheHandler instance;
    /**
     * Session values set only through their setters and reset to null by clear; none is filled
     * from disk automatically.
     */
    private SdkAccount sdkAccount;
    private List<KeyzeeFaq> sdkFaqs;
    private KeyzeeDamageDefinitions sdkDamageDefinitions;
    private Map<Long, SdkKey> sdkKeys;

    /** Application context. */
    private Context ctx;

    /**
     * Constructor.
     *
     * @param ctx
     *            The context.
     */
    private CacheHandler(final Context ctx) {
        super();
        // Every file path used later is resolved against this context's files directory, so it is
        // the context from the first successful creation.
        this.ctx = ctx;
    }

    /**
     * General root for the singleton instance of this class.
     *
     * @return the instance
     */
    static CacheHandler getInstance(final Context ctx) {
        // Only the first call with a non-null context creates the instance. Later calls reuse it
        // and ignore their own context; a null context before that gives null.
        if (instance == null) {
            if (ctx != null) {
                instance = new CacheHandler(ctx);
            } else {
                return null;
            }
        }

        // This runs on every call, not only the first, so the SDK folder exists before any read or
        // write relies on it.
        final String path = instance.ctx.getFilesDir().getAbsolutePath() + File.separator + SDK_STORAGE_NAME_FOLDER;
        if (!instance.fileExist(path)) {
            File file = new File(path);
            file.mkdir();
        }
        return instance;
    }

    /**
     * True only for a file that exists and holds at least one byte, so an empty file counts as
     * absent; the path is relative to the files directory, e.g. SDK_STORAGE_FOLDER plus a hashed
     * name.
     */
    public Boolean fileExist(final String path) {
        File file = new File(this.ctx.getFilesDir().getAbsolutePath() + File.separator + path);
        return (file != null && file.exists() && file.length() > 0) ? true : false;
    }

	/*
     * -----------------------------------------------------------------------
	 */
    /*                                 KEY                                   */
    /*
     * -----------------------------------------------------------------------
	 */
    @SuppressWarnings("unchecked")
    public Map<Long, SdkKey> getSdkKeys(final SdkUser user) {
		/*
		 * Key is build with information connected to the person and is
		 * stored on the storage dir
		 */
        final String encryptedFileName = SDK_STORAGE_FOLDER
                + SecurityUtils.computeFileNameSHA512(user.getUser().getId() + SdkParameter.apiKey + SDK_KEYS);
        // The name is hashed from the user id, apiKey and the keys suffix, giving one file per
        // user and API key; user and user.getUser() must be non-null, and null comes back when no
        // non-empty file exists.
        if (fileExist(encryptedFileName)) {
            return (Map<Long, SdkKey>) Utils.readObjectFile(ctx, encryptedFileName);
        }

        return null;
    }

    public void saveSdkKeys() throws KeyzeeException {
        // Persists the in-memory keys under the in-memory user; the overload writes nothing when
        // either is null.
        saveSdkKeys(getSdkUser(), sdkKeys);
    }

    public void saveSdkKeys(final SdkUser user, final Map<Long, SdkKey> keys) throws KeyzeeException {
        // A missing user, inner user or map skips the write without any exception.
        if (user != null && user.getUser() != null && keys != null) {
			/*
			 * Keyzee use a file name SHA-512.
			 */
            String encryptedFileName = SecurityUtils.computeFileNameSHA512(user.getUser().getId() + SdkParameter.apiKey + SDK_KEYS);
            // The hashed name must match the one getSdkKeys(SdkUser) builds, or saved keys will
            // not be found again.
            Utils.writeObjectFile(ctx, SDK_STORAGE_FOLDER + encryptedFileName, keys);
        }
    }

    public Map<Long, SdkKey> getSdkKeys() {
        return sdkKeys;
    }

    public void setSdkKeys(final Map<Long, SdkKey> keys) {
        this.sdkKeys = keys;
    }

	/*
     * -----------------------------------------------------------------------
	 */
    /*                          DMT DAMAGE DEFINITION                        */

    /*
     * -----------------------------------------------------------------------
	 */
    @SuppressWarnings("unchecked")
    public KeyzeeDamageDefinitions getSdkDamageDefinitions(final SdkUser user, final SdkAccount sdkAccount) {
        // Filed per display language and per account id, so switching language or account reads
        // another file and gives null until it is saved; user, its language and the account id
        // must be non-null.
        final String encryptedFileName = SDK_STORAGE_FOLDER + SecurityUtils.computeFileNameSHA512(
                user.getUser().getLanguage().getDisplayLanguage() + SdkParameter.apiKey + SDK_DAMAGE_DEFINITION + sdkAccount.getId().longValue());
        if (fileExist(encryptedFileName)) {
            return (KeyzeeDamageDefinitions) Utils.readObjectFile(ctx, encryptedFileName);
        }
        return null;
    }

    public void saveSdkDamageDefinitions(final SdkUser user, final SdkAccount sdkAccount, final KeyzeeDamageDefinitions damageDefinition)
            throws KeyzeeException {
		/*
		 * Keyzee use a file name.
		 */
        String encryptedFileName = SecurityUtils.computeFileNameSHA512(
                user.getUser().getLanguage().getDisplayLanguage() + SdkParameter.apiKey + SDK_DAMAGE_DEFINITION + sdkAccount.getId().longValue());
        // Uses the same name as getSdkDamageDefinitions(user, account); with no null check here, a
        // null argument fails before anything is written.
        Utils.writeObjectFile(ctx, SDK_STORAGE_FOLDER + encryptedFileName, damageDefinition);

    }

    public KeyzeeDamageDefinitions getSdkDamageDefinitions() {
        return sdkDamageDefinitions;
    }

    public void setSdkDamageDefinitions(final KeyzeeDamageDefinitions sdkDamageDefinitions) {
        this.sdkDamageDefinitions = sdkDamageDefinitions;
    }

	/*
     * -----------------------------------------------------------------------
	 */
    /*                                 FAQ                                   */
    /*
     * -----------------------------------------------------------------------
	 */
    @SuppressWarnings("unchecked")
    public List<KeyzeeFaq> getSdkFaqs(final SdkUser user, final SdkAccount sdkAccount) {
        // Same naming rule as the damage definitions but with the FAQ suffix: one file per
        // language and account.
        final String encryptedFileName = SDK_STORAGE_FOLDER + SecurityUtils.computeFileNameSHA512(
                user.getUser().getLanguage().getDisplayLanguage() + SdkParameter.apiKey + SDK_FAQ + sdkAccount.getId().longValue());
        if (fileExist(encryptedFileName)) {
            return (List<KeyzeeFaq>) Utils.readObjectFile(ctx, encryptedFileName);
        }
        return null;
    }

    public void saveSdkFaqs(final SdkUser user, final SdkAccount sdkAccount, final List<KeyzeeFaq> faqs) throws KeyzeeException {
		/*
		 * Keyzee use a file name.
		 */
        String encryptedFileName = SecurityUtils
                .computeFileNameSHA512(user.getUser().getLanguage().getDisplayLanguage() + SdkParameter.apiKey + SDK_FAQ + sdkAccount.getId().longValue());
        Utils.writeObjectFile(ctx, SDK_STORAGE_FOLDER + encryptedFileName, faqs);
    }

    public List<KeyzeeFaq> getSdkFaqs() {
        return sdkFaqs;
    }

    public void setSdkFaqs(final List<KeyzeeFaq> faqs) {
        this.sdkFaqs = faqs;
    }

	/*
     * -----------------------------------------------------------------------
	 */
    /*                              ACCOUNT                                  */
    /*
     * -----------------------------------------------------------------------
	 */
    public SdkAccount getSdkAccount(final Long accountId) {
        // Accounts are keyed by account id alone, not by user, so every user who loads the same id
        // gets the same cached account; accountId must be non-null.
        final String encryptedFileName = SDK_STORAGE_FOLDER + SecurityUtils.computeFileNameSHA512(accountId.longValue() + SdkParameter.apiKey + SDK_ACCOUNT);
        if (fileExist(encryptedFileName)) {
            return (SdkAccount) Utils.readObjectFile(ctx, encryptedFileName);
        }
        return null;
    }

    public void saveSdkAccount(final SdkAccount sdkAccount) throws KeyzeeException {
		/*
		 * Keyzee use a file name.
		 */
        String encryptedFileName = SecurityUtils.computeFileNameSHA512(sdkAccount.getId() + SdkParameter.apiKey + SDK_ACCOUNT);
        // Concatenating the Long here and its longValue() in the reader give the same decimal
        // text, e.g. 7 gives "7", so both sides hash the same name.
        Utils.writeObjectFile(ctx, SDK_STORAGE_FOLDER + encryptedFileName, sdkAccount);
    }

    protected SdkAccount getSdkAccount() {
        return sdkAccount;
    }

    protected void setSdkAccount(final SdkAccount sdkAccount) {
        this.sdkAccount = sdkAccount;
    }

	/*
	 * -----------------------------------------------------------------------
	 */
    /* USER */
    /*
     * -----------------------------------------------------------------------
	 */
    public SdkUser getUser(final String credential) {
        // check returns true for a null or empty credential, so such a call returns null without
        // touching the disk.
        if (check(credential)) {
            return null;
        }
		/*
		 * User is store with the credential.
		 */
        final String encryptedFileName = SDK_STORAGE_FOLDER + SecurityUtils.computeFileNameSHA512(SDK_USER + SdkParameter.apiKey + credential);
        // The credential itself goes into the hash, so a stored user is found only with exactly
        // the same credential string.
        if (fileExist(encryptedFileName)) {
            return (SdkUser) Utils.readObjectFile(ctx, encryptedFileName);
        }
        return null;
    }

    public synchronized void saveSdkUser(final SdkUser sdkUser) throws KeyzeeException {
        // The method is synchronized on the shared instance, so concurrent user saves run one at a
        // time; an empty credential returns without writing.
        if (check(sdkUser.getCredential())) {
            return;
        }
		/*
		 * Keyzee use a file name SHA-512. This file is generate with the credential.
		 */
        String encryptedFileName = SecurityUtils.computeFileNameSHA512(SDK_USER + SdkParameter.apiKey + sdkUser.getCredential());
        Utils.writeObjectFile(ctx, SDK_STORAGE_FOLDER + encryptedFileName, sdkUser);
    }

    public SdkUser getSdkUser() {
        return sdkUser;
    }

    public void setSdkUser(final SdkUser user) {
        this.sdkUser = user;
    }

	/*
	 * -----------------------------------------------------------------------
	 * CacheHandler
	 * -----------------------------------------------------------------------
	 */
    /**
     * Clear the cache.
     */
    public void clear() {
		/*
		 * Clear memory. Clear keys.
		 */
        this.sdkUser = null;
        // Only memory is dropped; the files stay, so later loads by id or credential still
        // succeed.
        this.sdkAccount = null;
        this.sdkFaqs = null;
        this.sdkDamageDefinitions = null;
        this.sdkKeys = null;
    }

    /**
     * Cleans the key cache of the given user.
     */
    public boolean cleanKeyCache(final SdkUser user) {
        // Returns false only for a null user; otherwise it reports true whatever the removal did,
        // and it also drops the in-memory key map.
        boolean result = true;
        if (user != null) {
            String encryptedFileName = SecurityUtils.computeFileNameSHA512(user.getUser().getId() + SdkParameter.apiKey + SDK_KEYS);
            // The folder path is passed together with the hashed keys file name, built exactly as
            // in saveSdkKeys.
            Utils.removeFolderContent(this.ctx, this.ctx.getFilesDir().getAbsolutePath() + File.separator + SDK_STORAGE_NAME_FOLDER, true,
                    encryptedFileName);
            sdkKeys = null;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Cleans all cache entries
     */
    public boolean cleanCache() {
        // Always returns true; folder content is removed first, then clear empties the in-memory
        // fields.
        boolean result = true;
        Utils.removeFolderContent(this.ctx, this.ctx.getFilesDir().getAbsolutePath() + File.separator + SDK_STORAGE_NAME_FOLDER, true);
        this.clear();
        return result;

    }

    /**
     * Load a image from the application files.
     *
     * @param urlImage
     * @return the bitmap, or null if it cannot be loaded
     */
    public Bitmap loadBitMap(String urlImage) {
        Bitmap bitMap = null;
        try {
            if (this.ctx != null) {
                // Slashes become underscores so a path-like key maps to one flat file name, e.g.
                // "cars/12/front.png" becomes "cars_12_front.png"; writeBitmap applies the same
                // mapping.
                String fileNameImage = urlImage.replace("/", "_");
                if (fileExist(fileNameImage)) {
                    // Reading goes through an ObjectInputStream because writeBitmap wrote through
                    // an ObjectOutputStream, whose stream header and block framing would otherwise
                    // end up in the image bytes.
                    try (FileInputStream fis = ctx.openFileInput(fileNameImage);
                            ObjectInputStream is = new ObjectInputStream(fis)) {
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        IOUtils.copy(is, byteStream);
                        byte[] bitmapBytes = byteStream.toByteArray();
                        // Decode the byte stream to a bitMap.
                        bitMap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                    }
                }
            }
        } catch (Exception e) {
            // I/O and stream errors are printed and swallowed, so the caller only sees null;
            // decodeByteArray also yields null for bytes it cannot decode.
            e.printStackTrace();
        }
        return bitMap;
    }

    /**
     * Write bitmap, with key
     *
     * @param urlImage
     * @param bitMap
     * @return the name of the file were stock the bitMap
     */
    public String writeBitmap(String urlImage, Bitmap bitMap) {
        if (bitMap != null && ctx != null) {
            try {
                String fileName = urlImage.replace("/", "_");
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect and loadBitMap gets back the
                // same pixels.
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
                byte[] bitmapBytes = byteStream.toByteArray();

                // MODE_PRIVATE replaces any existing file of that name; the flattened name, not
                // the original key, is returned.
                try (FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
                        ObjectOutputStream os = new ObjectOutputStream(fos)) {
                    os.write(bitmapBytes, 0, bitmapBytes.length);
                }
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null means no bitmap, no context, or a failed write.
        return null;
    }

    /**
     * True means "nothing usable": the string is null or has length zero.
     */
    boolean check(String string) {
        if (string == null || string.length() == 0) {
            return true;
        }
        return false;
    }

}
