/*
 * Shows the stored missed calls in a list, newest first. The constructor loads every row from
 * DatabaseHandler once, and getCount and getItem read that list instead of ArrayAdapter's own
 * storage. Each row is inflated fresh and filled with the contact name and photo for the number,
 * the call count, and the date and time as formatted by AppUtils. The list is never reloaded, so
 * new database rows appear only when a new adapter is built.
 */
package com.beltara.misscallalert.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.misscallalert.R;
import com.beltara.misscallalert.Utils.AppUtils;
import com.beltara.misscallalert.Utils.ContactUtils;
import com.beltara.misscallalert.db.DatabaseHandler;
import com.beltara.misscallalert.model.Misscall;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends ArrayAdapter<Misscall>{
	  
	
	List<Misscall> list = new ArrayList<Misscall>();
	Context context;
	DatabaseHandler db;
	View rowView;
	Typeface typeFace;
	

	  public ListAdapter(Context context) {
	    // super receives no objects, so ArrayAdapter's internal list stays empty and the
	    // overridden methods supply all the data.
	    super(context, R.layout.listitem);
	    this.context = context;
	    db = new DatabaseHandler(context);
        list = db.getAllMisscalls();
	    
	  }
	 
	  public int getCount() 
	  {
	     	return list.size();
	  }
	 
	  public Misscall getItem(int position) 
	  {
	     return list.get(position);
	  }
	 
	  /**
	   * Every row reports id 0. The database id is shown in tv_id instead.
	   */
	  public long getItemId(int position) {
	    return 0;
	  }
	 
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // convertView is ignored. Every call inflates a new row and loads the font from assets
	    // again.
	    rowView = inflater.inflate(R.layout.listitem, parent, false);
	    typeFace = Typeface.createFromAsset(context.getAssets(), "DroidSerif.ttf");
	    
	    TextView tv_name = (TextView) rowView.findViewById(R.id.tv_name);
	    TextView tv_id = (TextView) rowView.findViewById(R.id.tv_id);

	    TextView tv_count = (TextView) rowView.findViewById(R.id.tv_count);
	    TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
	    TextView tv_time = (TextView) rowView.findViewById(R.id.tv_time);
	    TextView tv_at = (TextView) rowView.findViewById(R.id.tv_at);
	    // tv_at and tv_on only receive the typeface here, no text.
	    TextView tv_on = (TextView) rowView.findViewById(R.id.tv_on);
	    ImageView iv = (ImageView) rowView.findViewById(R.id.imageView);

	    String name = ContactUtils.getContactName(context, list.get(position).getNumber());

		tv_name.setTypeface(typeFace);
		tv_count.setTypeface(typeFace);
		tv_date.setTypeface(typeFace);
		tv_time.setTypeface(typeFace);
		tv_at.setTypeface(typeFace);
		tv_on.setTypeface(typeFace);
	    
	    tv_name.setText(name);
	    iv.setImageBitmap(ContactUtils.retrieveContactPhoto(context, list.get(position).getNumber()));
	    
	    tv_count.setText(list.get(position).getCount()+"");
	    tv_date.setText(AppUtils.getDate(list.get(position).getDate()));
	    tv_time.setText(AppUtils.getTime(list.get(position).getTime()));
	    // The row's database id, the value getMisscall and deleteMisscall take.
	    tv_id.setText(list.get(position).getId()+"");

	    return rowView;
	  }
}
