package be.valrania.mymove.widget.zoom;

/**
 * In Cubic, all three functions return b at t = 0 and b + c at t = d. The result depends on t / d,
 * so d must not be zero.
 */
public interface Easing {
	 
       /*
 	* Easing equation function for transitions that start fast and decelerate towards the end.
 	*
 	* @param t		Current time (in frames or seconds).
 	* @param b		Starting value.
 	* @param c		Final value.
 	* @param d		Duration (total number of frames or seconds).
 	* @return		The correct value.
 	*/
	public double easeOut(double t, double b, double c, double d);
	
	/*
	 * Easing equation function for transitions that start slowly and accelerate towards the end.
	 *
	 * @param t		Current time (in frames or seconds).
	 * @param b		Starting value.
	 * @param c		Final value.
	 * @param d		Duration (total number of frames or seconds).
	 * @return		The correct value.
	 */
	public double easeIn(double t, double b, double c, double d);

	/*
	 * Easing equation function for easing in/out: acceleration until halfway, then deceleration.
	 *
	 * @param t		Current time (in frames or seconds).
	 * @param b		Starting value.
	 * @param c		Final value.
	 * @param d		Duration (total number of frames or seconds).
	 * @return		The correct value.
	 */
	public double easeInOut (double t, double b, double c, double d);

}
