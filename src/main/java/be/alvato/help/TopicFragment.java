/*
 * Displays one help topic. The newInstance factory puts the title and description into the
 * fragment's argument bundle, and onCreateView reads them back when it builds the view.
 */
package be.alvato.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alvato.R;

/**
 * One help topic: its title and description.
 */
public class TopicFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";

    /**
     * The texts travel in the arguments bundle rather than in fields because the system recreates
     * a fragment with its arguments, so both texts survive a configuration change.
     */
    public static TopicFragment newInstance(String title, String description) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_help_topic, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.description)).setText(getArguments().getString(ARG_DESCRIPTION));
        return view;
    }
}
