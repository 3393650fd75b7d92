/*
 * City list grouped by initial letter. The constructor scans the list once and records where each
 * run of equal letters begins, in alphaIndexer and sections, which a side index bar can read.
 * setData shows the letter header only on the first row of each run. Both steps compare each row
 * with the row before it, so the list should already be sorted by letter.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.CityList;

import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseListAdapter<CityList> {
	/**
	 * Maps a letter to the position of the first row of its run. If the same letter appears again
	 * after a different one, the later run overwrites the earlier position.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Has one slot per row, but only run starts are filled. For example, letters A, A, B give
	 * {"A", null, "B"} and alphaIndexer {A:0, B:2}.
	 */
	public String[] sections;

	public CityListAdapter(Context context, List<CityList> msgList) {
		super(context, msgList);
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = list.get(i).letter;

			// 上一个汉语拼音首字母，如果不存在为""
			String previousStr = (i - 1) >= 0 ? list.get(i - 1).letter : "";
			// The first row compares with "" and so always starts a group. A null letter would
			// throw here.
			if (!previousStr.equals(currentStr)) {
				String name = list.get(i).letter;
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.city_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		CityList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	private void setData(CityList item, View convertView, int position) {
		TextView alpha = ViewHolder.get(convertView, R.id.alpha);
		TextView name = ViewHolder.get(convertView, R.id.name);
		name.setText(item.name);
		// This text is replaced below when the header is visible and hidden when it is not.
		alpha.setText(item.letter);
		// 当前汉语拼音首字母
		String currentLetter = list.get(position).letter.toUpperCase();
		// 上一个汉语拼音首字母，如果不存在为""
		String lastLetter = (position - 1)>=0?list.get(position - 1).letter:"";
		// The header is shown when the letter differs from the previous row's letter and collapsed
		// with GONE otherwise, so grouped rows take no header space.
		if (!lastLetter.equals(currentLetter)) {
			alpha.setText(currentLetter);
			alpha.setVisibility(View.VISIBLE);
		}
		else {
			alpha.setVisibility(View.GONE);
		}
	}
	
}
