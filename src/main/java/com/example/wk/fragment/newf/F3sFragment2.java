/*
 * Inflates the forum page and binds its list to a discussion adapter built with the attached
 * activity.
 */
package com.example.wk.fragment.newf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.wk.adapter.F3sDiscussListAdapter;
import com.example.wk.view.BaseListView;
import com.example.wkevolve.act.R;

/**
 * The forum page (last tab) of Fragment3s and Fragment3t.
 */
public class F3sFragment2 extends BaseFragment {

	private BaseListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the root's own layout attributes are not applied; the fragment
		// container lays the view out instead.
		View view = inflater.inflate(R.layout.f3s_fragment2, null);
		listView = (BaseListView) view.findViewById(R.id.listView);
		// context is set in BaseFragment.onAttach, which runs before onCreateView, so it is not
		// null here.
		listView.setAdapter(new F3sDiscussListAdapter(context));
		return view;
	}
}
