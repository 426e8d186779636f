/*
 * Opens the dashboards from the main screen's drawer after SignedInTest has started the test
 * server and signed in, then checks the chart pages built from the server's data. page waits until
 * the pager and its adapter exist, shows the asked page and returns its fragment. chart takes the
 * last child of the page's chart box when it is a chart, so tests wait for it to be non-null while
 * the data loads. boardCharts checks the values, the switch to a pie, a measure picked again and a
 * refresh; saveAndShare checks the popup's save and share actions.
 */
package be.alvato.addons.dashboards;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import be.alvato.OdooActivity;
import be.alvato.R;
import be.alvato.SignedInTest;
import be.alvato.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's board as charts, from the drawer; a chart saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest extends SignedInTest {
    private OdooActivity main;

    @Before
    public void openDashboards() throws Exception {
        // Built with no intent; the signed-in account lets the main screen stay and show its
        // drawer.
        main = Robolectric.buildActivity(OdooActivity.class).setup().get();
        // The drawer entry is found by its title text, so the title must match the resource
        // exactly.
        TestServer.openDrawer(main, context.getString(R.string.drawer_title_dashboards));
    }

    private DashboardsFragment page(int position) throws Exception {
        // The pager appears once the dashboards fragment is shown, and its adapter only after the
        // board has loaded, so both are awaited.
        TestServer.await(() -> main.findViewById(R.id.pager) != null
                && ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        // The cast assumes a FragmentPagerAdapter whose pages are DashboardsFragment.
        return (DashboardsFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static Chart<?> chart(Fragment page) {
        LinearLayout box = (LinearLayout) page.getView().findViewById(R.id.lltChart);
        // With an empty box the index is -1 and getChildAt returns null, so chart returns null.
        View last = box.getChildAt(box.getChildCount() - 1);
        return last instanceof Chart ? (Chart<?>) last : null;
    }

    /** J27: the graph actions become pages of charts of the grouped sums; chart type and refresh. */
    @Test
    public void boardCharts() throws Exception {
        DashboardsFragment sums = page(0);
        // The tests' data has two graph actions, hence two pages.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        TestServer.await(() -> chart(sums) != null);
        BarChart bars = (BarChart) chart(sums);
        // Two grouped rows: "Agrol" with 121 and a second with 302.5, which together make 423.5.
        assertEquals(2, bars.getData().getEntryCount());
        assertEquals("Agrol", bars.getData().getXVals().get(0));
        assertEquals(121f, bars.getData().getDataSets().get(0).getEntries().get(0).getVal(), 0.01);
        assertEquals(302.5f, bars.getData().getDataSets().get(0).getEntries().get(1).getVal(), 0.01);
        assertEquals("Total", bars.getData().getDataSets().get(0).getLabel());

        // The switch to a pie is immediate, so there is no wait before the check.
        sums.getView().findViewById(R.id.imgPieChart).performClick();
        assertTrue(chart(sums) instanceof PieChart);
        // the measure picked again reads the chart again, and the list of measures keeps it once
        android.widget.Spinner measures = (android.widget.Spinner) sums.getView().findViewById(R.id.spnMeasures);
        // Calls the listener directly to pick the first measure again.
        measures.getOnItemSelectedListener().onItemSelected(measures, null, 0, 0);
        // Background work is awaited first; idling the main looper then delivers its result to the
        // chart.
        TestServer.awaitBackgroundTasks();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking the measure again must not add it to the list a second time.
        assertEquals(1, measures.getCount());
        // The pie must hold the same total as the bars, 121 + 302.5 = 423.5.
        assertEquals(423.5f, sum(chart(sums)), 0.01);

        DashboardsFragment counts = page(1);
        TestServer.await(() -> chart(counts) != null);
        // The counts page sums to 3 in the tests' data.
        assertEquals(3f, sum(chart(counts)), 0.01);

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The refresh rebuilds the board, which must come back with its two pages.
        TestServer.await(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount() == 2);
    }

    private static float sum(Chart<?> chart) {
        float total = 0;
        // Adds up every entry of every data set, so bar and pie charts compare by one total.
        for (Object set : chart.getData().getDataSets()) {
            for (Object entry : ((com.github.mikephil.charting.data.DataSet<?>) set).getEntries()) {
                total += ((com.github.mikephil.charting.data.Entry) entry).getVal();
            }
        }
        return total;
    }

    /** J28: with the storage permission, the chart is saved to the gallery and shared as a picture. */
    @Test
    public void saveAndShare() throws Exception {
        // Saving needs the storage permission, which is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardsFragment sums = page(0);
        TestServer.await(() -> chart(sums) != null);

        sums.getView().findViewById(R.id.imgChartOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is clicked through the popup's listener, since the popup is never shown on
        // screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.ic_image_save));
        assertEquals(context.getString(R.string.toast_image_saved), ShadowToast.getTextOfLatestToast());
        // The saved picture must be the only file in DCIM; listFiles returns null if the folder
        // was never made.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.ic_image_share));
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chart is shared as a PNG image.
        assertEquals("image/png", share.getType());
    }
}
