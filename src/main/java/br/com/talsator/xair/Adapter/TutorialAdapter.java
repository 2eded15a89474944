/*
 * Feeds a ListView from a list of Tutorial objects. Count, item and id all come straight from the
 * list position. Each row is a tutorial_row layout whose tutorialTitle text is set to the
 * tutorial's English title, reusing the recycled row when one is passed in.
 */
package br.com.talsator.xair.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import br.com.talsator.xair.Model.Tutorial;
import br.com.talsator.xair.R;

/**
 * List adapter of the help screen: one row per tutorial, showing its title.
 */
public class TutorialAdapter extends BaseAdapter {

    private final List<Tutorial> tutorials;
    private final Context context;

    public TutorialAdapter(List<Tutorial> tutorials, Context context) {
        this.tutorials = tutorials;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tutorials.size();
    }

    @Override
    public Object getItem(int position) {
        return tutorials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids stay meaningful only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tutorial_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tutorialTitle)).setText(tutorials.get(position).getTitle());
        return convertView;
    }
}
