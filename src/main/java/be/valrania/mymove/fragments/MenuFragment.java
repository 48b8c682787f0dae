/*
 * Builds the side menu list: an account section with a logged-as row, a call center section with
 * one contact row, and a help section with one row per FAQ from the service. The rows live in the
 * items list, which onCreateView fills and wraps in an EntryAdapter, and which updateContent
 * refills once that adapter exists. A click picks its action from the row position alone, so the
 * row order in recreateContent and the offsets in the click listener must change together.
 */
package be.valrania.mymove.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import be.valrania.mymove.activity.ViewFaq;
import be.valrania.mymove.activity.subclass.KeyzeeActivity;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;
import be.valrania.mymove.widget.accountcells.EntryAdapter;
import be.valrania.mymove.widget.accountcells.EntryItem;
import be.valrania.mymove.widget.accountcells.Item;
import be.valrania.mymove.widget.accountcells.SectionItem;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {
    private ServiceKeyzee service;
    private EntryAdapter mAdapter;
    private List<Item> items = new ArrayList<Item>();

    /**
     * Stores the service even before the view exists; the list is rebuilt here only when an
     * adapter is present, and otherwise onCreateView builds it later from the stored service.
     */
    public void updateContent(ServiceKeyzee service) {
        this.service = service;
        if (mAdapter != null) {
            items.clear();
            mAdapter.clear();
            recreateContent();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends without clearing, so callers clear items first. FAQ rows are added only when the
     * service is non-null, authenticated and returns a non-null FAQ list; otherwise the help
     * header stands alone.
     */
    private void recreateContent() {
        items.add(new SectionItem(getString(R.string.menu_section_account), R.drawable.ico_account));
        items.add(new EntryItem(getString(R.string.menu_logged_as), "", EntryItem.CELL_TYPE_LOGGED_AS));

        items.add(new SectionItem(getString(R.string.menu_section_callcenter), R.drawable.ico_callcenter));
        items.add(new EntryItem(getString(R.string.menu_contactcallcenter), "", EntryItem.CELL_TYPE_HELP));

        items.add(new SectionItem(getString(R.string.menu_section_help), R.drawable.ico_faq));
        if (service != null && service.isAuthenticated() && service.getFaqs() != null) {
            for (KeyzeeFaq f : service.getFaqs()) {
                items.add(new EntryItem(f.getTitle(), "", EntryItem.CELL_TYPE_HELP));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.menu_fragment, null);
        final ListView lv_account = (ListView) rootView.findViewById(R.id.account_list);

        // A view built again for the same fragment starts from an empty list too.
        items.clear();
        recreateContent();
        EntryAdapter adapter = new EntryAdapter(getActivity(), items);
        lv_account.setAdapter(adapter);
        mAdapter = adapter;

        // The cast to KeyzeeActivity below requires the host activity to be of that type, and rows
        // 0, 1, 2 and 4 do nothing when clicked.
        lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 3 is the call center entry; FAQ entries start at row 5
                if (position == 3) {
                    ((KeyzeeActivity) getActivity()).doCallCenter();
                } else if (position >= 5) {
                    // Position 5 maps to FAQ index 0, 6 to index 1, and so on, because FAQ rows
                    // follow the five fixed rows in the order getFaqs returns them.
                    KeyzeeFaq f = service.getFaqs().get(position - 5);
                    Intent i = ViewFaq.initViewFaq(getActivity(), f);
                    getActivity().startActivity(i);
                }
            }
        });

        return rootView;
    }

}
