/*
 * Opens OptionsActivity the way the home screen does, by calling MainActivity.onClickOptions and
 * building the screen from the intent it started. It then checks the name and version label, the
 * sound-effects toggle in ZUSoundManager, the delete button that opens DeleteActivity, and the
 * close button that finishes the screen.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import br.com.belvizo.balboa.support.sound.ZUSoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    @Test
    public void optionsFromHomeShowVersionToggleSoundsOpenDeleteAndClose() {
        Host.bindBilling();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // null is passed as the clicked view, so the handler must not depend on its argument.
        main.onClickOptions(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();

        TextView name = options.findViewById(R.id.op_app_name);
        assertEquals("Patati Patatá 2.9.12", name.getText().toString());

        // Effects start enabled, so the first click turns them off and the second turns them back
        // on.
        options.findViewById(R.id.op_fx_switch).performClick();
        assertFalse(ZUSoundManager.getInstance().isFXEnabled());
        options.findViewById(R.id.op_fx_switch).performClick();
        assertTrue(ZUSoundManager.getInstance().isFXEnabled());

        options.findViewById(R.id.op_delete).performClick();
        assertEquals(DeleteActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

        options.findViewById(R.id.close).performClick();
        assertTrue(options.isFinishing());
    }
}
