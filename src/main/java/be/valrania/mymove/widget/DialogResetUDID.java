/*
 * Reset dialog that shows a secret question taken from the arguments and collects a password and
 * an answer. It exposes them through getPassword and getResponse, for example to the listener's
 * onValidate, which receives this dialog.
 */
package be.valrania.mymove.widget;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import fr.europcar.tomycar.R;

/**
 * Asks for the password and the answer to the secret question
 */
public class DialogResetUDID extends DialogQuestionBase {

	public static final String KEY_SECRET_QUESTION = "secretQuestion";
	private EditText passwordEditText;
	private EditText responseEditText;
	
	public DialogResetUDID() {
		//Layout ID
		super(R.layout.dialog_change_udid, R.id.button_reset_udid);
	}

	@Override
	public void initWidgetFromView(View v) {
		// Calling super first loads the listener before the fields below are bound.
		super.initWidgetFromView(v);

		// Init Secret Question
		TextView tv = (TextView) v
				.findViewById(R.id.secret_question);

		Bundle arguments = getArguments();
		// show secret question
		if (arguments!=null && arguments.containsKey(KEY_SECRET_QUESTION)) {
			// Without a KEY_SECRET_QUESTION argument, the text view keeps its layout text.
			tv.setText("Question : " + arguments.getString(KEY_SECRET_QUESTION));
		}

		// Init user password
		passwordEditText = (EditText) v
				.findViewById(R.id.user_password);
		passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Init user response
		responseEditText = (EditText) v
				.findViewById(R.id.user_response);
		responseEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	/**
	 * Both getters need initWidgetFromView to have run, because before onCreateView the fields are
	 * null.
	 */
	public String getPassword()
	{
		return passwordEditText.getText().toString();
	}
	public String getResponse()
	{
		return responseEditText.getText().toString();
	}

}
