package com.IxteMex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltavel.Globals;
import com.raltavel.IxteMex;

/**
 * The app's entry point: starts the tracker with this build's version, distribution, name and
 * package, then closes.
 */
public class Launcher extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, IxteMex.class);
        intent.putExtra("version", Globals.VERSION.FREE);
        intent.putExtra("distribution", Globals.DISTRIBUTION.GOOGLE);
        intent.putExtra("appName", getApplicationInfo().loadLabel(getPackageManager()).toString());
        intent.putExtra("packageName", getPackageName());
        startActivity(intent);
        finish();
    }
}
