package be.valrania.mymove.components;

/**
 * Listens to touches, scale and position changes on a GestureImageView<br> 
 */
public interface GestureImageViewListener {
	void onScale(float scale);
	void onPosition(float pX, float pY);
	void onTouch(float pX, float pY);
}
