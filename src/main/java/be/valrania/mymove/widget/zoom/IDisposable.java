/*
 * Contract for objects offering a dispose method with no arguments or result.
 */
package be.valrania.mymove.widget.zoom;

public interface IDisposable {

	void dispose();
	
}
