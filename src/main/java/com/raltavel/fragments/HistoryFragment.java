/*
 * Shows the current profile's readings within a date range, either as a table fed by a background
 * cursor loader or as a chart, and lets the user switch views, filter, sort, pick table columns,
 * configure the chart and add, edit or delete readings. The range lives in two static dates that
 * the list query, the chart and the menu's reading count all read. Each action that changes data
 * or the range updates those dates first, then rebuilds the label, the list and the chart from
 * them. Returning from the add or edit screen takes the same path.
 */
package com.raltavel.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raltavel.AppPreferences;
import com.raltavel.Globals;
import com.raltavel.HistoryTableHeader;
import com.raltavel.R;
import com.raltavel.ReadingsCursorAdapter;
import com.raltavel.ReadingsCursorLoader;
import com.raltavel.Utils;
import com.raltavel.activities.ChartFullscreenActivity;
import com.raltavel.activities.ReadingEditActivity;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;
import com.raltavel.views.Chart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static so the static ReadingsLoader can read them on its background thread. The range is
     * inclusive, and after setDefaultDates it is never null.
     */
    static Date dateFrom;
    static Date dateTo;
    ImageButton tableButton;
    ImageButton chartButton;
    Button addReadingButton;
    TextView filterLabel;
    HistoryTableHeader header;
    ViewSwitcher switcher;

    Button fromButton;
    Button toButton;
    // The dates picked in the filter dialog, applied only by its Filter button.
    Date pickedFrom;
    Date pickedTo;

    /**
     * historyChart is the container. chart builds a fresh view on each setupChart call, and that
     * view replaces the container's contents.
     */
    LinearLayout historyChart;
    Chart chart;

    /**
     * Replaced on every refreshList, so the context menu and list clicks always resolve positions
     * against the newest adapter.
     */
    private ReadingsCursorAdapter adapter;

    private enum Filter_Mode
    {TIME,
    TARGET}
    /**
     * Decides which radio button filterHistory checks when the dialog opens. Only the dialog's
     * Filter and No Filter buttons change it, and onCreate resets it to TIME.
     */
    Filter_Mode currentFilter = Filter_Mode.TIME;

    /**
     * Refilled each time the filter dialog opens, so customRadioGroup only ever sees the buttons
     * of the dialog on screen.
     */
    private List<RadioButton> filterButtons = new ArrayList<RadioButton>();

    //Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);

        // Must run before onCreateView, because setFilterLabel there dereferences dateFrom and
        // dateTo.
        setDefaultDates();

        this.currentFilter = Filter_Mode.TIME;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no cursor. The loader delivers one through onLoadFinished.
        adapter = new ReadingsCursorAdapter(getActivity(), null, true);
        this.setListAdapter(adapter);
        //Create the adapter and initialise the loaders.
        this.getLoaderManager().initLoader(0, null, this);
        // Long-pressing a row opens the Edit/Delete menu built in onCreateContextMenu.
        registerForContextMenu(this.getListView());
        // A cache hint of 0 is transparent, which stops the list drawing a solid colour behind its
        // rows while scrolling.
        this.getListView().setCacheColorHint(0);
        this.getListView().setScrollingCacheEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.history_fragment, container, false);

        switcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        tableButton = (ImageButton) view.findViewById(R.id.tableButton);
        tableButton.setOnClickListener(new TableButtonListener());
        chartButton = (ImageButton) view.findViewById(R.id.chartButton);
        chartButton.setOnClickListener(new ChartButtonListener());
        addReadingButton = (Button) view.findViewById(R.id.addReadingButton);
        addReadingButton.setOnClickListener(new AddReadingButtonListener());
        filterLabel = (TextView) view.findViewById(R.id.filterLabel);
        // Safe to call here only because onCreate has already filled both dates.
        setFilterLabel();

        // The table is the view shown first, so its button starts out highlighted. The two
        // listeners swap these backgrounds.
        tableButton.setBackgroundResource(R.drawable.background);
        chartButton.setBackgroundResource(R.drawable.background_unselected );

        //Set up the custom header for the history table.
        header = (HistoryTableHeader) view.findViewById(R.id.header);

        //Set up the chart
        historyChart = (LinearLayout) view.findViewById(R.id.chartContainer);
        chart = new Chart();
        // Draws the chart for the range set in onCreate before the view is returned.
        setupChart();

        return view;
    }

    //Refresh the list
    public void refreshList()
    {
        // A new adapter is made before the loader restarts, so the list is empty until the new
        // cursor arrives. header is updated too, since the chosen columns may have changed.
        adapter = new ReadingsCursorAdapter(getActivity(), null, true);
        this.setListAdapter(adapter);
        // Restarting makes a new ReadingsLoader, which queries with whatever the static dates hold
        // at that moment.
        getLoaderManager().restartLoader(0, null, this);
        header.update(getActivity());
    }

    //Refresh the chart
    public void setupChart()
    {
        // Clearing first keeps only one chart view in the container. The readings are fetched
        // again here, apart from the list's cursor.
        historyChart.removeAllViews();
        historyChart.addView(chart.getView(getActivity(), Readings.getReadingsForProfileListOrderedByDate(Profiles.getCurrentProfileId(), dateFrom, dateTo)));
    }

    //Options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Each menu item id opens its own dialog or screen. Unknown ids fall through.
        if (itemId == R.id.filterHistory) {
            filterHistory();
        } else if (itemId == R.id.deleteHistory) {
            clearHistory();
        } else if (itemId == R.id.customiseHistory) {
            customiseHistory();
        } else if (itemId == R.id.sort) {
            sortHistory();
        } else if (itemId == R.id.configureChart) {
            configureChart();
        } else if (itemId == R.id.fullscreen) {
            fullscreenChart();
        }

        // Returns true even for ids not handled above, which marks every item as consumed.
        return true;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Menu positions 3 to 8 are addressed by index, so their order in history_menu must stay
        // the same. Positions 0 to 2 are never touched here.
        if(Profiles.getCurrentProfileId() == -1) //If there is no profile
        {
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(false);
            menu.getItem(6).setVisible(false);
            menu.getItem(7).setVisible(false);
            menu.getItem(8).setVisible(false);
        }
        else if(switcher != null)
        {
            // The tags "table" and "chart" come from the switcher's two children. A view with
            // neither tag leaves visibility as it was, but the enabled states below are still set.
            if(switcher.getCurrentView().getTag().equals("table"))
            {
                menu.getItem(3).setVisible(true);
                menu.getItem(4).setVisible(true);
                menu.getItem(5).setVisible(true);
                menu.getItem(6).setVisible(true);
                menu.getItem(7).setVisible(false);
                menu.getItem(8).setVisible(false);
            }
            else if (switcher.getCurrentView().getTag().equals("chart"))
            {
                menu.getItem(3).setVisible(true);
                menu.getItem(4).setVisible(false);
                menu.getItem(5).setVisible(false);
                menu.getItem(6).setVisible(false);
                menu.getItem(7).setVisible(true);
                menu.getItem(8).setVisible(true);
            }

            // The cursor is opened only to count it, then closed at once. Example: the table view
            // with zero readings in range leaves items 3 to 6 visible but disabled and items 7 and
            // 8 hidden.
            Cursor readings = Readings.getReadingsForProfileCursor(Profiles.getCurrentProfileId(), dateFrom, dateTo, getActivity());
            int readingCount = readings.getCount();
            readings.close();
            if(readingCount == 0) //No tracking history
            {
                menu.getItem(3).setEnabled(false);
                menu.getItem(4).setEnabled(false);
                menu.getItem(5).setEnabled(false);
                menu.getItem(6).setEnabled(false);
            }
            else
            {
                menu.getItem(3).setEnabled(true);
                menu.getItem(4).setEnabled(true);
                menu.getItem(5).setEnabled(true);
                menu.getItem(6).setEnabled(true);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    //Context menu for reading Edit/Delete
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Reading Options");

        // Each item's id and order equal its array index, and onContextItemSelected relies on
        // this: 0 is Edit and 1 is Delete.
        String[] menuItems = {"Edit" , "Delete"};

        for (int i = 0; i<menuItems.length; i++) {
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        super.onContextItemSelected(item);

        //Using the AdapterContextMenuInfo the getMenuInfo() API will
        //return the item selected and the binded view
        AdapterView.AdapterContextMenuInfo listItem = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // getItem returns the adapter's cursor moved to the long-pressed row, and that row's id
        // reloads the full reading.
        Readings.Reading r = Readings.getReading(Readings.getId((Cursor)adapter.getItem(listItem.position)));

        switch (item.getItemId()) {
            case 0: //Edit selected
                editReading(r);
                break;
            case 1: //Delete selected
                deleteReading(r);
                break;
        }
        return true;
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // A plain tap always opens the editor for the tapped row.
        editReading(Readings.getReading(Readings.getId((Cursor)adapter.getItem(position))));

    }

    //Resets the date filters to the range of the profile's readings (or the current date if there are none).
    public void setDefaultDates()
    {
        // Example: with readings dated 3 Jan and 20 Jan, the range becomes 3 Jan to 20 Jan. With
        // no readings, or with no profile, both ends fall back to the current time.
        if(Profiles.getCurrentProfileId() != -1)
        {
            Readings.Reading oldest = Readings.getOldestReading(Profiles.getCurrentProfileId());
            if(oldest != null)
                dateFrom = oldest.date;
            else
                dateFrom = null;

            Readings.Reading latest = Readings.getLatestReading(Profiles.getCurrentProfileId());
            if(latest != null)
                dateTo = latest.date;
            else
                dateTo = null;
        }
        else
        {
            dateFrom = new Date();
            dateTo = new Date();
        }

        // Both ends end up non-null whatever the branch above did.
        if(dateFrom == null)
            dateFrom = new Date();
        if (dateTo == null)
            dateTo = new Date();
    }
    private void setFilterLabel()
    {
        // Date.equals compares milliseconds, so two readings on one day at different times still
        // show as a range.
        if(dateFrom.equals(dateTo))
            filterLabel.setText(Utils.dateToShortDate(getActivity(), dateFrom));
        else
            filterLabel.setText(Utils.dateToShortDate(getActivity(), dateFrom) + " - " + Utils.dateToShortDate(getActivity(), dateTo));
    }

    //Starts the activity to edit the selected reading
    private void editReading(Readings.Reading r) {
        Intent intent = new Intent(getActivity(), ReadingEditActivity.class);
        // Request code 2 marks an edit, against 1 for an add, but onActivityResult treats both the
        // same way.
        intent.putExtra("mode", ReadingEditFragment.Reading_Mode.EDIT);
        intent.putExtra("reading", r);
        startActivityForResult(intent, 2);
    }
    //Prompts the user to delete the selected reading
    private  void deleteReading(final Readings.Reading r)
    {
        // A null reading makes this do nothing, with no dialog shown.
        if(r != null)
        {
            AlertDialog.Builder dDialog = new AlertDialog.Builder(getActivity());
            dDialog.setTitle("Delete Reading");
            dDialog.setMessage("Delete Reading for " + Utils.dateToLocalDate(getActivity(), r.date) + "? This cannot be undone.");
            dDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Readings.deleteReading(r.id);
                    // The range is reset first, because the label, the restarted loader and the
                    // chart all read the static dates. Deleting the oldest or latest reading
                    // shrinks the range.
                    setDefaultDates();
                    setFilterLabel();
                    refreshList();
                    setupChart();
                }
            });
            dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            dDialog.show();
        }
    }
    //Prompts the user to delete all history/readings
    public void clearHistory()
    {
        // Without a profile the menu item does nothing. onPrepareOptionsMenu also hides items 3 to
        // 8 in that case.
        if(Profiles.getCurrentProfileId() != -1)
        {
            AlertDialog.Builder dDialog = new AlertDialog.Builder(getActivity());
            dDialog.setTitle("Clear Readings");
            dDialog.setMessage("This will DELETE all readings for this profile. This cannot be undone.");
            dDialog.setPositiveButton("Clear Readings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The refresh runs in the same order as in deleteReading, so with nothing left
                    // the range collapses to the current time.
                    Readings.deleteAllReadingsForProfile(Profiles.getCurrentProfileId());
                    setDefaultDates();
                    setFilterLabel();
                    refreshList();
                    setupChart();
                }
            });
            dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            dDialog.show();
        }
    }
    //Dialog to set the date filters (or remove them)
    public void filterHistory()
    {
        AlertDialog.Builder dDialog = new AlertDialog.Builder(getActivity());
        dDialog.setInverseBackgroundForced(true);
        dDialog.setTitle("Filter Readings");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, because the dialog becomes the view's parent through setView.
        View v = inflater.inflate(R.layout.history_filter, null);
        dDialog.setView(v);

        final RadioButton timeFilter = (RadioButton) v.findViewById(R.id.timeRadio);
        final RadioButton targetFilter = (RadioButton) v.findViewById(R.id.targetRadio);

        // Holds only the two radio buttons just inflated.
        filterButtons.clear();
        filterButtons.add(timeFilter);
        filterButtons.add(targetFilter);

        for (RadioButton button : filterButtons)
        {
            // The buttons are not grouped by the layout. This listener lets a newly checked button
            // uncheck the others, so at most one stays checked.
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked == true)
                    {
                        customRadioGroup(buttonView);
                    }
                }
            });
        }

        // The listeners are already set, so this initial check also runs customRadioGroup.
        switch (currentFilter)
        {
            case TIME:
                timeFilter.setChecked(true);
                break;
            case TARGET:
                targetFilter.setChecked(true);
                break;
        }

        //Time Filter
        pickedFrom = dateFrom;
        // The picked dates start as the current range, so pressing Filter without touching the
        // pickers keeps the range unchanged.
        pickedTo = dateTo;
        fromButton = (Button) v.findViewById(R.id.fromButton);
        // Mode 1 writes pickedFrom and fromButton. toButton below uses mode 2 for pickedTo.
        fromButton.setOnClickListener(new DateButtonListener(1, dateFrom));
        // After setDefaultDates dateFrom is not null, but the TARGET branch later copies a
        // target's start here, so the null case is still handled.
        if(dateFrom != null)
            fromButton.setText(Utils.dateToLocalDate(getActivity(), dateFrom));
        else
            fromButton.setText(Utils.dateToLocalDate(getActivity(), new Date()));

        toButton = (Button) v.findViewById(R.id.toButton);
        toButton.setOnClickListener(new DateButtonListener(2, dateTo));
        if(dateTo != null)
            toButton.setText(Utils.dateToLocalDate(getActivity(), dateTo));
        else
            toButton.setText(Utils.dateToLocalDate(getActivity(), new Date()));

        //Target Filter
        final Spinner targetSpinner = (Spinner) v.findViewById(R.id.targetSpinner);
        SimpleCursorAdapter targetAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, Targets.getTargetsForProfileCursor(Profiles.getCurrentProfileId()),
                new String[]{"name"}, new int[]{android.R.id.text1}, 2);
        targetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(targetAdapter);

        // With no targets for the profile, the target option cannot be chosen.
        if(targetSpinner.getCount() == 0) //Test to disable the filter options if there aren't any targets.
        {
            targetSpinner.setEnabled(false);
            targetFilter.setEnabled(false);
        }
        else
        {
            targetSpinner.setEnabled(true);
            targetFilter.setEnabled(true);
        }

        dDialog.setPositiveButton("Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the checked mode is applied. If neither button is checked, the range is
                // left as it was, though the list and chart are still rebuilt.
                if(timeFilter.isChecked() == true)
                    {
                        currentFilter = Filter_Mode.TIME;
                        dateFrom = pickedFrom;
                        dateTo = pickedTo;
                        setFilterLabel();
                    }
                    else if(targetFilter.isChecked() == true)
                    {
                        currentFilter = Filter_Mode.TARGET;
                        // Maps the spinner's position to a list index, which needs the list and
                        // the spinner's cursor to order targets the same way.
                        Targets.Target t =  Targets.getTargetsForProfileList(Profiles.getCurrentProfileId()).get(targetSpinner.getSelectedItemPosition());
                        dateFrom = t.start;
                        dateTo = t.end;
                        setFilterLabel();
                    }

                    // A result of 1 means the from date comes after the to date, as the toast
                    // says. The range is then reset to the full span of the readings and not left
                    // inverted.
                    if(Utils.compareDates(dateFrom, dateTo) == 1)
                    {
                        setDefaultDates();
                        setFilterLabel();
                        Toast toast = Toast.makeText(getActivity(), "The 'from' date must be on or before the 'to' date", Toast.LENGTH_LONG);
                        toast.show();
                    }

                    // Runs in every case, so the list and chart always match the range that was
                    // finally applied.
                    refreshList();
                    setupChart();
                }
        });

        dDialog.setNeutralButton("No Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Drops any target choice, restores the full range of readings and rebuilds
                // everything from it.
                currentFilter = Filter_Mode.TIME;
                setDefaultDates();
                refreshList();
                setupChart();
                setFilterLabel();
            }
        });

        dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dDialog.show();
    }    //Unchecks every filter radio button other than the given one
    /**
     * Keeps the two buttons mutually exclusive. Comparing by reference is enough, since the list
     * holds the same objects that fire the callback.
     */
    private void customRadioGroup(CompoundButton button)
    {
        for(RadioButton filterButton : filterButtons)
        {
            if(filterButton != button)
                filterButton.setChecked(false);
        }
    }
    //Set which columns to display
    public void customiseHistory()
    {
        AlertDialog.Builder dDialog = new AlertDialog.Builder(getActivity());
        dDialog.setTitle("Customise Readings");

        int arrayId;
        // The PRO and free builds list different column choices, so the checked array from
        // preferences is indexed by the item positions of the chosen array.
        if (Globals.version == Globals.VERSION.PRO)
            arrayId = R.array.customiseHistoryPro;
        else
            arrayId = R.array.customiseHistoryFree;

        // Each toggle below edits this array in place. It is saved only when Set is pressed, so
        // Cancel discards the changes.
        final boolean[] columns = AppPreferences.getDefaultHistoryColumns(getActivity());

        dDialog.setMultiChoiceItems(arrayId, columns, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                columns[which] = isChecked;
            }
        });

        dDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the list is refreshed, because the columns affect the table and not the
                // chart.
                AppPreferences.setDefaultHistoryColumns(columns, getActivity());
                refreshList();
            }
        });

        dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dDialog.show();
    }
    //Set sort mode.
    public void sortHistory()
    {
        AlertDialog.Builder dDialog = new AlertDialog.Builder(getActivity());
        dDialog.setInverseBackgroundForced(true);
        dDialog.setTitle("Sort Readings");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.history_sort, null);
        dDialog.setView(v);

        final Spinner order = (Spinner) v.findViewById(R.id.orderSpinner);
        final Spinner column = (Spinner) v.findViewById(R.id.columnSpinner);

        ArrayAdapter<CharSequence> sortAdapter;

        if(Globals.version == Globals.VERSION.PRO)
            sortAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.historySortPro, android.R.layout.simple_spinner_item);
        else
            sortAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.historySortFree, android.R.layout.simple_spinner_item);

        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        column.setAdapter(sortAdapter);

        //Preselect the saved sort column and order.
        String columnText = AppPreferences.getSortColumn(getActivity());
        // Matches the saved column by its display text. If none matches, the spinner stays on its
        // first item.
        for(int i =0; i < column.getCount(); i++)
        {
            if (column.getItemAtPosition(i).toString().equals(columnText)) {
                column.setSelection(i);
                break;
            }
        }
        // Position 0 of the order spinner is taken as ascending, and any other saved value selects
        // position 1.
        if(AppPreferences.getSortOrder(getActivity()).equalsIgnoreCase("Ascending"))
            order.setSelection(0);
        else
            order.setSelection(1);

        dDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPreferences.setSortColumn(column.getSelectedItem().toString(), getActivity());
                AppPreferences.setSortOrder(order.getSelectedItem().toString(), getActivity());
                refreshList();
            }
        });

        dDialog.setNeutralButton("Default", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The default is position 0 of the column spinner and position 1 of the order
                // spinner. Their display texts are then saved just as Set would save them.
                order.setSelection(1);
                column.setSelection(0);
                AppPreferences.setSortColumn(column.getSelectedItem().toString(), getActivity());
                AppPreferences.setSortOrder(order.getSelectedItem().toString(), getActivity());
                refreshList();
            }
        });

        dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dDialog.show();
    }
    //Use to set which aspects of the chart are displayed and what plot is shown.
    public void configureChart()
    {
        AlertDialog.Builder dDialog = new AlertDialog.Builder(getActivity());
        dDialog.setInverseBackgroundForced(true);
        dDialog.setTitle("Configure Chart");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.chart_configure, null);
        dDialog.setView(v);

        final CheckBox hCheck = (CheckBox) v.findViewById(R.id.hCheck);
        final CheckBox vCheck = (CheckBox) v.findViewById(R.id.vCheck);
        final CheckBox tCheck = (CheckBox) v.findViewById(R.id.trendCheck);
        final CheckBox BMICheck = (CheckBox) v.findViewById(R.id.BMICheck);
        final CheckBox plotCheck = (CheckBox) v.findViewById(R.id.plotPointsCheck);
        final CheckBox zoomCheck = (CheckBox) v.findViewById(R.id.zoomButtonsCheck);
        final CheckBox legendCheck = (CheckBox) v.findViewById(R.id.legendCheck);

        final Spinner plotSpinner = (Spinner) v.findViewById(R.id.plotSpinner);

        ArrayAdapter<CharSequence> sortAdapter;

        // The choice of plot depends on the build, so a saved plot index may fall outside the
        // shorter list.
        if(Globals.version == Globals.VERSION.PRO)
            sortAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.plotOptionsPro, android.R.layout.simple_spinner_item);
        else
            sortAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.plotOptionsFree, android.R.layout.simple_spinner_item);

        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plotSpinner.setAdapter(sortAdapter);

        //Hide the BMI option.
        BMICheck.setVisibility(View.GONE);

        //Get updated chart properties.
        Boolean[] config = AppPreferences.getDefaultChartConfiguration(getActivity());
        // The configuration array is read by index, 0 to 6, in the same order in which
        // setDefaultChartConfiguration takes its flags below.
        hCheck.setChecked(config[0]);
        vCheck.setChecked(config[1]);
        tCheck.setChecked(config[2]);
        BMICheck.setChecked(config[3]);
        plotCheck.setChecked(config[4]);
        zoomCheck.setChecked(config[5]);
        legendCheck.setChecked(config[6]);
        //Make sure that the default item does not exceed the size of the current list.
        if( AppPreferences.getChartPlotIndex(getActivity()) > plotSpinner.getAdapter().getCount() - 1)
            AppPreferences.setChartPlot("Weight", 0, getActivity());
        // A saved index past the end of the list is reset to 0 first. Example: a saved index of 5
        // against a list of 3 entries gives 5 > 2, so plot 0 is stored and selected.
        plotSpinner.setSelection( AppPreferences.getChartPlotIndex(getActivity()));

        dDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The BMI box is hidden but still passed on, so its loaded value is saved back
                // unchanged.
                AppPreferences.setDefaultChartConfiguration(hCheck.isChecked(), vCheck.isChecked(),
                        tCheck.isChecked(), BMICheck.isChecked(), plotCheck.isChecked(),
                        zoomCheck.isChecked(), legendCheck.isChecked(), getActivity());
                // Both the plot's name and its position are stored, and the position is what this
                // dialog reads back next time.
                AppPreferences.setChartPlot(plotSpinner.getSelectedItem().toString(), plotSpinner.getSelectedItemPosition(), getActivity());
                setupChart();
            }
        });

        dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dDialog.show();
    }
    //Show the chart full screen.
    public void fullscreenChart()
    {
       Intent intent = new Intent(getActivity(), ChartFullscreenActivity.class);
       // Passes the current range as Serializable extras, so the fullscreen chart shows the same
       // span as this one.
       intent.putExtra("dateFrom", dateFrom);
       intent.putExtra("dateTo", dateTo);
       startActivity(intent);
    }

    //Handling for the view switch (chart/table)
    private class TableButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switching back happens only from the chart, since showPrevious on the first child
            // would wrap around. Either way the highlight is set.
            if(switcher.getCurrentView().getTag().equals("chart"))
            {
                switcher.showPrevious();
            }
            tableButton.setBackgroundResource(R.drawable.background);
            chartButton.setBackgroundResource(R.drawable.background_unselected);
        }
    }
    private class ChartButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Moves forward only from the table, which assumes the table is the first child and
            // the chart the second.
            if(switcher.getCurrentView().getTag().equals("table"))
            {
                switcher.showNext();
            }
            chartButton.setBackgroundResource(R.drawable.background);
            tableButton.setBackgroundResource(R.drawable.background_unselected);
        }
    }

    //Start the add new reading activity
    private class AddReadingButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ReadingEditActivity.class);
            // Request code 1 marks an add. The result only triggers the common refresh in
            // onActivityResult.
            i.putExtra("mode", ReadingEditFragment.Reading_Mode.ADD);
            startActivityForResult(i, 1);
        }
    }

    //Date buttons for the filter input.
    private class DateButtonListener implements View.OnClickListener
    {
        /**
         * These defaults set the picker's starting date only when the constructor gets a null
         * date. The month is zero-based, as in Calendar and DatePicker.
         */
        int mode = 1;
        int day = 1;
        int month = 0;
        int year = 2000;

        /**
         * Writes only the pending picked dates and the button text. The static range changes only
         * when the dialog's Filter button is pressed.
         */
        private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                switch (mode)
                {
                    case 1:
                        pickedFrom = Utils.dateFromComponents(year, monthOfYear, dayOfMonth);
                        fromButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(year, monthOfYear, dayOfMonth)));
                        break;
                    case 2:
                        pickedTo = Utils.dateFromComponents(year, monthOfYear, dayOfMonth);
                        toButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(year, monthOfYear, dayOfMonth)));
                        break;

                }
            }
        };

        /**
         * Mode 1 targets pickedFrom and mode 2 targets pickedTo; any other value makes onDateSet do
         * nothing. The date is captured once, when filterHistory builds the dialog.
         */
        public DateButtonListener(int mode, Date date)
        {
            this.mode = mode;

            //Set the date values to be displayed when the dialog is loaded.
            if(date != null)
            {
                // Calendar.MONTH is zero-based, which matches the month that the date picker
                // expects and returns.
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                day = c.get(Calendar.DAY_OF_MONTH);
                month = c.get(Calendar.MONTH);
                year =  c.get(Calendar.YEAR);
            }
        }

        @Override
        public void onClick(View v) {

            // The picker reports back through dateListener, which writes to this listener's mode
            // field.
            DatePickerFragment dpf = DatePickerFragment.newInstance(dateListener, year, month, day);
            dpf.show(getFragmentManager(), "date picker");
        }
    }

    //Database loader to load the tracking readings.

    public static final class ReadingsLoader extends ReadingsCursorLoader
    {
        public ReadingsLoader(Context context)
        {
            super(context);
        }

        @Override
        public Cursor loadInBackground()
        {
            // Reads the static range when the load runs, so restartLoader after changing the dates
            // picks up the new range.
            return Readings.getReadingsForProfileCursor(Profiles.getCurrentProfileId(), dateFrom, dateTo, getContext());
        }
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // There is only one loader, id 0, so the id and args are ignored.
        return new ReadingsLoader(getActivity());
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cr) {
        // Puts the new cursor into the adapter. The loader owns the cursor's life, so the old one
        // is not closed here.
        adapter.swapCursor(cr);
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    //Called when the child activity returns
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes before passing on to super, whatever the request or result code. An added or
        // moved reading may lie outside the range, so the range and chart are rebuilt too.
        setDefaultDates();
        setFilterLabel();
        refreshList();
        setupChart();
        // The refresh runs before super, so any handling further up the chain already sees the
        // updated range and list.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
