package be.valrania.mymove.components;

/**
 * An animation that can be applied on GestureImageViews<br>
 */
public interface Animation {
	/**
	 * Updates the GestureImageView. Returns true if the animation is still running or false if it has ended.
	 * @param view
	 * @param timeElapsedSinceLastFrameMillis in MILLISECONDS
	 * @return true while the animation is still running
	 */
	boolean update(GestureImageView view, long timeElapsedSinceLastFrameMillis);
}
