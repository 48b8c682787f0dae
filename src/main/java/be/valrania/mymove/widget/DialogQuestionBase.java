/*
 * Base dialog fragment that inflates a layout chosen by the subclass, finds a validate button in
 * it and reads a Parcelable listener from the arguments under KEY_LISTENER. onCreateView inflates
 * the layout, wires the button, then calls initWidgetFromView. Subclasses override
 * initWidgetFromView to bind their own views after calling super. A validate click asks the
 * listener's onValidate whether to dismiss, and with no listener it always dismisses. Cancelling
 * calls the listener's onCancel after the framework's own cancel handling.
 */
package be.valrania.mymove.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public abstract class DialogQuestionBase extends DialogFragment {

    protected int layoutID;
    protected int validateBtnID;
    protected DialogListener<?> listener; 
    public final static String KEY_LISTENER = "listener";
    
    /** Listener passed to the dialog through its arguments as a Parcelable */
	public abstract static class DialogListener<E> implements Parcelable {

		/**
		 * getCreator runs while DialogListener itself is being constructed, before any subclass
		 * field initializers, so an override must not rely on subclass fields.
		 */
		public final Parcelable.Creator<E> CREATOR = getCreator();
		
		public abstract boolean onValidate(DialogQuestionBase dialogQuestionBase);
		
		public abstract void onCancel(DialogQuestionBase dialogQuestionBase);
		
		public abstract Parcelable.Creator<E> getCreator();
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
		}
		
	};
	
	public DialogQuestionBase(int layoutId, int validBut) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		layoutID=layoutId;
		validateBtnID=validBut;
	}
	
	/**
	 * Reads the listener from the arguments
	 * @param v
	 */
	public void initWidgetFromView(View v) {
		Bundle arguments = getArguments();
		if (arguments!=null && arguments.containsKey(KEY_LISTENER))
		{
			listener = (DialogListener<?>) arguments.getParcelable(KEY_LISTENER);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(layoutID, container, false);

		// Init close button
		Button validate = (Button) view.findViewById(validateBtnID);

		if (validate != null) {
			validate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Validate dialog

					boolean close=true;
					if (listener!=null) {
						// A false result keeps the dialog open, so the listener can refuse to
						// close it.
						close=listener.onValidate(DialogQuestionBase.this);
					}
					
					if (close) {
						dismiss();
					}
				}
			});
		}

		initWidgetFromView(view);

		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(listener!=null) {
			listener.onCancel(this);
		}
	}
}
