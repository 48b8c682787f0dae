/*
 * Marks list rows; isSection tells EntryAdapter whether to cast to SectionItem.
 */
package be.valrania.mymove.widget.accountcells;

public interface Item {
	
	public boolean isSection();
	
}
