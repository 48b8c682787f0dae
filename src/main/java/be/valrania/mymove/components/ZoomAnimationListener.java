package be.valrania.mymove.components;

/**
 * A listener that gets called during a zoom animation and when it has ended (note that this is possibly a different event than a zoom-event caused by the user)<br>
 */
public interface ZoomAnimationListener {
	void onZoom(float level, float focusX, float focusY);
	void onComplete();
}
