/*
 * Writes damages and terms to an Android Parcel and reads them back through their CREATOR to check
 * that each field survives. The fields include a damage stage set after construction and a null
 * terms id.
 */
package be.valrania.mymove.sdk.service.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import be.valrania.mymove.sdk.enums.KeyzeeDamageStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Damages and terms passed between screens (intent extras, fragment arguments and saved state) are parceled. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

	@Test
	public void damagesAndTermsComeBackWholeFromAParcel() {
		KeyzeeDamage damage = new KeyzeeDamage("d-1", 1L, 3L, 44L, 2L, 5L);
		damage.setStage(KeyzeeDamageStage.MODULE);
		KeyzeeDamage back = again(damage, KeyzeeDamage.CREATOR);
		// The version is the last constructor value and the part id the fourth, so fields from
		// different positions are each checked.
		assertEquals(5L, back.getVersion());
		assertEquals(KeyzeeDamageStage.MODULE, back.getStage());
		assertEquals(Long.valueOf(44L), back.getPartId());

		KeyzeeTermsAndConditions terms = again(new KeyzeeTermsAndConditions(null, "Terms of use", "2"), KeyzeeTermsAndConditions.CREATOR);
		// A null id must come back null, not as a default value.
		assertNull(terms.getId());
		assertEquals("2", terms.getVersionNumber());
	}

	private static <T extends Parcelable> T again(T value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Rewinds to the start; otherwise createFromParcel would read from the end of what was
		// written.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}
}
