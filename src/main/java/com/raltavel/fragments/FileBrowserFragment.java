/*
 * Lets the user browse external storage and back up or restore the app database, or export a CSV,
 * with a FileBrowserMode passed in the arguments under "mode". currentLocation holds the directory
 * being shown. List clicks and the up and home buttons change it, and refreshList rebuilds the
 * adapter from its sorted contents. Clicking a file keeps its parent as currentLocation and stores
 * its name in restoreName for the restore prompt. The action button opens the backup name prompt
 * or, once the adapter reports a selected row, the restore confirmation.
 */
package com.raltavel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.raltavel.DatabaseHelper;
import com.raltavel.FileBrowserAdapter;
import com.raltavel.Globals;
import com.raltavel.IxteMex;
import com.raltavel.R;
import com.raltavel.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

public class FileBrowserFragment extends SherlockListFragment
{
	/**
	 * Directory being listed. It starts at the external storage root, and after a file click it
	 * stays that file's parent, so backups are written beside it.
	 */
	File currentLocation;
	/**
	 * Name of the last clicked file, which restorePrompt reads as the source inside
	 * currentLocation.
	 */
	String restoreName;
	TextView locationLabel;
	FileBrowserMode mode;
	/**
	 * Rebuilt on each successful refresh. It stays null if the first listing fails, which the
	 * action button checks before restoring.
	 */
	FileBrowserAdapter adapter;
	
	public static enum FileBrowserMode
    {
    		RESTORE_DATABASE,
    		BACKUP_DATABASE,
    		RESTORE_CSV,
    		BACKUP_CSV
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    currentLocation = new File(Environment.getExternalStorageDirectory(), "");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    // -1 means no row is selected. refreshList reads mode, which onCreateView has already set,
	    // since that callback runs before this one.
	    refreshList(-1);
	    registerForContextMenu(getListView());
	    getListView().setCacheColorHint(0);
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View view = inflater.inflate(R.layout.file_browser_fragment, container, false);

        // The creator must supply arguments holding a FileBrowserMode under "mode". A mode that
        // matches none of the four leaves the button with its layout text.
        mode = (FileBrowserMode) getArguments().getSerializable("mode");
        
        ImageButton upButton = (ImageButton) view.findViewById(R.id.upButton);
        upButton.setOnClickListener(new UpButtonListener());
        
        ImageButton homeButton = (ImageButton) view.findViewById(R.id.homeButton);
        homeButton.setOnClickListener(new HomeButtonListener());
        
        Button actionButton = (Button) view.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new ActionButtonListener());
        if(mode == FileBrowserMode.RESTORE_DATABASE)
        		actionButton.setText("Restore Database");
        else if(mode == FileBrowserMode.BACKUP_DATABASE)
        		actionButton.setText("Backup Database");
        // This if chain is separate from the first, but the modes exclude each other, so at most
        // one label is set.
        if(mode == FileBrowserMode.RESTORE_CSV)
    			actionButton.setText("Import CSV");
    	    else if(mode == FileBrowserMode.BACKUP_CSV)
    	    		actionButton.setText("Export To CSV");
        
        locationLabel = (TextView) view.findViewById(R.id.locationLabel);
        locationLabel.setText(currentLocation.toString());

        return view;
    }
	
	private void refreshList(int selectedPosition)
	{
		// listFiles returns null when the directory can't be read. In that case the previous
		// adapter stays in place while the label may already show the new path.
		if(currentLocation.listFiles() != null)
		{
			// selectedPosition goes to the adapter, which the action button later queries.
			// Positions index the sorted array.
			adapter = new FileBrowserAdapter(getActivity(), sortDirectory(currentLocation.listFiles()), mode, selectedPosition);
	    	adapter.notifyDataSetChanged();
	    	setListAdapter(adapter);
		}
	}

	private File[] sortDirectory(File[] files)
	{
		// Arrays.sort orders File objects by pathname. Within one directory this sorts by name,
		// with files and folders mixed.
		if(files != null && files.length > 0)
			Arrays.sort(files);
		return files;
	}
	
	private boolean fileExists(String name)
	{
		boolean value = false;
		// True if any entry in currentLocation, file or directory, has exactly this name.
		if(currentLocation.listFiles() != null)
			for(int i = 0; i < currentLocation.listFiles().length; i++)
				if(currentLocation.listFiles()[i].getName().equals(name))
					value = true;
		return value;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		// Setting currentLocation to the clicked entry serves the directory branch. The file
		// branch then steps back to the parent.
		File selection = adapter.getFile(position);
		currentLocation = adapter.getFile(position);

		if(selection.isDirectory())
		{
			locationLabel.setText(currentLocation.toString());
			refreshList(-1);
		}
		else if(selection.isFile())
		{
			currentLocation = adapter.getFile(position).getParentFile();
			restoreName = adapter.getFile(position).getName();
			// Only restore modes mark the clicked row. In backup modes the click just records the
			// name, and the list is not refreshed.
			if(mode == FileBrowserMode.RESTORE_DATABASE || mode == FileBrowserMode.RESTORE_CSV)
				refreshList(position);
		}
	}
	
	private void backupPrompt()
	{
		AlertDialog.Builder prompt = new AlertDialog.Builder(getActivity());
		prompt.setTitle("Backup");
		prompt.setMessage("Enter Backup Name");
		final EditText input = new EditText(getActivity());
		// Suggested name: a fixed prefix plus today's date in the database date format. The user
		// may edit it.
		input.setText("IxteMexBackup" + " " + Utils.dateToDatabaseDate(new Date()));
		prompt.setView(input);
		prompt.setPositiveButton("Backup", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String backupName = input.getText().toString();
				// An empty name shows a toast and reopens this prompt, so it repeats until a name
				// is entered or Cancel is tapped.
				if(backupName.length() > 0)
				{
					// A name already used in currentLocation asks for confirmation first.
					// Otherwise the same backup steps run directly in the else branch.
					if(fileExists(backupName))
					{				
						AlertDialog.Builder overwriteDialog = new AlertDialog.Builder(getActivity());
						overwriteDialog.setTitle("File Exists");
						overwriteDialog.setMessage("A file with that name already exists. Would you like to overwrite it?");
						overwriteDialog.setPositiveButton("Overwrite", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if(mode == FileBrowserMode.BACKUP_DATABASE)
								{
									// copyDatabase returns 1 on success. The source is the app's
									// WeightLossDB file under the data directory, and the target
									// is the entered name in currentLocation. The refresh lists
									// the new file.
									if(Utils.copyDatabase(new File(Environment.getDataDirectory(), "/data/" + Globals.packageName + "/databases/WeightLossDB"), new File(currentLocation, backupName)) == 1)
									{
				        	    			refreshList(-1);
											Toast toast = Toast.makeText(getActivity(),"Data Successfully Backed up",Toast.LENGTH_LONG);
											toast.show();
									}
									else
									{
										Toast toast = Toast.makeText(getActivity(),"Data Backup Unsuccessful",Toast.LENGTH_LONG);
										toast.show();
									}
								}
								else if(mode == FileBrowserMode.BACKUP_CSV)
								{
									// The success toast follows whenever exportCSV returns.
									Utils.exportCSV(new File(currentLocation, backupName));
			        	    			refreshList(-1);
									Toast toast = Toast.makeText(getActivity(),"CSV Successfully Created",Toast.LENGTH_LONG);
									toast.show();
								}
							}
						});
						overwriteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{

							}
						});
						overwriteDialog.show();
					}
					else
					{
						if(mode == FileBrowserMode.BACKUP_DATABASE)
						{
							if(Utils.copyDatabase(new File(Environment.getDataDirectory(), "/data/" + Globals.packageName + "/databases/WeightLossDB"), new File(currentLocation, backupName)) == 1)
							{
		        	    			refreshList(-1);
								Toast toast = Toast.makeText(getActivity(),"Data Successfully Backed up",Toast.LENGTH_LONG);
								toast.show();
							}
							else
							{
								Toast toast = Toast.makeText(getActivity(),"Data Backup Unsuccessful",Toast.LENGTH_LONG);
								toast.show();
							}
						}
						else if(mode == FileBrowserMode.BACKUP_CSV)
						{
								Utils.exportCSV(new File(currentLocation, backupName));
		        	    			refreshList(-1);
								Toast toast = Toast.makeText(getActivity(),"CSV Successfully Created",Toast.LENGTH_LONG);
								toast.show();
						}
					}
				}
				else
				{
					Toast toast = Toast.makeText(getActivity(), "No Name Entered", Toast.LENGTH_LONG);
					toast.show();
					backupPrompt();
				}
			}
		});
		prompt.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		prompt.show();
	}
	
	private void restorePrompt()
	{
		AlertDialog.Builder prompt = new AlertDialog.Builder(getActivity());
		prompt.setTitle("Restore");
		prompt.setMessage("Warning: Restoring will permanently delete all your existing data and be replaced with the data in '" + restoreName + "'. Continue?");
		prompt.setPositiveButton("Restore", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if(mode == FileBrowserMode.RESTORE_DATABASE)
				{	
					// Same copy as backup with source and target reversed: the chosen file
					// overwrites the app database, whose connection is closed first.
					if(Globals.dbHelper != null)
						Globals.dbHelper.close();
					// Copy result 1 means success. The helper closed above is reopened only
					// through OnDatabaseRestored, so after a failed copy it stays closed.
					if(Utils.copyDatabase(new File(currentLocation, restoreName), new File(Environment.getDataDirectory(), "/data/" + Globals.packageName + "/databases/WeightLossDB")) == 1)
					{
						OnDatabaseRestored();
						Toast toast = Toast.makeText(getActivity(),"Data Successfully Restored",Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						Toast toast = Toast.makeText(getActivity(),"Data Restore Unsuccessful",Toast.LENGTH_LONG);
						toast.show();
					}
				}	
				else if(mode == FileBrowserMode.RESTORE_CSV)
				{
						
				}
			}
		});
		prompt.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		prompt.show();
	}
	
	private void restoreErrorPrompt()
	{
		AlertDialog.Builder prompt = new AlertDialog.Builder(getActivity());
		prompt.setTitle("Restore");
		prompt.setMessage("Error: No file selected. You must select a file to restore.");
		prompt.setPositiveButton("Close", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		prompt.show();
	}
	
	//Respond to restoring database 
	private void OnDatabaseRestored()
	{
		// The order is close, patch, then reopen: a new DatabaseHelper is created only after
		// patchDatabaseVersion has returned.
		if(Globals.dbHelper != null)
		{
			Globals.dbHelper.close();
		}
		// A restored file may come from the first version, at database version 0.
		IxteMex.patchDatabaseVersion(getActivity());
		Globals.dbHelper = new DatabaseHelper(getActivity());
	}
	
	// ============ LISTENERS =====================
	private class HomeButtonListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			currentLocation = Environment.getExternalStorageDirectory();
			locationLabel.setText(currentLocation.toString());
			refreshList(-1);
		}
	}
	
	private class UpButtonListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			// Up stops at the storage root, where compareTo returns 0 for matching paths. So this
			// button never climbs above external storage, while list clicks only go deeper.
			if(currentLocation.getParentFile() != null && currentLocation.compareTo(Environment.getExternalStorageDirectory()) != 0)
			{
				currentLocation = currentLocation.getParentFile();
				locationLabel.setText(currentLocation.toString());
				refreshList(-1);
			}
		}
	}
	
	private class ActionButtonListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			if(mode == FileBrowserMode.RESTORE_DATABASE || mode == FileBrowserMode.RESTORE_CSV)
			{
				// A restore needs a selected row. The adapter reports -1 after every refresh
				// except the one that follows a file click in a restore mode.
				if(adapter != null && adapter.getSelectedPosition() != -1)
					restorePrompt();
				else
					restoreErrorPrompt();
			}
			else if(mode == FileBrowserMode.BACKUP_DATABASE || mode == FileBrowserMode.BACKUP_CSV)
			{
				backupPrompt();
			}
		}
	}
}
