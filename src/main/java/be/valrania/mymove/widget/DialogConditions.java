/*
 * Shows a question dialog whose conditions text is taken from the fragment's "condition" argument,
 * using the base class for layout and accept button.
 */
package be.valrania.mymove.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fr.europcar.tomycar.R;

public class DialogConditions extends DialogQuestionBase {

    public static final String KEY_CONDITION = "condition";

    public DialogConditions() {
        super(R.layout.dialog_conditions, R.id.button_accept_conditions);
    }

    @Override
    public void initWidgetFromView(View v) {
        super.initWidgetFromView(v);

        TextView description_view = (TextView) v.findViewById(R.id.conditions);

        Bundle arguments = getArguments();
        // Text is set only when both the view and the argument exist; otherwise the layout's own
        // text stays.
        if (description_view != null && arguments != null) {
            if (arguments.containsKey(KEY_CONDITION)) {
                description_view.setText(arguments.getString(KEY_CONDITION));
            }
        }
    }
}
