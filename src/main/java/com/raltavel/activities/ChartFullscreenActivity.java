/*
 * Shows a chart of the current profile's readings between two dates, full screen and without a
 * title bar. It reads the "dateFrom" and "dateTo" Date extras from the launching intent. It asks
 * Readings for that profile's readings in that range, ordered by date, and adds the view that
 * Chart builds from them into the chartContainer layout.
 */
package com.raltavel.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.raltavel.R;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.views.Chart;

import java.util.Date;

public class ChartFullscreenActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // hide the title bar and set fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This must follow requestWindowFeature, because Android rejects window features requested
        // after the content view is set.
        setContentView(R.layout.chart_fullscreen);

        // The extras are cast straight to Date. If the intent lacks them, the values are null and
        // are passed on to the query as null.
        Date from = (Date) getIntent().getSerializableExtra("dateFrom");
        Date to = (Date) getIntent().getSerializableExtra("dateTo");

        // add the Chart to the view
        LinearLayout historyChart = (LinearLayout) findViewById(R.id.chartContainer);
        Chart chart = new Chart();
        historyChart.addView(chart.getView(this, Readings.getReadingsForProfileListOrderedByDate(Profiles
                .getCurrentProfileId(), from, to)));
    }
}
