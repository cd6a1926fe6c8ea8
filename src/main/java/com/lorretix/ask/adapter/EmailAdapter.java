/*
 * Offers completed email addresses under an EditText: each row joins what the user has typed
 * before any '@' with one list entry, and tapping a row copies that text back into the EditText.
 * Rows are built from the field's text at the moment getView runs.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretix.ask.R;

import java.util.List;

/**
 * 邮箱adapter
 * 
 * 
 */
public class EmailAdapter extends BaseAdapter implements View.OnClickListener{
	Context context = null;
	List<String> list = null;
	EditText etRemind = null;
	LayoutInflater layoutInflater = null;
	/**
	 * Shared across calls and overwritten by each getView; every row also keeps its own TextView
	 * as its tag.
	 */
	TextView tv = null;
	
	public EmailAdapter(Context context, List<String> list, EditText etRemind){
		this.context = context;
		this.list = list;
		this.etRemind = etRemind;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.email_list_item, null);
			tv = (TextView)convertView.findViewById(R.id.tv_email_item);
			convertView.setTag(tv);
		}else{
			tv = (TextView)convertView.getTag();
		}
		// The position becomes the TextView's id, and the adapter itself handles every row's
		// click.
		tv.setId(position);
		tv.setOnClickListener(this);
		String content = etRemind.getText().toString();
		if(content.contains("@")){
			tv.setText(content.subSequence(0, content.indexOf("@")) + list.get(position));
		}else{
			tv.setText(content + list.get(position));
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		String str = ((TextView)v).getText().toString();
		// The whole field is replaced, and the cursor then moves past the last character.
		etRemind.setText(str);
		etRemind.setSelection(etRemind.getText().length());
	}
	
}
