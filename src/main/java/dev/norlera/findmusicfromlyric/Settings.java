package dev.norlera.findmusicfromlyric;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class Settings extends AppCompatActivity
{

    /**
     * Set in onCreate before the fragment is added, because SettingsFragment reads it as its
     * context when it is created.
     */
    public static Context instance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        instance = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportFragmentManager().beginTransaction().add(R.id.settings_frame, new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
