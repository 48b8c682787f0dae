/*
 * Immutable list entry holding a title, a subtitle and a cell type. EntryAdapter chooses a row
 * layout from the cell type, which is one of the three CELL_TYPE constants.
 */
package be.valrania.mymove.widget.accountcells;

public class EntryItem implements Item {

	public final String title;
	public final String subtitle;
	private final int celltype;

	public static final int CELL_TYPE_LOGGED_AS = 0;
	public static final int CELL_TYPE_SETTINGS = 1;
	public static final int CELL_TYPE_HELP = 2;

	public int getCelltype() {
		return celltype;
	}

	public EntryItem(String title, String subtitle, int celltype) {
		this.title = title;
		this.subtitle = subtitle;
		this.celltype = celltype;
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
