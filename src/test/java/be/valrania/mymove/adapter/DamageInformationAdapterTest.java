/*
 * Checks DamageInformationAdapter's colouring. With one step that has no value, the row's title
 * takes the last colour argument, which the test name calls the current step.
 */
package be.valrania.mymove.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.europcar.tomycar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DamageInformationAdapterTest {

	@Test
	public void aSingleStepWithoutValueIsTheCurrentOne() {
		Context context = RuntimeEnvironment.getApplication();
		DamageInformationAdapter adapter = new DamageInformationAdapter(context, new String[] { "1) Photo" }, new String[] { null }, Color.BLACK, Color.GREEN);
		// A null convertView makes getView inflate a fresh row, and the FrameLayout gives it a
		// parent to inflate against.
		TextView title = (TextView) adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.information_title);
		assertEquals(Color.GREEN, title.getCurrentTextColor());
	}
}
