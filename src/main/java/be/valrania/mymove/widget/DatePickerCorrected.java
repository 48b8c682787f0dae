/*
 * Wraps DatePickerDialog so the caller's listener gets the date only after OK is pressed, and only
 * once. The positive button sets operationOk and passes the click to the base dialog, which reads
 * the picker into OnDateSetListenerImpl; that listener stores the date and calls processDone.
 * Dismissal calls processDone again, and so does a back press or a tap outside. All state is
 * static, so a second instance built before the first is dismissed replaces the first one's
 * listener and date.
 */
package be.valrania.mymove.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

public class DatePickerCorrected extends DatePickerDialog {
    private static OnDateSetListener callBack;
    private static int year;
    private static int monthOfYear;
    private static int dayOfMonth;
    private static boolean operationOk;

    private static class OnDateSetListenerImpl implements OnDateSetListener {
        
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
		    DatePickerCorrected.year = year;
		    DatePickerCorrected.monthOfYear = monthOfYear;
		    DatePickerCorrected.dayOfMonth = dayOfMonth;
		    processDone();
		}
    }
    
    public DatePickerCorrected(Context context, OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) {
        // The inner listener stands in for the caller's, so the base dialog never calls callBack
        // directly; theme 0 selects the default theme.
        super(context, 0, new OnDateSetListenerImpl(), year, monthOfYear, dayOfMonth);
        DatePickerCorrected.callBack = callBack;
        DatePickerCorrected.year = year;
        DatePickerCorrected.monthOfYear = monthOfYear;
        DatePickerCorrected.dayOfMonth = dayOfMonth;
        // Reset on every construction, because the static flag may still be true from an earlier
        // dialog.
        operationOk = false;
        init();
    }
    
    void init() {
        setButton(DatePickerCorrected.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), 
                new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                operationOk = true;
                // The picker's own handler reads the chosen date into OnDateSetListenerImpl.
                DatePickerCorrected.this.onClick(dialog, which);
            }
        });
        setButton(DatePickerCorrected.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), 
                new OnClickListener() {

            // The dialog still closes after this button, so onDismiss runs; with operationOk
            // false, processDone does nothing.
            public void onClick(DialogInterface dialog, int which) {
                operationOk = false;
            }
        });
        
        setOnDismissListener(new OnDismissListener() {
            
            public void onDismiss(DialogInterface dialog) {
                // Covers every way of closing; after an OK, callBack is already null here, so the
                // date is not delivered twice.
                processDone();
            }
        });
    }
    
    private static void processDone() {
        if (operationOk && (callBack != null)) {
            // The view argument is always null; listeners must use only the date values.
            callBack.onDateSet(null, year, monthOfYear, dayOfMonth);
            // Deliver the chosen date only once
            callBack = null; 
        }
    }        
}
