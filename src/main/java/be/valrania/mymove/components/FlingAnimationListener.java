package be.valrania.mymove.components;

/**
 * A listener that gets called while a fling moves and when it has ended<br>
 */
public interface FlingAnimationListener {
	/**
	 * FlingAnimation passes the offset moved in one frame, not an absolute position.
	 */
	void onMove(float x, float y);
	void onComplete();
}
