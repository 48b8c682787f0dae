/*
 * A non-cancelable dialog that asks for a new password twice. Its own validate handler checks that
 * the password is non-empty and matches the confirmation before asking the listener. The
 * listener's boolean answer decides whether the dialog closes.
 */
package be.valrania.mymove.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fr.europcar.tomycar.R;

public class DialogChangePassword extends DialogQuestionBase {
	private EditText passwordEditText, confirmEditText;

	public DialogChangePassword() {
		super(R.layout.dialog_change_password, R.id.button_reset_password);
		// Back press and outside taps do not close it; only a listener returning true through the
		// validate button dismisses it.
		setCancelable(false);
	}

	@Override
	public void initWidgetFromView(View v) {
		super.initWidgetFromView(v);
		
		passwordEditText = (EditText) v.findViewById(R.id.user_password);
		// Both fields show a Done action on the keyboard.
		passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		confirmEditText = (EditText) v.findViewById(R.id.user_confirm_pwd);
		confirmEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Getting the layout file
		View view = inflater.inflate(layoutID, container, false);

		// Setting the click listener on the button
		Button validate = (Button) view.findViewById(validateBtnID);
		if (validate != null) {
			validate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The check runs on trimmed text, so "   " counts as empty, and " abc" matches
					// "abc".
					if(getPassword().length() == 0)
						Toast.makeText(getActivity(), R.string.popup_change_password_field_empty, Toast.LENGTH_LONG).show();
					else {
						if (!getPassword().equals(getConfirm())) {
							Toast.makeText(getActivity(), R.string.popup_change_password_field_different, Toast.LENGTH_LONG).show();
						} else {
			    			// With no listener set, close stays false and the dialog stays open.
			    			boolean close = false;
			    			if (listener != null) {
			    				close = listener.onValidate(DialogChangePassword.this);
			    			}
			    			if (close) {
			    				 dismiss();
			    			}
						}
					}
				}
			});
		}

		// The fields are bound before the view is returned, so they exist by the time the button
		// can be clicked; getPassword and getConfirm would throw if called earlier.
		initWidgetFromView(view);

		return view;
	}

	public String getPassword(){
		return passwordEditText.getText().toString().trim();
	}
	
	public String getConfirm(){
		return confirmEditText.getText().toString().trim();
	}
}
