/*
 * Activity that shows a single ListView from ActivityListBinding, with itself registered as the
 * item click listener; subclasses supply onItemClick and put data in through setAdapter.
 */
package org.melriria.game.ui.base;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ActivityListBinding;

public abstract class ListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	public ActivityListBinding binding;

	public final void setBinding(final ActivityListBinding binding) {
		this.binding = binding;
	}

	public final void setAdapter(final BaseAdapter adapter) {
		getBinding().listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The binding is stored before setContentView and listener registration. getBinding,
		// setAdapter, getAdapter and getListView all read this field, so they are usable only
		// after onCreate.
		setBinding(ActivityListBinding.inflate(getLayoutInflater()));
		setContentView(getBinding().getRoot());
		getBinding().listView.setOnItemClickListener(this);
	}

	public final ActivityListBinding getBinding() {
		return binding;
	}

	public final ListAdapter getAdapter() {
		return getBinding().listView.getAdapter();
	}

	public final ListView getListView() {
		return getBinding().listView;
	}

}
