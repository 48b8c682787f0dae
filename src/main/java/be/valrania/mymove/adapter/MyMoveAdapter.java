/*
 * Base list adapter that keeps a context for its subclasses, uses each row's position as its id,
 * and alternates two gradient backgrounds between even and odd rows.
 */
package be.valrania.mymove.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import fr.europcar.tomycar.R;

public abstract class MyMoveAdapter extends BaseAdapter {
	protected Context context;
	
	public MyMoveAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint({ "NewApi", "NewApi" })
	public void setBackgroundByPosition(View v, int position){
		// Even positions such as 0, 2 and 4 take the first drawable and odd ones the second, so
		// neighbouring rows always differ.
		if (position % 2 == 0){
			v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_gradient_list_fist));
		}else {
			v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_gradient_list_second));
		}		
	}
}
