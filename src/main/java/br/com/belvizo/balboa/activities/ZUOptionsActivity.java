/*
 * Options screen base. It labels the app with the installed version name, ties a switch to the
 * sound manager's effects setting, and on delete opens the app's DeleteActivity, looked up by name
 * under the package.
 */
package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

public abstract class ZUOptionsActivity extends ZUActivity
{
    protected abstract String getAppName();

    // MARK: -
    // MARK: Initializer Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        TextView appName = (TextView) findViewById( R.id.op_app_name );
        appName.setText( getAppName() + " " + getVersionName() );

        CompoundButton fxSwitch = (CompoundButton) findViewById( R.id.op_fx_switch );
        // The checked state is set before the listener is attached, so the starting value is not
        // written back to the sound manager.
        fxSwitch.setChecked( ZUSoundManager.getInstance().isFXEnabled() );
        fxSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                ZUSoundManager.getInstance().setFXEnabled( isChecked );
            }
        });
    }

    private String getVersionName()
    {
        try
        {
            // Looks up this app's own package with flags 0, which asks for no extra details; only
            // versionName is read.
            return getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the lookup fails, the label becomes the app name followed by a single space.
            return "";
        }
    }

    // MARK: -
    // MARK: Action Methods
    public void onClickDelete(View v)
    {
        try
        {
            startActivity( new Intent( this, Class.forName( getPackageName() + ".DeleteActivity" ) ) );
        }
        catch (ClassNotFoundException e)
        {
            // If the app has no DeleteActivity class, the click only logs the stack trace.
            e.printStackTrace();
        }
    }
}
