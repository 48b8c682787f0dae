/*
 * Shows a non-cancelable, paged vehicle-check dialog whose flow and page order depend on the check
 * stage and on whether mileage or fuel entry is shown. Flags are restored from saved state in
 * onCreate, then overridden by any fragment arguments read in onCreateView, which also picks the
 * adapter for the stage. Each page view is built with this dialog and calls back into it through
 * nextStep, addDamage, onCheckValidated and the CheckListener methods, which either move the pager
 * or forward to the outer listener. The back key steps backwards, or cancels once the first page
 * or a locked pager is reached.
 */
package be.valrania.mymove.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.valrania.mymove.activity.KeyController;
import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.adapter.CheckDamagePage;
import be.valrania.mymove.adapter.CheckInformationPage;
import be.valrania.mymove.adapter.CheckPresentationPage;
import be.valrania.mymove.adapter.CheckQuestionPage;
import be.valrania.mymove.adapter.CheckValidationPage;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.components.CustomViewPager;
import be.valrania.mymove.listener.CheckListener;
import be.valrania.mymove.sdk.enums.KeyzeeEnergyType;
import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.utils.AndroidUtils;

import com.viewpagerindicator.LinePageIndicator;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DialogChecks extends DialogFragment implements DialogInterface.OnKeyListener, CheckListener {

    /**
     * Shared base for both page orders; subclasses set nbrPage in their constructor and build each
     * page view in instantiateItem.
     */
    public abstract class CheckPageAdapter extends PagerAdapter {
        protected int nbrPage;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ViewPager pager = (ViewPager) container;
            View view = (View) object;
            // The view itself is the page key returned by instantiateItem, so it can be removed
            // directly.
            pager.removeView(view);
        }

        @Override
        public int getCount() {
            return nbrPage;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes the pager rebuild all pages on
            // notifyDataSetChanged, which is how a newly added damage appears on the damage page.
            return POSITION_NONE;
        }

    }

    /**
     * Check-in order puts the optional information page last, so dropping it only shortens the
     * count.
     */
    public class CheckinPageAdapter extends CheckPageAdapter {

        public static final int DAMAGE_PAGE = 0;
        public static final int PRESENTATION_PAGE = 1;
        public static final int QUESTION_PAGE = 2;
        public static final int VALIDATION_PAGE = 3;
        public static final int INFORMATION_PAGE = 4;

        public CheckinPageAdapter() {
            super();
            // With neither mileage nor fuel shown the information page at index 4 is never
            // reached, since getCount returns 4.
            if (!isShowMileage() && !isShowFuel()) {
                nbrPage = 4;
            } else {
                nbrPage = 5;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = null;
            switch (position) {
                case DAMAGE_PAGE:
                    v = new CheckDamagePage(DialogChecks.this).getView(inflater);
                    break;
                case PRESENTATION_PAGE:
                    v = new CheckPresentationPage(DialogChecks.this).getView(inflater);
                    break;
                case QUESTION_PAGE:
                    v = new CheckQuestionPage(DialogChecks.this).getView(inflater);
                    break;
                case VALIDATION_PAGE:
                    v = new CheckValidationPage(DialogChecks.this).getView(inflater);
                    break;
                case INFORMATION_PAGE:
                    v = new CheckInformationPage(DialogChecks.this).getView(inflater);
                    break;
                default:
                    break;
            }
            container.addView(v);
            return v;
        }
    }

    /**
     * Check-out order puts the information page second, so hiding it needs the position remapping
     * in instantiateItem.
     */
    public class CheckoutPageAdapter extends CheckPageAdapter {

        public static final int PRESENTATION_PAGE = 0;
        public static final int INFORMATION_PAGE = 1;
        public static final int DAMAGE_PAGE = 2;
        public static final int QUESTION_PAGE = 3;
        public static final int VALIDATION_PAGE = 4;

        public CheckoutPageAdapter() {
            super();
            if (!isShowMileage() && !isShowFuel()) {
                nbrPage = 4;
            } else {
                nbrPage = 5;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = null;

            int pos = position;
            // Skips the hidden information page: with 4 pages, position 1 becomes 2 (damage), 2
            // becomes 3 (questions) and 3 becomes 4 (validation), while position 0 stays the
            // presentation page.
            if (!isShowMileage() && !isShowFuel() && position >= INFORMATION_PAGE) {
                pos++;
            }

            switch (pos) {
                case PRESENTATION_PAGE:
                    v = new CheckPresentationPage(DialogChecks.this).getView(inflater);
                    break;
                case INFORMATION_PAGE:
                    v = new CheckInformationPage(DialogChecks.this).getView(inflater);
                    break;
                case DAMAGE_PAGE:
                    v = new CheckDamagePage(DialogChecks.this).getView(inflater);
                    break;
                case QUESTION_PAGE:
                    v = new CheckQuestionPage(DialogChecks.this).getView(inflater);
                    break;
                case VALIDATION_PAGE:
                    v = new CheckValidationPage(DialogChecks.this).getView(inflater);
                    break;
                default:
                    break;
            }
            container.addView(v);
            return v;
        }
    }

    public static final String KEY_IS_CHECK_IN = "isCheckIn";
    public static final String KEY_VEHICLE_ENERGY = "vehicleEnergy";
    public static final String KEY_SHOW_OPEN_DOORS = "openDoors";
    public static final String KEY_SHOW_MILEAGE = "mileage";
    public static final String KEY_SHOW_FUEL = "fuel";
    public static final String KEY_DAMAGE_DEFINITIONS = "damageDefinition";
    public static final String KEY_EXISTING_DAMAGE = "existingDamage";
    public static final String KEY_CHECK_STATE = "checkState";
    public static final String KEY_NEW_DAMAGE = "newDamage";

    private boolean isCheckIn = false;
    private boolean showMileage = false;
    private boolean showFuel = false;
    private boolean showOpenDoors = false;
    private KeyzeeEnergyType vehicleEnergy;
    private KeyzeeDamageDefinitions damageDefinitions;
    private List<KeyzeeDamage> existingDamages;
    private List<KeyzeeDamage> newDamages;
    private KeyzeeKeyStage stage;
    private CheckListener listener;

    private PagerAdapter adapter;

    private CustomViewPager pager;

    public DialogChecks() {
        super();
        // Not cancelable, so touching outside does not dismiss the dialog; the back key is handled
        // in onKey instead.
        setStyle(STYLE_NO_TITLE, 0);

        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_CHECK_IN, isCheckIn());

        outState.putBoolean(KEY_SHOW_OPEN_DOORS, isShowOpenDoors());

        outState.putBoolean(KEY_SHOW_MILEAGE, isShowMileage());
        outState.putBoolean(KEY_SHOW_FUEL, isShowFuel());

        outState.putSerializable(KEY_CHECK_STATE, getStage());

        outState.putSerializable(KEY_VEHICLE_ENERGY, getVehicleEnergy());

        // The cast holds because onCreate always sets newDamages to an ArrayList, either new or
        // restored from this bundle.
        outState.putParcelableArrayList(KEY_NEW_DAMAGE, (ArrayList<? extends Parcelable>) newDamages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the new damages and flags are restored here; existing damages, definitions and
            // the stage come from the arguments again in onCreateView.
            newDamages = savedInstanceState.getParcelableArrayList(KEY_NEW_DAMAGE);
            setCheckIn(savedInstanceState.getBoolean(KEY_IS_CHECK_IN));
            setShowOpenDoors(savedInstanceState.getBoolean(KEY_SHOW_OPEN_DOORS));
            setShowMileage(savedInstanceState.getBoolean(KEY_SHOW_MILEAGE));
            setShowFuel(savedInstanceState.getBoolean(KEY_SHOW_FUEL));
            setVehicleEnergy((KeyzeeEnergyType) savedInstanceState.getSerializable(KEY_VEHICLE_ENERGY));
        } else {
            newDamages = new ArrayList<KeyzeeDamage>();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppCache appCache = AppCache.getInstance(getActivity());

        // Reapplies the last user's locale before anything else, on every result that reaches this
        // fragment.
        AndroidUtils.changeLanguage(getActivity(), appCache.getLastUser().getLocale());

        if (requestCode == KeyzeeActivity.ADD_DAMAGE_ACTIVITY_RESULT && resultCode == Activity.RESULT_OK) {
            // The added damage is read from the result extras under the same key used to save new
            // damages.
            KeyzeeDamage newDamage = (KeyzeeDamage) data.getExtras().get(KEY_NEW_DAMAGE);
            addDamage(newDamage);
            // Rebuilds every page (see getItemPosition) so the new entry is shown.
            adapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Also registers this dialog as its key listener, so back presses reach onKey while the dialog
     * is not cancelable.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setOnKeyListener(this);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Each argument is applied only when present, so a missing key keeps the value
            // restored in onCreate or the field default.
            if (arguments.containsKey(KEY_IS_CHECK_IN)) {
                setCheckIn(arguments.getBoolean(KEY_IS_CHECK_IN));
            }
            if (arguments.containsKey(KEY_SHOW_OPEN_DOORS)) {
                setShowOpenDoors(arguments.getBoolean(KEY_SHOW_OPEN_DOORS));
            }
            if (arguments.containsKey(KEY_SHOW_MILEAGE)) {
                setShowMileage(arguments.getBoolean(KEY_SHOW_MILEAGE));
            }
            if (arguments.containsKey(KEY_SHOW_FUEL)) {
                setShowFuel(arguments.getBoolean(KEY_SHOW_FUEL));
            }
            if (arguments.containsKey(KEY_VEHICLE_ENERGY)) {
                setVehicleEnergy((KeyzeeEnergyType) arguments.get(KEY_VEHICLE_ENERGY));
            }
            if (arguments.containsKey(KEY_EXISTING_DAMAGE)) {
                existingDamages = arguments.getParcelableArrayList(KEY_EXISTING_DAMAGE);
            }
            if (arguments.containsKey(KEY_CHECK_STATE)) {
                setStage((KeyzeeKeyStage) arguments.get(KEY_CHECK_STATE));
            }
            if (arguments.containsKey(KEY_DAMAGE_DEFINITIONS)) {
                damageDefinitions = (KeyzeeDamageDefinitions) arguments.getSerializable(KEY_DAMAGE_DEFINITIONS);
            }
        }

        View v = inflater.inflate(R.layout.dialog_check, container, false);

        LinePageIndicator pageIndicator = (LinePageIndicator) v.findViewById(R.id.check_dialog_pager_indicator);
        pager = (CustomViewPager) v.findViewById(R.id.check_dialog_pager);
        // After check-in the dialog opens straight on the information page with paging disabled,
        // so only that page is used.
        if (getStage() == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
            adapter = new CheckinPageAdapter();
            pager.setAdapter(adapter);
            pager.setPagingEnabled(false);
            pager.setCurrentItem(CheckinPageAdapter.INFORMATION_PAGE);

        } else if (getStage() == KeyzeeKeyStage.NEED_CHECKING_IN) {
            adapter = new CheckinPageAdapter();
            pager.setAdapter(adapter);
            // Registered on the indicator, which receives the pager's page changes once
            // setViewPager is called below. On the validation page sliding right is disabled, so
            // the information page is reached only through checkValidated.
            pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (CheckinPageAdapter.VALIDATION_PAGE == position) {
                        pager.setSlideRightEnabled(false);
                    } else {
                        pager.setSlideRightEnabled(true);
                    }
                }
            });
        } else {
            // Any other stage, including a null stage, uses the check-out order.
            adapter = new CheckoutPageAdapter();
            pager.setAdapter(adapter);
        }

        pageIndicator.setViewPager(pager);
        // Sinon il n'affiche pas le bon numéro de page !!!
        pageIndicator.setCurrentItem(pager.getCurrentItem());

        return v;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key release counts, so one press acts once; the method returns true only in
        // that case, consuming the event.
        boolean back_button_pressed = (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && pager != null);
        if (back_button_pressed) {
            // A locked pager (post-check-in page, or information page after validation) cancels
            // the check without going back a page.
            if (!pager.isPagingEnabled()) {
                listener.checkCanceled();
            } else if (pager.getCurrentItem() == 0) {
                this.dismiss();
                if (listener != null) {
                    listener.checkCanceled();
                }
            } else {
                previousStep();
            }
        }
        return back_button_pressed;
    }

    /**
     * Ignores the damage when any recorded one is like it, so repeated results do not duplicate an
     * entry; does nothing if the list is null.
     */
    public void addDamage(KeyzeeDamage newDamage) {
        if (newDamages != null) {
            for (int i = 0; i < newDamages.size(); i++) {
                if (newDamages.get(i).isLike(newDamage)) {
                    return;
                }
            }
            newDamages.add(newDamage);
        }
    }

    public void removeDamage(KeyzeeDamage damage) {
        if (newDamages != null) {
            // Removal relies on the list's equality check, unlike addDamage, which uses isLike.
            newDamages.remove(damage);
        }
    }

    public void nextStep() {
        // Does nothing before onCreateView has set up the pager; otherwise it animates one page
        // forward.
        if (pager != null && pager.getCurrentItem() < adapter.getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    public void previousStep() {
        // Going back is refused while paging is disabled or on the first page.
        if (pager != null && pager.isPagingEnabled() && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    public List<KeyzeeDamage> getExistingDamages() {
        return existingDamages;
    }

    public KeyzeeDamageDefinitions getDamageDefinitions() {
        return damageDefinitions;
    }

    public List<KeyzeeDamage> getNewDamages() {
        return newDamages;
    }

    /**
     * The controller is kept as a CheckListener, so every callback forwarded below goes to it.
     */
    public void setListener(KeyController keyController) {
        listener = keyController;
    }

    /**
     * Called from a page when the check is confirmed; passes the list of new damages to the outer
     * listener.
     */
    public void onCheckValidated() {
        listener.checkValidated(newDamages);
    }

    /**
     * Reports the fuel and mileage entered on the information page together with the current
     * stage.
     */
    public void onPostCheckValidated(int fuel, int mileage) {
        listener.postCheckValidated(stage, fuel, mileage);
    }

    @Override
    public void checkValidated(List<KeyzeeDamage> newDamages) {
        // During check-in with mileage or fuel shown, validation moves on to the information page
        // and locks the pager there, so the user cannot swipe back.
        if (this.getStage() == KeyzeeKeyStage.NEED_CHECKING_IN && (isShowMileage() || isShowFuel())) {
            nextStep();
            pager.setPagingEnabled(false);
        }
    }

    @Override
    public void checkCanceled() {

    }

    @Override
    public void postCheckValidated(KeyzeeKeyStage stage, int fuel, int mileage) {
        // The dialog closes once post-check values have been reported.
        dismiss();
    }

    @Override
    public void doCommand(KeyzeeKeyFunction keyzeeKeyFunction) {
        // Page commands go straight to the outer listener.
        listener.doCommand(keyzeeKeyFunction);
    }

    public boolean isShowMileage() {
        return showMileage;
    }

    public void setShowMileage(boolean showMileage) {
        this.showMileage = showMileage;
    }

    public boolean isShowFuel() {
        return showFuel;
    }

    public void setShowFuel(boolean showFuel) {
        this.showFuel = showFuel;
    }

    public boolean isShowOpenDoors() {
        return showOpenDoors;
    }

    public boolean isCheckIn() {
        return isCheckIn;
    }

    public void setCheckIn(boolean isCheckIn) {
        this.isCheckIn = isCheckIn;
    }

    public void setShowOpenDoors(boolean showOpenDoors) {
        this.showOpenDoors = showOpenDoors;
    }

    public KeyzeeKeyStage getStage() {
        return stage;
    }

    public void setStage(KeyzeeKeyStage stage) {
        this.stage = stage;
    }

    public KeyzeeEnergyType getVehicleEnergy() {
        return vehicleEnergy;
    }

    public void setVehicleEnergy(KeyzeeEnergyType vehicleEnergy) {
        this.vehicleEnergy = vehicleEnergy;
    }
}
