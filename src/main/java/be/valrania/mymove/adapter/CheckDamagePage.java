/*
 * Builds the damage-review page of the check dialog. It inflates the layout, picks pick-up or
 * put-back wording from the dialog's stage, and wires buttons that advance the dialog, open the
 * add-damage screen for a result, or send an unlock command. The gallery shows the dialog's new
 * damages followed by its existing ones, minus entries that match the document and charger markers
 * held by CheckQuestionPage. Tapping a gallery item opens its details. The grid adapter is kept in
 * a field so the click handler reads items from the same filtered list the gallery displays.
 */
package be.valrania.mymove.adapter;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import be.valrania.mymove.activity.AddDamage;
import be.valrania.mymove.activity.DamageDetails;
import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.widget.DialogChecks;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

public class CheckDamagePage {

	private DialogChecks dialog;

	private DamageGridAdapter mDamageGridAdapter;

	public CheckDamagePage(DialogChecks dialog) {
		this.dialog = dialog;
	}

	public View getView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.dialog_check_page_damage, null);

		// Graphical description of the steps
		Button btnValidate = (Button) v.findViewById(R.id.btn_validate);
		Button btnOpen;
		btnOpen = (Button) v.findViewById(R.id.btn_pager_open_door);

		TextView title = (TextView) v.findViewById(R.id.dialog_check_title);
		TextView info = (TextView) v.findViewById(R.id.dialog_check_info);

		// Graphical description of the steps
		KeyzeeKeyStage stage = dialog.getStage();
		// Only the two checking-in stages get the pick-up texts; every other stage gets the
		// put-back texts.
		if (stage == KeyzeeKeyStage.NEED_CHECKING_IN
				|| stage == KeyzeeKeyStage.NEED_POST_CHECKING_IN) {
			title.setText(R.string.dialog_pick_up_damage_title);
			info.setText(R.string.dialog_pick_up_damage_info);
			btnValidate.setText(R.string.dialog_pick_up_damage_btn);
		} else {
			title.setText(R.string.dialog_put_back_damage_title);
			info.setText(R.string.dialog_put_back_damage_info);
			btnValidate.setText(R.string.dialog_put_back_damage_btn);
		}

		btnValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.nextStep();
			}
		});

		Button btnAdd = (Button) v
				.findViewById(R.id.dialog_check_page_damage_btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(dialog.getActivity(),
						AddDamage.class);
				// The dialog receives the add-damage result under ADD_DAMAGE_ACTIVITY_RESULT, so
				// this request code has to match what the dialog's result handling checks for.
				dialog.startActivityForResult(i, KeyzeeActivity.ADD_DAMAGE_ACTIVITY_RESULT);

			}
		});

		// Open door
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.doCommand(KeyzeeKeyFunction.UNLOCK);
			}
		});

		// Damage Gallery
		Gallery damageGallery = initGallery(v);
		damageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's filtered list, not the dialog's raw lists, so
				// removed document and charger entries cannot shift the lookup.
				Intent i = DamageDetails.getIntent(dialog.getActivity(),
						mDamageGridAdapter.getItem(position),
						dialog.getDamageDefinitions());

				dialog.startActivity(i);
			}

		});

		return v;
	}

	private Gallery initGallery(final View v) {

		 // A fresh list is built so the filtering below removes nothing from the dialog's own
		 // lists; new damages are added first, so they lead the gallery.
		 List<KeyzeeDamage> allDamages = new ArrayList<KeyzeeDamage>(); 
		 allDamages.addAll(dialog.getNewDamages());  
		 allDamages.addAll(dialog.getExistingDamages());
 
		// Document and charger entries are not shown in the gallery
		for (int i = 0; i < allDamages.size(); i++) {
			KeyzeeDamage keyzeeDamage = allDamages.get(i);
			if (keyzeeDamage.isLike(CheckQuestionPage.document)) {
				// After a removal the next entry slides into index i, so i is stepped back to test
				// it as well; e.g. [document, charger, X] removes document, re-tests index 0,
				// removes charger, and leaves [X].
				allDamages.remove(i);
				i--;
			} else if (keyzeeDamage.isLike(CheckQuestionPage.charger)) {
				allDamages.remove(i);
				i--;
			}
		}

		// The adapter is stored before the gallery is returned because the item click handler in
		// getView reads from it.
		mDamageGridAdapter = new DamageGridAdapter(dialog.getActivity(),
				allDamages);

		Gallery damageGallery = (Gallery) v.findViewById(R.id.check_damagegallery);
		damageGallery.setAdapter(mDamageGridAdapter);

		// Border Issue for Gallery
		DisplayMetrics metrics = new DisplayMetrics();
		dialog.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) damageGallery
				.getLayoutParams();
		// Only the left margin changes: it becomes minus a quarter of the screen width, e.g. -270
		// px on a 1080 px wide display, which pulls the gallery's left edge past its parent; the
		// other margins keep their layout values.
		mlp.setMargins(-metrics.widthPixels / 4, mlp.topMargin,
				mlp.rightMargin, mlp.bottomMargin);

		return damageGallery;
	}

}
