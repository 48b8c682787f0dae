/*
 * Time picker dialog that reports the chosen time to the caller's listener only after the positive
 * button, and at most once per dialog. The listener, the chosen hour and minute and the button
 * result live in static fields shared by every instance. Each construction therefore resets them,
 * and the newest dialog's listener wins.
 */
package be.valrania.mymove.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

public class TimePickerCorrected extends TimePickerDialog {

	private static boolean operationOk;
	private static int hourOfDay = 0;
	private static int minute = 0;
	private static OnTimeSetListener callBack;
	
	public TimePickerCorrected(Context context,
	        OnTimeSetListener callBack,
	        int hourOfDay, int minute,
	        boolean is24HourView) {
	    // The caller's listener is swapped for OnTimeSetListenerImpl, which stores the time and
	    // runs processDone.
	    super(context, 0, new OnTimeSetListenerImpl(), hourOfDay, minute, is24HourView);
	    TimePickerCorrected.hourOfDay=0;
	    TimePickerCorrected.minute=0;
	    TimePickerCorrected.callBack=callBack;
	    operationOk=false;
	    init();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button ends here, before the time reaches OnTimeSetListenerImpl.
		operationOk = which == BUTTON_POSITIVE;
		// operationOk must be set before super.onClick, because the positive path reaches
		// processDone from there.
		super.onClick(dialog, which);
	}

	void init()
	{
		setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	operationOk=false;
            }
        });
	}
	
    private static void processDone()
    {
    	if (operationOk && callBack!=null)
		{
			callBack.onTimeSet(null, hourOfDay, minute);
			//Make sure to only call callback once
			callBack=null;
		}
    }
    
    private static class OnTimeSetListenerImpl implements OnTimeSetListener {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          
        	TimePickerCorrected.hourOfDay=hourOfDay;
        	TimePickerCorrected.minute=minute;
            processDone();
        }
    }
}
