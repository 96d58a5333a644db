/*
 * Lists events by name and time, starting with an empty list that the caller fills with add().
 * Rows use a view holder stored in each view's tag, so recycled views skip the findViewById
 * lookups.
 */
package it.beltalor.eicma.fuorisalone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.beltalor.eicma.R;

import java.util.ArrayList;

public class Adapter_FuoriSalone extends ArrayAdapter<Element_FuoriSalone> {

	
	public Adapter_FuoriSalone(Context context) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, new ArrayList<Element_FuoriSalone>());
	}

	public class ViewHolder {
		
		public TextView name;
		public TextView time;
	}
		

	public View getView(int position, View convertView, ViewGroup parent){

		return getViewOptimize(position, convertView, parent);
	}

	public View getViewOptimize(int position, View convertView, ViewGroup parent){
	
		ViewHolder viewHolder = null;

		// A null convertView means no recycled row is available, so a row is inflated and its
		// holder attached.
		if(convertView == null){
	
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.fuorisalone_row_item, null);

			viewHolder = new ViewHolder();
	
			viewHolder.name = (TextView) convertView.findViewById(R.id.fs_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.fs_time);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Element_FuoriSalone t = getItem(position);

		viewHolder.name.setText(t.name);
		viewHolder.time.setText(t.time);

		return convertView;
	}

	/**
	 * The item id is simply the row position.
	 */
	public long getItemId(int position){
		return position;
	}
}
