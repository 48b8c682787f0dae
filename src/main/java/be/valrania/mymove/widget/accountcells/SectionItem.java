/*
 * Immutable section header with a title and a drawable resource ID, which EntryAdapter shows as
 * the header text and icon.
 */
package be.valrania.mymove.widget.accountcells;

public class SectionItem implements Item {
	private final int drawable;
	private final String title;

	public SectionItem(String title, int draw) {
		this.title = title;
		this.drawable = draw;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
	
}
