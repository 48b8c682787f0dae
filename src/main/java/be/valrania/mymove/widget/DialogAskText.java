/*
 * A dialog with one text field, built on DialogQuestionBase, whose message and starting text come
 * from the fragment arguments; getResult reads the field.
 */
package be.valrania.mymove.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.europcar.tomycar.R;

public class DialogAskText extends DialogQuestionBase{
	private EditText editText;

	public static final String KEY_MESSAGE ="message";
	public static final String KEY_FIELD_VALUE ="fieldValue";

	public DialogAskText() {
		super(R.layout.dialog_password_recovery, R.id.button_send_my_password);
	}
	

	@Override
	public void initWidgetFromView(View v){
		super.initWidgetFromView(v);
		
		// This may be null if the layout lacks the id; getResult then returns "" and the prefill
		// is skipped.
		editText = (EditText) v.findViewById(R.id.username_to_reset);
		Bundle arguments = getArguments();
		
		if(arguments != null) { 
			if(arguments.containsKey(KEY_MESSAGE)) {
				// Assumes the layout holds message_to_show whenever KEY_MESSAGE is given.
				TextView tv = (TextView) v.findViewById(R.id.message_to_show);
				tv.setText(arguments.getString(KEY_MESSAGE));
			}
			if(arguments.containsKey(KEY_FIELD_VALUE) && (editText != null)) {
				String fieldValue = arguments.getString(KEY_FIELD_VALUE);
				int length = fieldValue.length();
				editText.setText(fieldValue);
				editText.setSelection(length, length); //Put cursor at end of field.
			}			
		}
		
	}
	
	public String getResult(){
		return  editText != null ? editText.getText().toString() : "";
	}

}
