/*
 * Shows one recorded damage: its picture above a list of area, zone, part and severity names. The
 * damage and its definition tables arrive as intent extras set by getIntent. init runs the setup
 * steps in a fixed order, and initDynamiqueContent loads the picture and resolves each id to a
 * localised name. Tapping the picture or any row toggles the list.
 */
package be.valrania.mymove.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.adapter.DamageDetailsAdapter;
import be.valrania.mymove.loader.AsyncLoaderDamage;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.service.impl.ServiceKeyzeeImpl;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.utils.CacheLoader;

import fr.europcar.tomycar.R;

/**
 * Damage details.
 */
public class DamageDetails extends KeyzeeActivity {

	public static final String DAMAGE_KEY = "DAMAGE_KEY";
	public static final String DAMAGE_AREA_KEY = "DAMAGE_AREA_KEY";
	
	private KeyzeeDamage damage;
	private KeyzeeDamageDefinitions damageAreas;
	
	private boolean isVisible;
	
	private ImageView imageView;
	private ListView listInformation;

	/**
	 * Create a new {@link Intent} to start this activity
	 * 
	 * @param context, {@link Context} for start activity.
	 * @param damage, {@link KeyzeeDamage} damage.
	 * @param damageAreas, {@link KeyzeeDamageDefinitions} all description for the document.
	 * @return {@link Intent}, return intent for start {@link DamageDetails} activity
	 */
	public static Intent getIntent(Context context, KeyzeeDamage damage, KeyzeeDamageDefinitions damageAreas) {
		Intent intent = new Intent(context, DamageDetails.class);
		intent.putExtra(DamageDetails.DAMAGE_KEY, (Parcelable) damage);
		intent.putExtra(DamageDetails.DAMAGE_AREA_KEY, damageAreas);
		return intent;
	}
	
	@Override
	public void init() {
		// This is the no-argument Activity.getIntent, not the static factory above.
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey(DAMAGE_KEY)) {
			damage = (KeyzeeDamage) b.get(DAMAGE_KEY);
			damageAreas = (KeyzeeDamageDefinitions) b.get(DAMAGE_AREA_KEY);
		} else {
			damage = null;
			// finish only schedules the close, so the remaining setup still runs. With damage
			// null, initDynamiqueContent skips all content.
			finish();
		}
		
		// Views must be found before listeners attach, and content comes last because it fills
		// imageView and listInformation.
		initView();
		initWidget();
		initListener();		
		initValue();
		initDynamiqueContent();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.damage_details);
		// Starts true, so the first picture click hides the list.
		isVisible = true;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		imageView = (ImageView) findViewById(R.id.damage_image);
		listInformation = (ListView) findViewById(R.id.damage_informations);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the list when the flag says it is visible, otherwise shows it, then flips
				// the flag so the two stay in step.
				listInformation.setVisibility(isVisible ? View.GONE : View.VISIBLE);
				isVisible = !isVisible;
			}
		});
		
		listInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap acts like a picture tap and so hides the list.
				imageView.performClick();
			}
		});
	}
	
	@Override
	public void initValue() {
		super.initValue();
	}
	
	@Override
	public void initDynamiqueContent() {
		super.initDynamiqueContent();
		
		if (damage != null) {
			Bitmap bmp;
			// The picture source is chosen in order: the image carried in the damage, then the
			// cache keyed by the damage uuid, then a background load into imageView.
			if (damage.getImage() == null) {
				bmp = CacheLoader.getImagesStore(getApplicationContext(), damage.getUuid());
			} 
			else {
				bmp = damage.getImage(); 
			}
			
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			} else {
				new AsyncLoaderDamage(imageView, (ServiceKeyzeeImpl) service, damage, false).execute();
			}
			
			// Each id is looked up in its own table. A missing entry shows as an empty string
			// instead of failing, but damageAreas itself must be non-null here.
			RsDamageDefinition.Definition area = damageAreas.getAreasEntry().get(damage.getAreaId());
			RsDamageDefinition.Definition zone = damageAreas.getZonesEntry().get(damage.getZoneId());
			RsDamageDefinition.Definition part = damageAreas.getPartsEntry().get(damage.getPartId());
			RsDamageDefinition.Definition severity = damageAreas.getSeveritiesEntry().get(damage.getSeverityId());
			
			String[] values = {
					area == null ? "" : area.getLocalisation(),
					zone == null ? "" : zone.getLocalisation(),
					part == null ? "" : part.getLocalisation(),
					severity == null ? "" : severity.getLocalisation()
			};
			
			DamageDetailsAdapter adapter = new DamageDetailsAdapter(this, null, values);
			listInformation.setAdapter(adapter);
		}
	}
}
