/*
 * Collects a new damage report in five ordered steps (photo, area, zone, part, severity), shown as
 * rows of one list, and returns it to the caller as a KeyzeeDamage. Tapping the photo row starts
 * the camera. Each other row opens a DialogListView that lists the children of the entry chosen
 * one step earlier, so the steps must be filled in order. Every choice is stored in the shared
 * values array. resetValuesToIndex then clears the later steps, refreshes the adapter text, and
 * enables the add button only when all five slots are set.
 */
package be.valrania.mymove.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.adapter.DamageInformationAdapter;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.widget.DialogListView;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddDamage extends KeyzeeActivity {

	public static final int POSITION_PHOTO = 0;
	public static final int POSITION_AREA = 1;
	public static final int POSITION_ZONE = 2;
	public static final int POSITION_PART = 3;
	public static final int POSITION_SEVERITY = 4;

	private static final String FRAGMENT_AREA = "MainArea";
	private static final String FRAGMENT_ZONE = "SubArea";
	private static final String FRAGMENT_PART = "Element";
	private static final String FRAGMENT_SEVERITY = "Severity";

	private KeyzeeDamageDefinitions damageDefinitions;

	/**
	 * Camera thumbnail set in onActivityResult and sent inside the result damage. isFormCompleted
	 * never checks it and looks at the photo slot of values instead.
	 */
	private Bitmap newDamageBmp;

	/** Value for all entry */
	@SuppressWarnings("unchecked")
	private KeyzeeDamageDefinitions.EntryDamage<? extends RsDamageDefinition.Definition>[] values = new KeyzeeDamageDefinitions.EntryDamage[5];

	private Button addDamage;
	
	/** content define by number title */
	private String[] titles;
	
	private ListView listInformation;
	private DamageInformationAdapter adapter;


	public static final KeyzeeDamage document = new KeyzeeDamage(Long.valueOf(1), Long.valueOf(1), Long.valueOf(44),
			Long.valueOf(2));

	@Override
	public void initView() {
		setContentView(R.layout.dialog_add_damage);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		listInformation = (ListView) findViewById(R.id.damages_textfields_list);
		addDamage = (Button) findViewById(R.id.add_damage_btn);
		// The button starts enabled only if every step already has a value, such as when values
		// was filled through setValues beforehand.
		if (isFormCompleted()) {
			addDamage.setEnabled(true);
		} else {
			addDamage.setEnabled(false);
		}
		listInformation.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		super.initListener();
		listInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Stays null for the photo row and for any position outside 0–4, so only the four
				// list steps open a dialog.
				Runnable r = null;

				switch (position) {
				case POSITION_PHOTO: {
					// Take a new photo
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The result comes back in onActivityResult under this same request code.
					startActivityForResult(cameraIntent, CAMERA_ACTIVITY_RESULT);
					break;
				}
				case POSITION_AREA: {
					r = new Runnable() {
						@Override
						public void run() {

							final Map<Long, KeyzeeDamageDefinitions.AreaEntry> keys = damageDefinitions.getAreas();
							// The map values are copied into a list so a dialog position can be
							// mapped back: the picked entry's id is looked up in the same map,
							// which returns that entry again. Row order follows the map's
							// iteration order.
							final List<KeyzeeDamageDefinitions.AreaEntry> keysArray = new ArrayList<KeyzeeDamageDefinitions.AreaEntry>(keys.values());
							DialogListView listView = new DialogListView(getApplicationContext(), titles[POSITION_AREA], keysArray,
									new DialogListView.DialogListViewListener() {
										@Override
										public void OnItemSelected(DialogListView dialog, int positionElement) {
											values[POSITION_AREA] = keys.get(keysArray.get(positionElement).getId());
											// Picking a new area clears zone, part and severity,
											// since those were chosen from the old area's
											// children.
											resetValuesToIndex(POSITION_AREA);
										}
									});

							listView.show(getSupportFragmentManager(), FRAGMENT_AREA);
						}
					};
				}
					break;
				case POSITION_ZONE: {
					r = new Runnable() {
						@Override
						public void run() {
							// Without a chosen area there is no zone map to list, so the tap does
							// nothing.
							if (values[POSITION_AREA] != null) {
								final Map<Long, KeyzeeDamageDefinitions.ZoneEntry> keys = ((KeyzeeDamageDefinitions.AreaEntry) values[POSITION_AREA]).getZone();
								final List<KeyzeeDamageDefinitions.ZoneEntry> keysArray = new ArrayList<KeyzeeDamageDefinitions.ZoneEntry>(keys.values());
								DialogListView listView = new DialogListView(getApplicationContext(), titles[POSITION_ZONE],
										keysArray, new DialogListView.DialogListViewListener() {
											@Override
											public void OnItemSelected(DialogListView dialog, int positionElement) {
												values[POSITION_ZONE] = keys.get(keysArray.get(positionElement).getId());
												resetValuesToIndex(POSITION_ZONE);
											}
										});

								listView.show(getSupportFragmentManager(), FRAGMENT_ZONE);
							}
						}
					};
				}
					break;
				case POSITION_PART: {
					r = new Runnable() {
						@Override
						public void run() {
							// Same guard one level down: parts come from the chosen zone.
							if (values[POSITION_ZONE] != null) {
								final Map<Long, KeyzeeDamageDefinitions.PartEntry> keys = ((KeyzeeDamageDefinitions.ZoneEntry) values[POSITION_ZONE]).getPart();
								final List<KeyzeeDamageDefinitions.PartEntry> keysArray = new ArrayList<KeyzeeDamageDefinitions.PartEntry>(keys.values());
								DialogListView listView = new DialogListView(getApplicationContext(), titles[POSITION_PART],
										keysArray, new DialogListView.DialogListViewListener() {
											@Override
											public void OnItemSelected(DialogListView dialog, int positionElement) {
												values[POSITION_PART] = keys.get(keysArray.get(positionElement).getId());
												resetValuesToIndex(POSITION_PART);
											}
										});

								listView.show(getSupportFragmentManager(), FRAGMENT_PART);
							}
						}
					};
				}
					break;

				case POSITION_SEVERITY: {
					r = new Runnable() {
						@Override
						public void run() {
							// Severities come from the chosen part, so nothing opens until a part
							// is picked.
							if (values[POSITION_PART] != null) {
								final Map<Long, KeyzeeDamageDefinitions.SeverityEntry> keys = ((KeyzeeDamageDefinitions.PartEntry) values[POSITION_PART]).getSeverity();
								final List<KeyzeeDamageDefinitions.SeverityEntry> keysArray = new ArrayList<KeyzeeDamageDefinitions.SeverityEntry>(keys.values());
								DialogListView listView = new DialogListView(getApplicationContext(), titles[POSITION_SEVERITY],
										keysArray, new DialogListView.DialogListViewListener() {
											@Override
											public void OnItemSelected(DialogListView dialog, int positionElement) {
												values[POSITION_SEVERITY] = keys
														.get(keysArray.get(positionElement).getId());
												resetValuesToIndex(POSITION_SEVERITY);
											}
										});

								listView.show(getSupportFragmentManager(), FRAGMENT_SEVERITY);
							}
						}
					};
				}
					break;
				}
				// Runs right away inside the click handler; the Runnable only lets every case
				// share this one call.
				if (r != null) {
					r.run();
				}
			}
		});

		addDamage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks while any step is open. The four ids come from the list steps,
				// while the photo travels as the bitmap itself.
				if (isFormCompleted()) {
					Intent result = new Intent();
					// The caller reads the result under the "newDamage" key. The cast selects the
					// Parcelable overload of putExtra.
					result.putExtra("newDamage", (Parcelable) new KeyzeeDamage(values[POSITION_AREA].getId(),
							values[POSITION_ZONE].getId(), values[POSITION_PART].getId(), values[POSITION_SEVERITY].getId(), newDamageBmp));
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});
	}

	@Override
	public void initValue() {
		super.initValue();
		// The definitions tree that every dialog walks is taken from the connected key on the
		// service.
		damageDefinitions = service.getConnectedKey().getDamageDefinitions();
		
		titles = new String[] {
				getResources().getString(R.string.add_damage_step_1),
				getResources().getString(R.string.add_damage_step_2),
				getResources().getString(R.string.add_damage_step_3),
				getResources().getString(R.string.add_damage_step_4),
				getResources().getString(R.string.add_damage_step_5)
		};
		
		String[] numberedTitles = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			// Row labels get a 1-based prefix, so index 0 with title T becomes "1) T".
			numberedTitles[i] = (i+1) + ") " + titles[i]; 
		}
			
		// The adapter gets the numbered labels, the current getInfos strings and two colours:
		// black and one parsed from a hex string.
		adapter = new DamageInformationAdapter(getApplicationContext(), numberedTitles, getInfos(), Color.BLACK, Color.parseColor("#037100"));
	}

	@Override
	public boolean accessDeniedState(State state) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CAMERA_ACTIVITY_RESULT is also the code used when the camera was started.
		if (requestCode == CAMERA_ACTIVITY_RESULT && resultCode == RESULT_OK) {
			// No output uri is set on the camera intent, so the result carries a small bitmap in
			// the "data" extra.
			newDamageBmp = (Bitmap) data.getExtras().get("data");
			// A placeholder AreaEntry with null fields only marks the photo step as done. Its
			// localisation is never read, because getInfos shows "" for the photo row.
			values[POSITION_PHOTO] = newDamageBmp == null ? null : new KeyzeeDamageDefinitions.AreaEntry(null, null, null);
			// Severity is the last index, so the clearing loop runs from 5 to below 5 and clears
			// nothing. The call only refreshes the rows and the button.
			resetValuesToIndex(POSITION_SEVERITY);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Stops at the first null slot. For example, with photo and area set but zone null it returns
	 * false at index 2.
	 */
	private boolean isFormCompleted() {
		boolean completed = true;

		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				completed = false;
				break;
			}
		}

		return completed;
	}

	@SuppressWarnings("unchecked")
	public void resetValuesToIndex(int index) {
		// Clears every slot after index, so index 2 nulls part and severity. The bound is a fixed
		// 5, not values.length.
		for (int i = index + 1; i < 5; i++) {
			values[i] = null;
		}
		// The null checks let this run before initValue has built the adapter or initWidget has
		// found the button.
		if (adapter != null) {
			adapter.setValues(getInfos());
			adapter.notifyDataSetChanged();
		}
		if (addDamage != null) {
			if (isFormCompleted()) {
				addDamage.setEnabled(true);
			} else {
				addDamage.setEnabled(false);
			}
		}
	}
	
	/**
	 * Returns one display string per row. A null entry means the step is unset, and the photo row
	 * uses "" as its filled marker.
	 */
	private String[] getInfos() {
		return new String[] {
				values == null ? null : values[POSITION_PHOTO] == null ? null : "", // photo
				getArea(), 
				getZone(), 
				getPart(), 
				getSeverity()
		};
	}
	
	/**
	 * Shows the localisation with only its first letter in upper case, so "FRONT" gives "Front".
	 * It needs a non-empty localisation, since substring(0, 1) throws on "".
	 */
	private String getArea() {
		return values[POSITION_AREA] == null ? null : 
			values[POSITION_AREA].getLocalisation().substring(0, 1).toUpperCase() + values[POSITION_AREA].getLocalisation().substring(1).toLowerCase();
	}
	
	/**
	 * Same first-letter formatting as getArea, applied to the zone.
	 */
	private String getZone() {
		return values[POSITION_ZONE] == null ? null : 
			values[POSITION_ZONE].getLocalisation().substring(0, 1).toUpperCase() + values[POSITION_ZONE].getLocalisation().substring(1).toLowerCase();
	}
	
	/**
	 * Same formatting, applied to the part.
	 */
	private String getPart() {
		return values[POSITION_PART] == null ? null : 
			values[POSITION_PART].getLocalisation().substring(0, 1).toUpperCase() + values[POSITION_PART].getLocalisation().substring(1).toLowerCase();
	}
	
	/**
	 * Same formatting, applied to the severity.
	 */
	private String getSeverity() {
		return values[POSITION_SEVERITY] == null ? null : 
			values[POSITION_SEVERITY].getLocalisation().substring(0, 1).toUpperCase() + values[POSITION_SEVERITY].getLocalisation().substring(1).toLowerCase();
	}

	/**
	 * Replaces the whole array without copying. Callers must pass five slots in POSITION_ order,
	 * because other methods index up to 4. The adapter and button are not refreshed here.
	 */
	public void setValues(KeyzeeDamageDefinitions.EntryDamage<? extends RsDamageDefinition.Definition>[] values) {
		this.values = values;
	}
}
