package dev.norlera.findmusicfromlyric;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class Settings extends AppCompatActivity
{

    /**
     * Set in onCreate before super.onCreate, which recreates a saved fragment, because
     * SettingsFragment reads it as its context when it is created. Cleared in onDestroy.
     */
    public static Context instance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.settings_frame, new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        instance = null;
    }
}
