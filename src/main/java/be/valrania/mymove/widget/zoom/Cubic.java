/*
 * Cubic easing curves that scale end by a cubic of the elapsed fraction and add start.
 */
package be.valrania.mymove.widget.zoom;

/**
 * 
 * Easing equations for a cubic function (t^3).
 * 
 */
public class Cubic implements Easing {

	@Override
	public double easeOut(double time, double start, double end, double duration) {
		double t = time / duration - 1.0;
		return end * (t * t * t + 1.0) + start;
	}

	@Override
	public double easeIn(double time, double start, double end, double duration) {
		double t = time / duration;
		return end * t * t * t + start;
	}

	@Override
	public double easeInOut(double time, double start, double end, double duration) {
		double t = time / (duration / 2.0);
		// At half duration t is 1, so the second branch gives start plus end/2, and full duration
		// gives start plus end.
		if (t < 1.0) return end / 2.0 * t * t * t + start;
		t -= 2.0;
		return end / 2.0 * (t * t * t + 2.0) + start;
	}

}
