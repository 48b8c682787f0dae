package be.valrania.mymove.components;

/**
 * A listener that gets called on each step of a movement (this is possibly different than a fling)<br> 
 */
public interface MoveAnimationListener {
	void onMove(float x, float y);
}
