/*
 * Tests how ProcessErrorImpl turns State codes into toasts or into a sign-out. Screen is a
 * ContextWrapper that implements the activity interface with empty hooks and records every code
 * handed to accessDeniedState. The test feeds codes one by one and checks the latest toast, the
 * recorded codes and the total toast count.
 */
package be.valrania.mymove.error;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import be.valrania.mymove.activity.interfaces.InterfaceKeyzeeActivity;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.ServiceKeyzee;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessErrorImplTest {

	/** A screen that records the states it is handed as access denied. */
	private static final class Screen extends ContextWrapper implements InterfaceKeyzeeActivity {
		final List<Integer> denied = new ArrayList<Integer>();

		Screen(Context base) {
			super(base);
		}

		public boolean accessDeniedState(State state) {
			// The result of add is returned, which for an ArrayList is always true.
			return denied.add(state.getErrorCode());
		}

		public void initView() {
		}

		public void initWidget() {
		}

		public void initListener() {
		}

		public void initValue() {
		}

		public void initDynamiqueContent() {
		}

		public void init() {
		}

		public void setService(ServiceKeyzee service) {
		}

		public ServiceKeyzee getService() {
			return null;
		}
	}

	@Test
	public void eachCodeGivesItsMessageOrSignsOut() {
		Context app = RuntimeEnvironment.getApplication();
		Screen screen = new Screen(app);
		ProcessErrorImpl errors = new ProcessErrorImpl(screen);
		// codes and texts pair up by index, and several codes share one message.
		int[] codes = { 20000, 20002, 20100, 20101, 20102, 20200 };
		int[] texts = { R.string.error_exception, R.string.error_exception, R.string.warning_not_connected,
				R.string.error_connection, R.string.error_connection, R.string.key_controller_state_incorrect };
		for (int i = 0; i < codes.length; i++) {
			errors.processError(new State(codes[i]));
			assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
		}
		// For code 704 the server's message is shown when there is one. With an empty message the
		// toast is "Error: " followed by the code.
		errors.processError(new State(704, "Wrong answer to the secret question"));
		assertEquals("Wrong answer to the secret question", ShadowToast.getTextOfLatestToast());
		errors.processError(new State(704, ""));
		assertEquals("Error: 704", ShadowToast.getTextOfLatestToast());

		// These codes go to accessDeniedState instead of a toast.
		for (int code : new int[] { 1, 703, 1402, 20300 }) {
			errors.processError(new State(code));
		}
		assertEquals("[1, 703, 1402, 20300]", screen.denied.toString());
		// The eight toasts are the six mapped codes plus the two 704 cases, which proves none of
		// the four sign-out codes showed a toast.
		assertEquals(8, ShadowToast.shownToastCount());
	}
}
