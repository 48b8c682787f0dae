/*
 * Process-wide singleton that keeps the app config, last user, exclusion list, and the user's
 * vehicles and stations in memory and in files. The lazy getters read a file on first use and keep
 * the value, so later calls skip the disk. File names are derived from the environment, so each
 * environment has its own files. The last user is found through the id stored in the config, and
 * resetUser clears the per-user caches and files before writing the user again as logged out.
 */
package be.valrania.mymove.cache;

import android.content.Context;

import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.pojo.AppConfig;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.pojo.AppUserStations;
import be.valrania.mymove.pojo.AppUserVehicles;
import be.valrania.mymove.sdk.utils.SecurityUtils;
import be.valrania.mymove.utils.AndroidUtils;
import be.valrania.mymove.utils.CacheLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold and cache the most important information for the
 * app.
 *
 */
public class AppCache {

    /**
     * Built once with the first context passed to getInstance; contexts passed later are ignored.
     */
    private static AppCache instance;
    private String APP_VALUE;
    private String USER_DETAILS;
    private String EXCLUSION_LIST;
    private String USER_VEHICLE;
    private String USER_STATION;

    // Config of the app
    private AppConfig appConfig;

    // Connected user
    private AppUser appUser;

    // Exclusion list
    private List<String> exclusionList;

    // List of stations for user
    private AppUserStations appUserStations;

    //List of vehicle for user
    private AppUserVehicles appUserVehicles;

    private Context ctx;

    private AppCache(Context ctx) {
        this.ctx = ctx;
        init();
    }

    /**
     * Reads KeyzeeApplication.ENV, so the first getInstance must come after the application's
     * onCreate has set it, because the names are fixed here for the instance's life.
     */
    private void init() {
        APP_VALUE = SecurityUtils.computeFileNameSHA512(KeyzeeApplication.ENV + "_appdetails.myove");
        USER_DETAILS = SecurityUtils.computeFileNameSHA512(KeyzeeApplication.ENV + "_userdetails.myove");
        EXCLUSION_LIST = SecurityUtils.computeFileNameSHA512(KeyzeeApplication.ENV + "exclusionList");
        USER_VEHICLE = SecurityUtils.computeFileNameSHA512(KeyzeeApplication.ENV + "_user_vehicle.myove");
        USER_STATION = SecurityUtils.computeFileNameSHA512(KeyzeeApplication.ENV + "_user_station.myove");
    }

    public static AppCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppCache(ctx);
        }

        return instance;
    }

    private AppUser getUser(Long userId) {

        AppUser result = null;
        // User files are named by the id followed by the hashed suffix; for example, id 42 gives
        // "42" plus USER_DETAILS. A missing file gives null.
        String fileName = userId + USER_DETAILS;

        if ((userId != null) && CacheLoader.fileExist(ctx, fileName)) {
            result = (AppUser) AndroidUtils.readObjectFile(ctx, fileName);
        }

        return result;
    }

    private void saveUser(AppUser userToSave) {
        if (userToSave != null) {
            // Writes on the calling thread, unlike the config save.
            AndroidUtils.writeObjectFile(ctx, userToSave.getId() + USER_DETAILS, userToSave);
        }
    }

    public AppUser getLastUser() {
        if (appUser == null) {
            // A null result is not kept, so the next call reads from the config and the file
            // again.
            appUser = getUser(getAppConfig().getLastUserIdConnected());
        }
        return appUser;
    }

    public void saveLastUser(AppUser userToSave) {
        if (userToSave != null) {
            this.appUser = userToSave;
            // The config write runs on its own thread, while saveUser then writes the user file at
            // once.
            getAppConfig().setLastUserIdConnected(this.appUser.getId());
            saveAppConfig();
            saveUser(appUser);
        }
    }

    public List<String> getExclusionList() {
        if (exclusionList == null) {
            if (CacheLoader.fileExist(ctx, EXCLUSION_LIST)) {
                // A missing file yields a new empty list, which is kept in memory but not written
                // until saveExclusionList.
                exclusionList = (ArrayList<String>) AndroidUtils.readObjectFile(ctx, EXCLUSION_LIST);
            } else {
                exclusionList = new ArrayList<String>();
            }
        }
        return exclusionList;
    }

    public void saveExclusionList(final List<String> exclusionList) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread writes the same list object it was given; the cached exclusionList
                // field is not changed here.
                AndroidUtils.writeObjectFile(ctx, EXCLUSION_LIST, exclusionList);
            }
        });
        t.start();
    }

    public AppUserVehicles getUserVehicles(AppUser user) {
        if (appUserVehicles == null) {
            // The name hashes the id together with the already hashed USER_VEHICLE. The result is
            // cached until resetUser clears it or setUserVehicles changes it.
            String encryptedFileName = SecurityUtils.computeFileNameSHA512(user.getId() + USER_VEHICLE);
            if (CacheLoader.fileExist(ctx, encryptedFileName)) {
                appUserVehicles = (AppUserVehicles) AndroidUtils.readObjectFile(ctx, encryptedFileName);
            }
        }
        return appUserVehicles;
    }

    public void saveUserVehicles(final AppUser user, final AppUserVehicles appUserVehicles) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String encryptedFileName = SecurityUtils.computeFileNameSHA512(user.getId() + USER_VEHICLE);
                // Writes to the name getUserVehicles reads but leaves the cached field alone;
                // setUserVehicles changes that.
                AndroidUtils.writeObjectFile(ctx, encryptedFileName, appUserVehicles);
            }
        });
        t.start();
    }

    public AppUserStations getUserStations(AppUser user) {
        if (appUserStations == null) {
            // Once read, the stations stay cached whatever user is passed later, until resetUser
            // or setAppUserStations replaces them.
            String encryptedFileName = SecurityUtils.computeFileNameSHA512(user.getId() + USER_STATION);
            if (CacheLoader.fileExist(ctx, encryptedFileName)) {
                appUserStations = (AppUserStations) AndroidUtils.readObjectFile(ctx, encryptedFileName);
            }
        }
        return appUserStations;
    }

    public void saveUserStations(final AppUser user, final AppUserStations appUserStations) {

        // Unlike the vehicle save, this writes on the calling thread.
        String encryptedFileName = SecurityUtils.computeFileNameSHA512(user.getId() + USER_STATION);
        AndroidUtils.writeObjectFile(ctx, encryptedFileName, appUserStations);
    }

    public void saveAppConfig() {
        // If the config was never loaded, a new default one is written in place of the file's
        // content rather than the file being read first.
        if (appConfig == null) {
            appConfig = new AppConfig();
        }

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread writes appConfig as it stands when the thread runs, not as it stood
                // when saveAppConfig was called.
                AndroidUtils.writeObjectFile(ctx, APP_VALUE, appConfig);
            }
        })).start();
    }

    public AppConfig getAppConfig() {
        if (appConfig == null) {
            if (CacheLoader.fileExist(ctx, APP_VALUE)) {
                appConfig = (AppConfig) AndroidUtils.readObjectFile(ctx, APP_VALUE);
            } else {
                appConfig = new AppConfig();
            }
        }
        return appConfig;
    }

    /**
     * Returns only the cached value, with no file read, unlike getUserVehicles(AppUser).
     */
    public AppUserVehicles getUserVehicles() {
        return appUserVehicles;
    }

    public void setUserVehicles(AppUserVehicles appUserVehicles) {
        this.appUserVehicles = appUserVehicles;
    }

    public AppUserStations getAppUserStations() {
        return appUserStations;
    }

    public void setAppUserStations(AppUserStations appUserStations) {
        this.appUserStations = appUserStations;
    }

    /**
     * True for null or empty text; it uses no cache state.
     */
    public boolean check(String string) {
        return ((string == null) || (string.length() == 0));
    }

    public void resetUser() {
        // appUser must already be set, or this line throws. The station file is kept, the cached
        // vehicles and stations go, and saveLastUser writes the config and the user file again,
        // now marked as not logged.
        this.appUser.setLogged(false);
        this.appUserVehicles = null;
        this.appUserStations = null;
        AndroidUtils.removeFile(ctx, APP_VALUE);
        AndroidUtils.removeFile(ctx, EXCLUSION_LIST);
        AndroidUtils.removeFile(ctx, SecurityUtils.computeFileNameSHA512(appUser.getId() + USER_VEHICLE));
        this.saveLastUser(appUser);
    }

}
