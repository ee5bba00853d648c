/*
 * Lists the current profile's targets from a cursor and opens activities to view, add, edit and
 * delete them. onActivityCreated gives the adapter its first cursor, and refreshList swaps in a
 * fresh query after a delete and whenever a started activity returns. A long press opens an
 * Edit/Delete menu whose item ids are the positions in its label array. Every launch uses request
 * code 2, and onActivityResult refreshes the list whatever the code or result.
 */
package com.raltavel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.raltavel.R;
import com.raltavel.TargetListAdapter;
import com.raltavel.activities.TargetDetailsActivity;
import com.raltavel.activities.TargetEditActivity;
import com.raltavel.fragments.TargetEditFragment.Target_Mode;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Targets;
import com.raltavel.objects.Targets.Target;

public class TargetFragment extends SherlockListFragment
{
	TargetListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		adapter = new TargetListAdapter(getActivity(), Targets.getTargetsForProfileCursor(Profiles.getCurrentProfileId()), true);
		setListAdapter(adapter);

		registerForContextMenu(getListView());
		// A hint of 0 turns off the list's solid cache colour, so the list can draw over a
		// background.
		getListView().setCacheColorHint(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.target_fragment, container, false);

		Button createButton = (Button) view.findViewById(R.id.addTargetButton);
		createButton.setOnClickListener(new CreateTargetButtonListener());

		return view;
	}

	public void refreshList()
	{
		// Queries the targets again so that adds, edits and deletes made elsewhere show up.
		adapter.changeCursor(Targets.getTargetsForProfileCursor(Profiles.getCurrentProfileId()));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Target Options");
		// Each item id equals its array index, 0 for Edit and 1 for Delete, which is what the
		// switch in onContextItemSelected matches.
		String[] menuItems = { "Edit", "Delete" };
		for (int i = 0; i < menuItems.length; i++)
		{
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		super.onContextItemSelected(item);
		AdapterView.AdapterContextMenuInfo listItem = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row's cursor gives the id, and the target is then loaded fresh from Targets; an
		// unmatched item id does nothing but still returns true.
		Target t = Targets.getTarget(Targets.getId((Cursor) adapter.getItem(listItem.position)));
		switch (item.getItemId())
		{
			case 0:
				editTarget(t);
				break;
			case 1:
				deleteTarget(t);
				break;
		}

		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent(getActivity(), TargetDetailsActivity.class);
		// The full target is passed as an extra; the list is refreshed when the details activity
		// returns.
		intent.putExtra("target", Targets.getTarget(Targets.getId((Cursor) adapter.getItem(position))));
		startActivityForResult(intent, 2);
	}

	private void editTarget(Target t)
	{
		Intent intent = new Intent(getActivity(), TargetEditActivity.class);
		intent.putExtra("mode", Target_Mode.EDIT);
		intent.putExtra("target", t);
		startActivityForResult(intent, 2);
	}

	private void deleteTarget(final Target t)
	{
		// A null target skips the dialog without any message.
		if (t != null)
		{
			AlertDialog.Builder dDialog = new AlertDialog.Builder(getActivity());
			dDialog.setTitle("Delete Target");
			dDialog.setMessage("Delete target " + t.name + "? This cannot be undone.");
			dDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The target is deleted only on confirmation, and the list is then requeried.
					Targets.deleteTarget(t.id);
					refreshList();
				}
			});
			dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) { }
			});
			dDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Refreshes before calling super, for every request code and result.
		refreshList();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class CreateTargetButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getActivity(), TargetEditActivity.class);
			// ADD mode sends no target extra.
			intent.putExtra("mode", Target_Mode.ADD);
			startActivityForResult(intent, 2);
		}
	};
}
