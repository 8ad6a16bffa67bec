/*
 * Shows one centred TextView whose text comes from text(). By default that is the arg string in
 * the fragment's arguments; subclasses override text() to show a fixed string instead.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

//农场编号指示器的一页：显示传进来的编号
public class ItemFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText(text());
		return text;
	}

	protected String text() {
		// Requires arguments holding arg; getArguments() returns null when the fragment was
		// created without any.
		return getArguments().getString("arg");
	}
}
