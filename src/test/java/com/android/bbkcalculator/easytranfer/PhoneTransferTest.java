/*
 * Checks that the transfer binder of MultiFilesService carries history and two settings to another
 * phone. The test saves two sums and sets both settings, takes a backup, wipes the history and
 * flips both settings, deletes the transfer files, then restores and expects the original rows and
 * values back. Each bind builds a new service, so the backup and the restore share only the
 * Transfer object.
 */
package com.android.bbkcalculator.easytranfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.vivo.easytransfer.service.EasyTransferService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ui.HistoryRows;
import app.ui.HistoryStore;
import app.util.CalculatorUtils;
import app.util.SpUtils;

/** Phone-to-phone transfer: the manifest's MultiFilesService bound by the transfer stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneTransferTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = HistoryRows.freshApp();
    }

    /**
     * Builds and creates a new service on every call; the cast fails if onBind returns another
     * binder type.
     */
    private EasyTransferService.TransferBinder bind() {
        Intent intent = new Intent().setClassName(app, MultiFilesService.class.getName());
        MultiFilesService service = Robolectric.buildService(MultiFilesService.class, intent).create().get();
        return (EasyTransferService.TransferBinder) service.onBind(intent);
    }

    @Test
    public void transferBringsHistoryAndSettingsToTheOtherPhone() throws Exception {
        List<String> saved = HistoryRows.typeTwoSums(app);
        // These values are the opposite of those written before the restore, so the final
        // assertions can only pass if the restore brings them back.
        SpUtils.putBoolean("preferences_button_tone", true);
        CalculatorUtils.setPercentMode(false);

        EasyTransferService.Transfer sent = bind().backup();
        assertNotNull(sent);

        // The receiving phone: no history, other settings, none of the transfer files.
        HistoryStore.getInstance(app).clearHistory();
        // Waits until reading the history gives zero rows after the clear.
        assertEquals(0, HistoryRows.await(app, 0).size());
        SpUtils.putBoolean("preferences_button_tone", false);
        CalculatorUtils.setPercentMode(true);
        // Deleting these files removes the state the backup came from, so the restored data can
        // only come from the sent transfer.
        app.deleteDatabase("history_new.db3");
        app.deleteSharedPreferences("com.android.bbkcalculator_preferences_new");

        assertTrue(bind().restore(sent));
        // The restored rows must match the saved ones in content and order.
        assertEquals(saved, HistoryRows.read(app));
        assertTrue(SpUtils.getBooleanWithDefault("preferences_button_tone", false));
        assertFalse(CalculatorUtils.isPercentMode());
    }
}
